/*
 * Renders the add-or-edit form for a subject as a lambda drawing into a FlowContent. Each field
 * takes its value from the submitted request parameters first, then from the existing subject,
 * then an empty default, so a form shown again after an error keeps what the user typed. For an
 * existing subject it also shows the default image, the relationships and clickable photo
 * thumbnails that change the default image through inline script.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import io.ktor.http.Parameters
import kotlinx.html.FlowContent
import kotlinx.html.FormMethod
import kotlinx.html.InputType
import kotlinx.html.a
import kotlinx.html.br
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.h2
import kotlinx.html.id
import kotlinx.html.input
import kotlinx.html.onClick
import kotlinx.html.p
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

/**
 * When isNew is false, subject must be non-null, because it is dereferenced with !! further down;
 * the Placeholder argument is never used.
 */
fun editSubjectForm(
    error : String?,
    isNew : Boolean,
    familyAlbum: FamilyAlbum,
    familyID : Int,
    subjectID : Int,
    subject: Subject?,
    parameters : Parameters
) : FlowContent.(Placeholder<FlowContent>)->Unit = {

    if ( error != null) {
        // The error block is drawn above the form only when error is non-null.
        div("error") {
            p {
                +error
            }
        }
    }


    val action = if (isNew) {
        "${familyAlbum.webPath}/addSubject/${familyID}"
    } else {
        "${familyAlbum.webPath}/editSubject/${subjectID}"
    }

    form(action = action, method = FormMethod.post) {
        div("form") {

            // Name1
            +"Forename(s)"
            input(InputType.text, name = "name1") {
                autoFocus = true
                // Example: after a failed post with name1 "Ann", the field shows "Ann" even if
                // subject.name1 differs.
                value = parameters["name1"] ?: subject?.name1 ?: ""
            }

            // Name2
            +"Surname"
            input(InputType.text, name = "name2") {
                value = parameters["name2"] ?: subject?.name2 ?: ""
            }

            // Sex
            +"Sex"
            with(familyAlbum) {
                // with(familyAlbum) puts choice and sexes in scope, and this@div passes the div as
                // the place to render into.
                choice(this@div, formName = "sex", selectValue = parameters["sex"] ?: subject?.sex, choices = sexes)
            }

            // Note
            +"Notes"
            familyAlbum.notesTextArea(this, notes = parameters["notes"] ?: subject?.notes ?: "")

            // Subject Type
            +"Family Member / Friend / Pet"
            with(familyAlbum) {
                choice(this@div, formName = "subjectTypeID", selectValue = parameters["subjectTypeID"] ?: subject?.subjectTypeID, choices = subjectTypes)
            }

            // Only show the default image for an existing record
            if (!isNew) {
                +"Default Image"
                br()
                // The id "defaultThumbnail" names this preview image so the script on each photo
                // link can replace its src.
                familyAlbum.thumbnail(this, subject!!, "defaultThumbnail")
                input(type = InputType.hidden) {
                    name = "defaultSIP"
                    id = "defaultSIP"
                    // An empty value means no default image is chosen.
                    value = parameters["defaultSIP"] ?: subject.defaultSubjectInPhoto?.id?.value?.toString() ?: ""
                }
            }

            with(familyAlbum) {
                saveCancelButtons(this@div)
            }

        }

        // These sections sit inside the form element but after the "form" div, so they come below
        // the save and cancel buttons.
        if (!isNew) {
            h2 {
                familyAlbum.add(this, "${familyAlbum.webPath}/addRelationship/$subjectID", "Add a Relationship")
                +"Relationships"
            }
            if (!subject!!.relationships.empty()) {
                familyAlbum.layout.thumbnails(this) {
                    EditRelationshipThumbnails(subject, familyAlbum)(this)
                }
            } else {
                +"None"
            }

            if (!subject.subjectsInPhotos.empty()) {
                h2 {
                    + "Click to choose the default image"
                }
                // Sorting by id keeps the thumbnails in a fixed order.
                for (sip in subject.subjectsInPhotos.sortedBy { it.id.value }) {
                    // The href scrolls the page back to the preview image after a click.
                    a(href = "#defaultThumbnail") {
                        // Clicking a thumbnail makes it the default image, updating the hidden field and the preview.
                        onClick = "document.getElementById(\"defaultSIP\").value=\"${sip.id.value}\"; document.getElementById(\"defaultThumbnail\").src=\"${with(familyAlbum) { sip.thumbnail() }}\";"
                        familyAlbum.thumbnail(this, sip)
                    }
                }

            }
        }
    }
}
