/*
 * Attaches ConfirmDeleteAlbumGet for GET and DeleteAlbumPost for POST to one route, both sharing
 * the given album.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

internal class DeleteAlbumRoute(private val album: FamilyAlbum) : (Route) -> Unit {

    override fun invoke(route: Route) {
        route.get(ConfirmDeleteAlbumGet(album))
        route.post(DeleteAlbumPost(album))
    }

}
