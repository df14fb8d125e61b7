/*
 * Attaches delete handling to a Route: GET goes to DeleteFormGetHandler and POST to DeleteHandler,
 * both sharing one Wiki.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

internal class DeleteRoutes(
        private val wiki: Wiki)

    : (Route) -> Unit {

    /**
     * Each invoke builds new handler instances for the route it receives.
     */
    override fun invoke(route: Route) {
        val deleteGetHandler = DeleteFormGetHandler(wiki)
        route.get(deleteGetHandler)

        val deleteHandler = DeleteHandler(wiki)
        route.post(deleteHandler)
    }

}
