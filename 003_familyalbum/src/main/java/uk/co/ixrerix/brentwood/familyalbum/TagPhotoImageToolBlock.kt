/*
 * Configures an anchor as the tag-another-person tool, with a fixed id, a tooltip and an add icon
 * under familyAlbum.webPath.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.A
import kotlinx.html.id
import kotlinx.html.img
import kotlinx.html.onClick
import kotlinx.html.title

internal class TagPhotoImageToolBlock( private val familyAlbum: FamilyAlbum ) : Function1<A, Unit> {

    override fun invoke(imageTool: A) {
        imageTool.apply {
            id = "newSIPButton"
            title = "Tag another Person"
            // Returning false keeps the browser from following the link's href.
            onClick = "newSIP(); return false;"
            img(alt = "add", src = familyAlbum.webPath + "/resources/add.png")
        }
    }
}
