/*
 * Installs two handlers on the given route: GET calls addRelationship and POST calls
 * newRelationship on the shared FamilyAlbum, each with the current call.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.call
import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

class RelationshipRoute(private val album: FamilyAlbum) : (Route) -> Unit {

    override fun invoke(route: Route) {
        route.get {
            album.addRelationship(call)
        }
        route.post {
            album.newRelationship(call)
        }
    }

}
