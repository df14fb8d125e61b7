/*
 * Attaches a GET and a POST handler to the given route, both bound to the same album instance.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

internal class AddPhotoRoute(private val album: FamilyAlbum) : (Route) -> Unit {

    override fun invoke(route: Route) {
        route.get(AddPhotoGet(album))
        route.post(UploadPhotoPost(album))
    }

}
