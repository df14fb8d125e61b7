/*
 * Renders three album actions in order (delete, upload photo, edit), each given to FamilyAlbum
 * with a path of webPath, an action segment and the album ID.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

class AlbumPageTools(private val familyAlbum: FamilyAlbum, private val albumID: Int) :
    (FlowContent, Placeholder<FlowContent>) -> Unit {
    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        familyAlbum.delete(content, "${familyAlbum.webPath}/deleteAlbum/$albumID", "Delete Album")
        familyAlbum.add(content, "${familyAlbum.webPath}/addPhoto/$albumID", "Upload a Photo")
        // For album 7 this path is webPath followed by /editAlbum/7.
        familyAlbum.edit(content, "${familyAlbum.webPath}/editAlbum/$albumID", "Edit Album")
    }
}
