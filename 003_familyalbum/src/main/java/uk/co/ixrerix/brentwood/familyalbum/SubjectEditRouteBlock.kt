package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.request.receive
import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

/**
 * GET shows the subject edit form, POST saves the submitted form parameters.
 */
class SubjectEditRouteBlock(private val album: FamilyAlbum) : Function1<Route, Unit> {
    override fun invoke(route: Route) {
        route.get {
            album.editSubject(false, this.context, this.context.parameters)
        }

        route.post {
            // receive() takes its type from saveSubject's fourth parameter, while GET passes the
            // request parameters instead.
            album.saveSubject(false, this.context, this.context.receive())
        }
    }
}
