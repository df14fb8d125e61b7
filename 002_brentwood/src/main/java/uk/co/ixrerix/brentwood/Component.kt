package uk.co.ixrerix.brentwood

import io.ktor.routing.Route

/**
 * A part of the site mounted at [webPath]; the routes it adds in [route] are relative to it.
 */
abstract class Component(val webPath: String) {

    abstract fun route(route: Route)
}
