package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.request.receive
import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

/**
 * Same as [SubjectEditRouteBlock], but passes `true` as the flag to editSubject and saveSubject.
 */
class SubjectAddRouteBlock(private val album: FamilyAlbum) : Function1<Route, Unit> {
    /**
     * This differs from SubjectEditRouteBlock only by the true flag, so keep the two classes'
     * handlers in step.
     */
    override fun invoke(route: Route) {
        route.get {
            album.editSubject(true, this.context, this.context.parameters)
        }
        route.post {
            album.saveSubject(true, this.context, this.context.receive())
        }
    }
}
