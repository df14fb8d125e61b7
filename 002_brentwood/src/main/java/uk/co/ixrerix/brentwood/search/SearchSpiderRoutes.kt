/*
 * Binds GET on the route to showing Search's spider form and POST to starting the spider, passing
 * each the call context.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post

internal class SearchSpiderRoutes(private val search : Search) : Function1<Route, Unit> {

    override fun invoke(route: Route) {
        route.get { this@SearchSpiderRoutes.search.spiderForm(this.context) }
        route.post { this@SearchSpiderRoutes.search.startSpider(this.context) }
    }

}
