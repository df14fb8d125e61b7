package uk.co.ixrerix.brentwood.layout

import io.ktor.routing.Route

/**
 * Use the {{{ layout() }}} function to apply a template to a route.
 * This allows you to define the overall structure of your web site in some modular way.
 * - a standard header/footer for most pages.
 * - a different layout for the admin pages (a 'dashboard' layout, with navigation menu on the left).
 * - layout for admin pages with a login 'slide in' panel at the top of the page.
 */
fun Route.layout(layout: Layout) {
    // The layout receives this route and does all the work; this extension only lets it be called
    // on a route.
    layout.route(this)
}
