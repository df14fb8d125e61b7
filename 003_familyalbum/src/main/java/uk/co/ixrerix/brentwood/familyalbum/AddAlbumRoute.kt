/*
 * Installs GET and POST handlers on the given route, passing true to FamilyAlbum's editAlbum and
 * saveAlbum so both requests run in add mode.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.call
import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

class AddAlbumRoute(private val album: FamilyAlbum) : (Route) -> Unit {

    override fun invoke(route: Route) {

        route.get {
            album.editAlbum(true, call)
        }

        route.post {
            album.saveAlbum(true, call)
        }

    }
}
