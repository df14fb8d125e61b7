/*
 * Renders the body of the photo-editing page: the photo's thumbnail, an error box when error is
 * non-null, and a POST form to webPath/editPhoto/photoId. The form holds year, year accuracy and
 * notes fields and save and cancel buttons. Each field shows the submitted parameter when one
 * exists and otherwise the photo's stored value, so a page shown again after an error keeps what
 * was typed. For example, a posted year "1950x" stays in the box even though the stored year is
 * 1952.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import io.ktor.http.Parameters
import kotlinx.html.FlowContent
import kotlinx.html.FormMethod
import kotlinx.html.InputType
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.input
import kotlinx.html.p
import kotlinx.html.span
import uk.co.ixrerix.brentwood.familyalbum.model.Photo

class EditPhotoForm(private val familyAlbum: FamilyAlbum, private val photo: Photo, private val error: String?, private val photoId: Int, private val parameters: Parameters) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(familyAlbum) {
            thumbnail(content, photo)

            error?.let { errorText ->
                content.div(classes = "error") {
                    p { +errorText }
                }
            }

            content.form(action = "$webPath/editPhoto/$photoId", method = FormMethod.post) {

                div(classes = "form") {

                    // Submitted values take precedence over the stored ones.
                    +"Year"
                    input(InputType.text, name = "year") {
                        value = parameters["year"] ?: photo.year?.toString() ?: ""
                    }

                    +"Year Accuracy"
                    span(classes = "info") { +" (0 if the date is exact, 1 if the date may be off by 1 year etc)" }
                    input(InputType.text, name = "yearAccuracy") {
                        value = parameters["yearAccuracy"] ?: photo.yearAccuracy?.toString() ?: ""
                    }

                    +"Notes"
                    notesTextArea(this, parameters["notes"] ?: photo.notes)

                    saveCancelButtons(this)

                }
                // The subject thumbnails sit inside the form, so their deleteSIP submit buttons
                // post to the same editPhoto action as Save.
                layout.thumbnails(this, plain = true, SubjectThumbnails(photo, familyAlbum))
            }
        }


    }

}
