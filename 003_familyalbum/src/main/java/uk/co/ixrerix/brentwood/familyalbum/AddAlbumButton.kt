/*
 * Renders one family's add-album control: FamilyAlbum.add receives a path made of webPath,
 * "/addAlbum/" and the family ID, plus a fixed label.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

class AddAlbumButton(private val familyAlbum: FamilyAlbum, private val familyID: Int) :
    (FlowContent, Placeholder<FlowContent>) -> Unit {
    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        familyAlbum.add(content, "${familyAlbum.webPath}/addAlbum/$familyID", "Add Photo Album")
    }
}
