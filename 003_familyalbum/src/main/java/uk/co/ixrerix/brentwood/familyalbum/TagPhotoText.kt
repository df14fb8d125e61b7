/*
 * Fills a flow-content placeholder with the text "Tag Photo" followed by the photo's name, which
 * kotlinx.html writes out as escaped text.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.familyalbum.model.Photo

internal class TagPhotoText(

    private val photo: Photo

) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(content) {
            +"Tag Photo ${photo.name}"
        }
    }

}
