/*
 * Binds GET and POST on the given Ktor route to handlers that call editFamily and saveFamily on
 * the same FamilyAlbum instance.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

internal class EditFamilyRoutes(private val familyAlbum: FamilyAlbum) : (Route) -> Unit {

    override fun invoke(route: Route) {
        route.get(GetEditFamilyHandler(familyAlbum))
        route.post(PostSaveFamilyHandler(familyAlbum))
    }

}
