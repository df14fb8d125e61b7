/*
 * Mounts a throwaway LayoutComponent at /probe, where each route exercises one route helper or
 * error path, and checks the results through siteTest. The component is built once per test
 * instance and handed to each siteTest call. Between them, the tests cover id parsing, path
 * cleaning, the request origin, static resources, optional authentication, the error pages, pager
 * links and the global pretty-print switch.
 */
package uk.co.ixrerix.brentwood.util

import io.ktor.application.call
import io.ktor.features.origin
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.parametersOf
import io.ktor.response.respondText
import io.ktor.routing.Route
import io.ktor.routing.get
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import uk.co.ixrerix.brentwood.BrentwoodException
import uk.co.ixrerix.brentwood.LayoutComponent
import uk.co.ixrerix.brentwood.layout.ExampleLayout
import uk.co.ixrerix.brentwood.request
import uk.co.ixrerix.brentwood.siteTest

/**
 * The route helpers and the layout's error pages, through a component mounted as the site does.
 */
class RoutesTest {

    private val probe = object : LayoutComponent(ExampleLayout(), "/probe") {
        override fun route(route: Route) {
            // Serves classpath resources of the given package at /probe/resources; the test
            // expects folder.png back with a PNG content type.
            route.staticResources("/resources", "uk.co.ixrerix.brentwood.files")
            // A non-numeric id makes this route answer 404, as the request for /probe/id/x
            // expects.
            route.get("/id/{id}") { call.respondText(parameterID("id", call, parametersOf("other", "1")).toString()) }
            route.get("/path/{path...}") { call.respondText(call.joinedSafeParts("path")) }
            route.get("/origin") { call.respondText(url(call.request.origin).toString()) }
            // The message of an unexpected exception must not reach the visitor; the test checks
            // that the 500 page omits it.
            route.get("/error") { throw IllegalStateException("secret detail") }
            // A BrentwoodException's message is shown to the visitor as the page heading.
            route.get("/expected") { throw BrentwoodException("Shown to the visitor") }
            route.get("/pager") {
                call.respondHtmlTemplate(layout.createTemplate(true, "/probe/pager")) {
                    // Five items at two per page give three pages. The last argument marks page 2
                    // as current, and page links add slide=N to the existing query.
                    content { pager(this, ListPager("/probe/pager?a=1", (1..5).toList(), 2, "slide"), layout, 2) }
                }
            }
            // With a list, a request without credentials gets 401, a user not on the list gets
            // 403, and a listed user gets through. With null, the route is open to anyone.
            route.optionalAuthenticate(listOf("admin")) {
                get("/edit") { call.respondText("edited") }
            }
            route.optionalAuthenticate(null) {
                get("/open") { call.respondText("open") }
            }
        }
    }

    @Test
    fun parametersAndPaths() = siteTest(probe) {
        assertEquals("42", request("/probe/id/42").content)
        assertEquals(HttpStatusCode.NotFound, request("/probe/id/x").status())
        // The '..' and '.' segments are dropped without removing the segment before them, while
        // names that merely start with a dot stay: a/../.thumbnails/./b becomes a/.thumbnails/b.
        assertEquals("a/.thumbnails/b", request("/probe/path/a/../.thumbnails/./b").content)
        // The origin helper yields the test host's root URL.
        assertEquals("http://localhost/", request("/probe/origin").content)
        val icon = request("/probe/resources/folder.png")
        assertEquals(HttpStatusCode.OK, icon.status())
        assertEquals(ContentType.Image.PNG, ContentType.parse(icon.headers[HttpHeaders.ContentType]!!))
    }

    @Test
    fun optionalAuthenticate() = siteTest(probe) {
        assertEquals(HttpStatusCode.Unauthorized, request("/probe/edit").status())
        assertEquals(HttpStatusCode.Forbidden, request("/probe/edit", user = "bob").status())
        assertEquals("edited", request("/probe/edit", user = "admin").content)
        assertEquals("open", request("/probe/open").content)
    }

    @Test
    fun errorPagesHaveTheirStatus() = siteTest(probe) {
        val missing = request("/nowhere")
        assertEquals(HttpStatusCode.NotFound, missing.status())
        assertTrue(missing.content!!.contains("Not Found"))
        val error = request("/probe/error")
        assertEquals(HttpStatusCode.InternalServerError, error.status())
        assertFalse(error.content!!.contains("secret detail"))
        assertTrue(request("/probe/expected").content!!.contains("<h1>Shown to the visitor</h1>"))
    }

    @Test
    fun pagerUsesItsParameterAndCompactDropsWhitespace() = siteTest(probe) {
        val page = request("/probe/pager").content!!
        // The page parameter follows the existing a=1 after an ampersand, which the HTML escapes
        // as &amp;.
        assertTrue(page.contains("href=\"/probe/pager?a=1&amp;slide=1\""))
        assertTrue(page.contains("href=\"/probe/pager?a=1&amp;slide=3\""))
        assertTrue(page.contains("<span class=\"currentPage\">2</span>"))
        assertTrue(page.contains("\n  "))
        // Pretty printing is a global switch; the finally block restores it so later tests still
        // get indented output.
        setPrettyPrint(false)
        try {
            // Only the markup after the opening html tag is checked, so anything before it is not
            // counted.
            assertFalse(request("/probe/pager").content!!.substringAfter("<html>").contains("\n"))
        } finally {
            setPrettyPrint(true)
        }
    }
}
