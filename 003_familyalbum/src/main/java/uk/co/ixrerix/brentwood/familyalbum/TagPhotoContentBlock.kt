/*
 * Renders the photo tagging page: a form that posts back to tagPhoto with the photo id, the photo
 * under a glass div, and an inline script that hands the existing tags to tagPhoto.js. The hidden
 * fields and the addSIP calls are both built by looping over photo.subjectsInPhoto, so each tag's
 * fields and script call share the same SubjectInPhoto id. The three new-tag fields are given no
 * value and are filled only by the script.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import kotlinx.html.FormMethod
import kotlinx.html.InputType
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.hiddenInput
import kotlinx.html.id
import kotlinx.html.img
import kotlinx.html.input
import uk.co.ixrerix.brentwood.familyalbum.model.Photo
import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.util.inlineScript
import uk.co.ixrerix.brentwood.util.javascriptString

/**
 * The tagging form. tagPhoto.js draws a circle for each tag over the photo; moving or resizing a
 * circle writes its x_, y_ and r_ fields (keyed by the SubjectInPhoto id), and the circle made by
 * newSIP() writes newX, newY and newRadius for the person chosen as newSubjectID.
 */
internal class TagPhotoContentBlock(
    private val familyAlbum: FamilyAlbum,
    private val photoID: Int,
    private val photo: Photo,
    private val allSubjects: List<Subject>
) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(familyAlbum) {
            content.form(action = "$webPath/tagPhoto/$photoID", method = FormMethod.post) {
                div("form") {
                    +"New tag : "
                    chooseName(this, allSubjects, "newSubjectID")

                    for (sip in photo.subjectsInPhoto) {
                        val sipID = sip.id.value
                        // Each id matches its name so the script can find the field. The value
                        // starts as the stored circle, so a tag that is not moved posts back its
                        // stored numbers.
                        hiddenInput(name = "x_$sipID") { id = "x_$sipID"; value = sip.x.toString() }
                        hiddenInput(name = "y_$sipID") { id = "y_$sipID"; value = sip.y.toString() }
                        hiddenInput(name = "r_$sipID") { id = "r_$sipID"; value = sip.radius.toString() }
                    }
                    hiddenInput(name = "newX") { id = "newX" }
                    hiddenInput(name = "newY") { id = "newY" }
                    hiddenInput(name = "newRadius") { id = "newRadius" }

                    div("buttons") {
                        input(type = InputType.submit, name = "ok", classes = "button ok") {
                            value = "Save"
                        }
                    }
                }

                div("images") {
                    div("imageContainer") {
                        div {
                            id = "glass"
                        }
                        img(src = photo.image(), alt = photo.name) {
                            id = "photo"
                        }
                    }
                }
            }

            val js = StringBuilder()
            js.append("\nwindow.addEventListener( 'load', function() {\n")
            for (sip in photo.subjectsInPhoto) {
                js.append("addSIP(${sip.id.value}, ${sip.subject.id.value}, ${sip.x}, ${sip.y}, ${sip.radius}, ")
                // Ids and the circle are written as bare numbers. javascriptString turns the full
                // name into a string literal, giving for example addSIP(1, 1, 100, 100, 40, "Ann
                // Smith");
                js.append(javascriptString(sip.subject.name1 + " " + sip.subject.name2) + ");\n")
            }
            // The second argument is true here, where the plain photo page's script passes false.
            js.append("showTags(" + javascriptString(webPath) + ", true);\n")
            js.append("} );\n")
            // The script is added to content after the form, not inside it, and it only runs once
            // the window has loaded.
            inlineScript(content, js.toString())
        }
    }
}
