/*
 * Renders a photo upload form into the given content and ignores the placeholder. The form posts
 * multipart data to the album's addPhoto path for albumID, sending a file field and a useYear
 * checkbox that starts ticked.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import kotlinx.html.FormEncType
import kotlinx.html.FormMethod
import kotlinx.html.InputType
import kotlinx.html.br
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.id
import kotlinx.html.input
import kotlinx.html.label
import kotlinx.html.span

class AddPhotoForm(private val album: FamilyAlbum, private val albumID: Int) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {

        // Multipart encoding lets the file's bytes be sent; a webPath of "/album" with albumID 7
        // posts to "/album/addPhoto/7".
        content.form(action = "${album.webPath}/addPhoto/${albumID}", encType = FormEncType.multipartFormData, method = FormMethod.post) {
            div("form") {
                +"File to Upload "

                span("info") {
                    +"(Note. the filename cannot be changed after it is uploaded)"
                }

                input(type = InputType.file, name = "file")

                br()
                br()

                label { htmlFor = "useYear"; +"Use Year in Image MetaData" }
                // Browsers leave an unticked checkbox out of the post, so useYear arrives only
                // when it is ticked.
                input(type = InputType.checkBox, name = "useYear") {
                    id = "useYear"
                    checked = true
                }

                div("buttons") {
                    input(type = InputType.submit, name = "ok", classes="button ok") {
                        value = "Upload"
                    }
                }
            }
        }
    }
}
