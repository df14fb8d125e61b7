package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

/**
 * Registers the GET and POST handlers for a subject route.
 */
class SubjectRouteBlock(private val album: FamilyAlbum) : Function1<Route, Unit> {
    /**
     * Both handlers are attached to this same route, so GET and POST share one path.
     */
    override fun invoke(route: Route) {
        route.get(SubjectRouteGet(album))
        route.post(SubjectRoutePost(album))
    }
}
