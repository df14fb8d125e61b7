/*
 * Attaches rename handling to a Route: GET goes to RenameFormGetHandler and POST to RenameHandler,
 * both sharing one Wiki.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

internal class RenameRoutes(
        private val wiki: Wiki)

    : (Route) -> Unit {
    /**
     * Each invoke builds new handler instances for the route it receives.
     */
    override fun invoke(route: Route) {
        val renameGetHandler = RenameFormGetHandler(wiki)
        route.get(renameGetHandler)

        val renameHandler = RenameHandler(wiki)
        route.post(renameHandler)
    }
}
