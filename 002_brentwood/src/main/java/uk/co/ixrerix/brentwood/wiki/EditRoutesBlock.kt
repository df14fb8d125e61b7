/*
 * Registers GET and POST handlers on a route, and both pass the request and its parsed page name
 * to the wiki's edit, differing only in the final flag.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

class EditRoutesBlock(
        private val wiki: Wiki

) : (Route) -> Unit {

    override fun invoke(route: Route) {
        with(route) {
            get {
                wiki.edit(context, wiki.parsePageName(context), false)
            }

            post {
                wiki.edit(context, wiki.parsePageName(context), true)
            }

        }

    }
}
