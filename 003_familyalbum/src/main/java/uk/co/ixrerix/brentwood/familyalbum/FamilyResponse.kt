/*
 * Shows, edits and saves one family record, each step finding the family by the familyID parameter
 * inside suspendTransaction and throwing NotFoundException when no row matches. familyDetails
 * counts albums, photos and subjects by type and renders them as a summary with links to the
 * matching list pages. editFamily renders a form that posts to editFamily/<id>. saveFamily reads
 * posted fields: on cancel it redirects, on a blank label it re-renders editFamily with the posted
 * values and an error, and otherwise it stores label and notes, calls pageListener.pageChanged and
 * redirects to the family page.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.features.NotFoundException
import io.ktor.http.Parameters
import io.ktor.request.receiveParameters
import io.ktor.request.uri
import io.ktor.response.respondRedirect
import kotlinx.html.a
import kotlinx.html.b
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.FormMethod
import kotlinx.html.h2
import kotlinx.html.input
import kotlinx.html.InputType
import kotlinx.html.p
import uk.co.ixrerix.brentwood.familyalbum.model.Family
import uk.co.ixrerix.brentwood.util.parameterID
import uk.co.ixrerix.brentwood.util.respondHtmlTemplate

suspend fun FamilyAlbum.familyDetails(call: ApplicationCall) {
    val familyID = parameterID("familyID", call)

    suspendTransaction {

        val family = Family.findById(familyID) ?: throw NotFoundException("Family $familyID not found")
        // The counts are computed before the response starts, so a lookup failure stops the
        // request before any HTML is written.
        val albumsCount = family.albums.count()
        // Subject type IDs : 1 = family member, 2 = pet, 3 = friend
        val familyCount = family.subjects.count { it.subjectTypeID == 1 }
        val petsCount = family.subjects.count { it.subjectTypeID == 2 }
        val friendCount = family.subjects.count { it.subjectTypeID == 3 }
        // Sums the photo count of every album, so albums holding 3 and 5 photos give 8. A family
        // with no albums shows 0.
        var photoCount: Long = 0
        for (album in family.albums) {
            photoCount += album.photos.count()
        }

        // The createTemplate arguments are the same on all three pages; only the request URI
        // changes.
        val pageTemplate = layout.createTemplate(true, call.request.uri)
        call.respondHtmlTemplate(pageTemplate) {

            pageTitle {
                +"Family Details"
            }
            pageHeading {
                +"Family"
            }
            pageTools {
                edit(
                        this,
                        "$webPath/editFamily/$familyID",
                        "Edit Family Details"
                )
            }
            preContent {
                secondaryNavigation(this, familyID)
            }
            content {
                p {
                    +"${family.label} "
                }
                h2 {
                    +"Details"
                }
                p {
                    +"There are "
                    b {
                        +albumsCount.toString()
                    }
                    +" "
                    a(href = "$webPath/albums/$familyID") {
                        +"Photo Albums"
                    }
                    +", containing a total of "
                    b {
                        +photoCount.toString()
                    }
                    +" photos."
                }
                p {
                    +"With "
                    b {
                        +familyCount.toString()
                    }
                    +" "
                    a(href = "$webPath/familyMembers/$familyID") {
                        +"Family Members"
                    }
                    +", "
                    b {
                        +friendCount.toString()
                    }
                    +" "
                    a(href = "$webPath/friends/$familyID") {
                        +"Friends"
                    }
                    +" and "
                    b {
                        +petsCount.toString()
                    }
                    +" "
                    a(href = "$webPath/pets/$familyID") {
                        +"Pets"
                    }
                }

                notesSection(this, family.notes)
            }
        }
    }

}

/**
 * parameters defaults to the request's own parameters for a plain visit. saveFamily passes the
 * posted form instead, so a rejected submission keeps what the user typed, and error is non-null
 * only in that case.
 */
suspend fun FamilyAlbum.editFamily(call: ApplicationCall, parameters: Parameters = call.parameters, error: String? = null) {

    val familyID = parameterID("familyID", call, parameters)

    suspendTransaction {

        val family = Family.findById(familyID) ?: throw NotFoundException("Family $familyID not found")

        val pageTemplate = layout.createTemplate(true, call.request.uri)
        call.respondHtmlTemplate(pageTemplate) {
            pageTitle {
                +"Edit Family Details"
            }
            pageHeading {
                +"Edit Family Details"
            }
            preContent {
                secondaryNavigation(this, familyID)
            }
            content {

                // The error block is added only when a message was passed in, so a plain visit
                // shows no error area.
                if (error != null) {
                    div("error") {
                        p {
                            +error
                        }
                    }
                }

                form(action = "$webPath/editFamily/$familyID", method = FormMethod.post) {

                    div("form") {
                        +"Label"
                        input(type = InputType.text, name = "label") {
                            autoFocus = true
                            // A posted label, even an empty one, wins over the stored label. The
                            // stored value fills the field only when the parameter is absent.
                            value = parameters["label"] ?: family.label
                        }

                        +"Notes"
                        notesTextArea(this, parameters["notes"] ?: family.notes)

                        saveCancelButtons(this)

                    }
                }

            }
        }

    }

}

suspend fun FamilyAlbum.saveFamily(call: ApplicationCall) {

    // The form body is read once here and the same Parameters object is reused below, including
    // when the form is re-rendered on error.
    val parameters = call.receiveParameters()

    val familyID = parameterID("familyID", call, parameters)

    // Cancel is checked before validation, so cancelling never triggers the missing-label error
    // and never writes anything.
    if (parameters["cancel"] != null) {
        call.respondRedirect("$webPath/family/$familyID")
        return
    }

    // Trimming first means a label of only spaces, such as "   ", becomes "" and is rejected as
    // blank. A missing notes field is saved as an empty string.
    val label = parameters["label"]?.trim()
    val notes = parameters["notes"] ?: ""

    if (label == null || label.isBlank()) {
        // This re-renders the form in the same response instead of redirecting, so the posted
        // values and the message reach editFamily directly.
        editFamily(call, parameters, "Label is missing")
        return
    }

    // A family deleted since the form was shown still raises NotFoundException here.
    suspendTransaction {
        val family = Family.findById(familyID) ?: throw NotFoundException("Family $familyID not found")

        family.label = label
        family.notes = notes
    }
    // The listener is told only after the transaction block has returned. The redirect then sends
    // the browser to the family page with a GET.
    pageListener.pageChanged("$webPath/family/$familyID")
    call.respondRedirect("$webPath/family/$familyID")
}
