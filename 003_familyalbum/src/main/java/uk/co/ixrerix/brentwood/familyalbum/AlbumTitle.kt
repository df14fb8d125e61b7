/*
 * Sets an album page's title to "Album : " followed by the album label, for example "Album :
 * Holidays".
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.TITLE
import uk.co.ixrerix.brentwood.familyalbum.model.Album

class AlbumTitle(private val album: Album) : (TITLE, Placeholder<TITLE>) -> Unit {
    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        with(title) {
            +"Album : ${album.label}"
        }
    }
}
