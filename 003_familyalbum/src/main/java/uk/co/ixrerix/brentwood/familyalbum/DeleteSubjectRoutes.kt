/*
 * Registers two handlers on a Ktor route: GET delegates to confirmDeleteSubject and POST to
 * deleteSubject, both on the same FamilyAlbum instance.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

internal class DeleteSubjectRoutes(private val familyAlbum: FamilyAlbum) : (Route) -> Unit {

    override fun invoke(route: Route) {
        route.get(GetConfirmDeleteSubjectHandler(familyAlbum))
        route.post(PostDeleteSubjectHandler(familyAlbum))
    }

}
