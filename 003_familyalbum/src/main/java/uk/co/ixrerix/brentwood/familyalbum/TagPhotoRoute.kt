/*
 * Binds GET to TagPhotoGet and POST to SavePhotoTagsPost on one route, sharing the given album.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

internal class TagPhotoRoute(private val album: FamilyAlbum) : (Route) -> Unit {

    override fun invoke(route: Route) {
        route.get(TagPhotoGet(album))
        route.post(SavePhotoTagsPost(album))

    }

}
