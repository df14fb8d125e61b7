package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.call
import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

class EditAlbumRoute(private val album: FamilyAlbum) : (Route) -> Unit {

    override fun invoke(route: Route) {
        route.get {
            // false selects the plain album edit; AddAlbumRoute passes true to the same handlers.
            album.editAlbum(false, call)
        }

        route.post {
            album.saveAlbum(false, call)
        }
    }
}
