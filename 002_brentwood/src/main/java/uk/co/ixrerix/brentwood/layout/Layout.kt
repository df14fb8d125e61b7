package uk.co.ixrerix.brentwood.layout

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.application.install
import io.ktor.features.NotFoundException
import io.ktor.features.StatusPages
import io.ktor.http.HttpStatusCode
import io.ktor.request.uri
import io.ktor.routing.Route
import io.ktor.routing.get
import kotlinx.html.A
import kotlinx.html.DIV
import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.div
import kotlinx.html.h1
import kotlinx.html.span
import kotlinx.html.Tag
import uk.co.ixrerix.brentwood.BrentwoodException
import uk.co.ixrerix.brentwood.util.GroupBy
import uk.co.ixrerix.brentwood.util.Pager
import uk.co.ixrerix.brentwood.util.respondHtmlTemplate

interface Layout {

    /**
     * Creates the page template for the page at [uri].
     */
    fun createTemplate(fullWidth: Boolean, uri: String): PageTemplate

    fun createFullScreenTemplate(): PageTemplate

    fun pager(parent: FlowContent, pager: Pager<*>, pageNumber: Int)

    fun groupByInitials(parent: FlowContent, groupBy: GroupBy<*>)

    fun groupByAnchor(parent: FlowContent, groupBy: GroupBy<*>, initial: Char)

    fun imageTool(parent: FlowContent, href: String? = null, block: A.() -> Unit = {}) {
        parent.a(classes = "toolImg", href = href, block = block)
    }

    fun textTool(parent: FlowContent, href: String? = null, block: A.() -> Unit = {}) {
        parent.span(classes = "tool") {
            parent.a(href = href, block = block)
        }
    }

    /**
     * The same, called on the element itself, e.g. textTool(href) { +"Edit" } inside with(layout).
     */
    fun <T> T.textTool(href: String? = null, block: A.() -> Unit = {}) where T : Tag, T : FlowContent =
        textTool(this, href, block)

    fun thumbnail(
            parent: FlowContent,
            icons: DIV.() -> Unit = {},
            main: DIV.() -> Unit = {},
            label: DIV.() -> Unit = {}) {
        parent.div("thumbnailBox") {
            div("thumbnailContainer") {
                div("thumbnailWrapper", main)
                div("thumbnailIcons", icons)
            }
            div("thumbnailLabel", label)
        }
    }

    /**
     * Same markup as above but without the thumbnailIcons div.
     */
    fun thumbnail(
            parent: FlowContent,
            main: DIV.() -> Unit = {},
            label: DIV.() -> Unit = {}) {
        parent.div("thumbnailBox") {
            div("thumbnailContainer") {
                div("thumbnailWrapper", main)
            }
            div("thumbnailLabel", label)
        }
    }


    fun thumbnails(parent: FlowContent, plain: Boolean = false, content: DIV.() -> Unit) {
        if (plain) {
            // plain only adds the extra "plain" class; the content is built the same way.
            parent.div("thumbnails plain", content)
        } else {
            parent.div("thumbnails", content)
        }
    }

    /**
     * Each error page uses the full-width template for the requested URI, so it keeps the site's
     * normal chrome.
     */
    suspend fun exception(call: ApplicationCall, cause: Throwable) {
        when (cause) {

            is NotFoundException -> {
                call.respondHtmlTemplate(createTemplate(true, call.request.uri), HttpStatusCode.NotFound) {
                    pageTitle {
                        +"Not Found : ${cause.message ?: ""}"
                    }
                    content {
                        h1 {
                            +"Not Found : ${cause.message ?: ""}"
                        }
                    }
                }
            }
            is BrentwoodException -> {

                // A BrentwoodException message is shown to the visitor as the heading, falling
                // back to "Error" when it is null.
                call.respondHtmlTemplate(createTemplate(true, call.request.uri)) {
                    pageTitle {
                        +"Error"
                    }
                    content {
                        h1 {
                            +"${cause.message ?: "Error"}"
                        }
                    }
                }
            }

            else -> {
                // Only unexpected errors are logged, and their message is never shown; the page
                // just says "Error".
                cause.printStackTrace()

                call.respondHtmlTemplate(createTemplate(true, call.request.uri), HttpStatusCode.InternalServerError) {
                    pageTitle {
                        +"Error"
                    }
                    content {
                        h1 {
                            +"Error"
                        }
                    }
                }
            }
        }
    }

    fun route(route: Route) {
        // Every Throwable from this route and its children ends up in exception(), including the
        // NotFoundException thrown by the catch-all GET below.
        route.install(StatusPages.Feature) {
            exception<Throwable> { e ->
                exception(call, e)
            }
        }
        // Any URL not handled by another route is reported as not found.
        route.get("/{...}") {
            // Thrown without a message, so the page reads "Not Found : " with nothing after the
            // colon.
            throw NotFoundException()
        }
    }
}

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
