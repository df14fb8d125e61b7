/*
 * Fills the page-tools slot of the tag-photo page by asking the album layout's imageTool to render
 * one tool, whose anchor TagPhotoImageToolBlock fills in.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

internal class TagPhotoPageToolsBlock(private val familyAlbum: FamilyAlbum) : Function2<FlowContent, Placeholder<FlowContent>, Unit> {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(familyAlbum.layout) {
            imageTool(content, "#", TagPhotoImageToolBlock(familyAlbum))
        }
    }

}
