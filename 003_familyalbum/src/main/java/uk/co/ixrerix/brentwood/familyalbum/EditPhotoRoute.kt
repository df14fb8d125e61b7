/*
 * Binds GET to EditPhotoGet and POST to SavePhotoPost on one route, sharing the given album.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

internal class EditPhotoRoute(private val album: FamilyAlbum) : (Route) -> Unit {

    override fun invoke(route: Route) {
        route.get(EditPhotoGet(album))
        route.post(SavePhotoPost(album))
    }

}
