/*
 * Runs the Search component end to end. A JDK HttpServer on the loopback interface serves a small
 * in-memory site, the spider is started through its admin route, and the tests then query the
 * search, list, info and debug routes. Each page puts a navigation block outside a content div and
 * a noSearch paragraph inside it, so contentID and ignoredCssClass decide which words are indexed.
 * fetches counts the requests for each path, which shows whether any page is fetched twice. The
 * index lives in a Lucene in-memory directory, so each test instance starts empty.
 */
package uk.co.ixrerix.brentwood.search

import com.sun.net.httpserver.HttpServer
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.testing.TestApplicationEngine
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.html.div
import kotlinx.html.stream.createHTML
import org.apache.lucene.store.ByteBuffersDirectory
import uk.co.ixrerix.brentwood.layout.ExampleLayout
import uk.co.ixrerix.brentwood.request
import uk.co.ixrerix.brentwood.siteTest

/**
 * The spider crawls a small site served on 127.0.0.1; the pages are then searched through the
 * Search component's routes.
 */
class SearchTest {

    /**
     * Maps each path to its response body. Tests change it between scans while the server thread
     * reads it, hence a concurrent map.
     */
    private val pages = ConcurrentHashMap<String, String>()
    private val fetches = ConcurrentHashMap<String, Int>()
    /**
     * Port 0 lets the system pick a free port, and a backlog of 0 means the system default; origin
     * is then built from the port actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val origin = "http://127.0.0.1:${server.address.port}/"

    /**
     * The nav link to /outside is still followed, since /outside gets indexed, but the nav words
     * and the noSearch paragraph must not appear in any result.
     */
    private fun page(title: String, content: String) =
        "<html><head><title>$title</title></head><body><div id=\"nav\"><a href=\"/outside\">nav</a> navigation</div>" +
                "<div id=\"content\">$content<p class=\"noSearch\">ignored words</p></div></body></html>"

    @BeforeTest
    fun serveSite() {
        // The home page links to two garden pages (one with a fragment), the kitchen page, a text
        // file and an external host. Only the HTML pages of this origin end up listed.
        pages["/"] = page("Home", "Welcome. <a href=\"/garden/roses\">flowers</a> <a href=\"/garden/tulips#top\">more</a> " +
                "<a href=\"/kitchen/soup\">food</a> <a href=\"/notes.txt\">notes</a> <a href=\"http://example.invalid/\">away</a>")
        pages["/outside"] = page("Outside", "Reached from the navigation only.")
        pages["/garden/roses"] = page("Roses", "Red roses grow by the wall.")
        pages["/garden/tulips"] = page("Tulips", "Tulips and roses. <a href=\"roses\">see roses</a> <a href=\"tel:123\">call</a>")
        pages["/kitchen/soup"] = page("Soup", "Tomato soup with basil, not roses.")
        // Served as text/plain; the listing checks show it is not indexed.
        pages["/notes.txt"] = "roses in plain text"
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // Counts every request for each path, including requests that get 404.
            fetches.merge(path, 1, Int::plus)
            val body = pages[path]
            if (body == null) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1)
            } else {
                val bytes = body.toByteArray()
                exchange.responseHeaders.add("Content-Type", if (path.endsWith(".txt")) "text/plain" else "text/html; charset=UTF-8")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            exchange.close()
        }
        server.start()
    }

    @AfterTest
    fun stopSite() = server.stop(0)

    /**
     * The two categories select URLs by path prefix. With resultsPerPage at 2, three matches span
     * two pages.
     */
    private val search = Search(ExampleLayout(), config = SearchConfiguration(
        ByteBuffersDirectory(), listOf(URL(origin)), listOf(
            SearchCategory("garden", "Garden", URLFilter { it.path.startsWith("/garden/") }),
            SearchCategory("kitchen", "Kitchen", URLFilter { it.path.startsWith("/kitchen/") })
        )
    ).apply {
        contentID = listOf("content")
        ignoredCssClass = "noSearch"
        resultsPerPage = 2
    })

    /**
     * Starts a crawl with a POST as admin, which redirects back to the spider page, then polls
     * every 20 ms for up to 20 s until the spider stops.
     */
    private fun TestApplicationEngine.scan() {
        val start = request("/search/spider", "admin", HttpMethod.Post)
        assertEquals("/search/spider", start.headers[HttpHeaders.Location])
        val until = System.currentTimeMillis() + 20000
        while (search.spiderInstance.isRunning && System.currentTimeMillis() < until) Thread.sleep(20)
        assertFalse(search.spiderInstance.isRunning)
    }

    /**
     * Collects the title text of each h3 result link on a results page.
     */
    private fun TestApplicationEngine.resultTitles(query: String) =
        Regex("<h3><a href=\"[^\"]*\">([^<]*)</a></h3>").findAll(request("/search?$query").content!!).map { it.groupValues[1] }.toList()

    /**
     * Returns the admin listing as a set of URLs, one for each non-empty line.
     */
    private fun TestApplicationEngine.listed() = request("/search/list", "admin").content!!.lines().filter { it.isNotEmpty() }.toSet()

    @Test
    fun spiderIndexesTheSiteAndSearchFindsIt() = siteTest(search) {
        assertTrue(request("/search/spider", "admin").content!!.contains("The current search index contains <b>0</b> pages."))
        scan()
        assertTrue(request("/search/spider", "admin").content!!.contains("<b>5</b> pages."))
        // /outside, linked only from the navigation, is indexed, but the text file and the
        // external link are not.
        assertEquals(setOf("", "outside", "garden/roses", "garden/tulips", "kitchen/soup").map { origin + it }.toSet(), listed())
        // Each path was requested exactly once, so the #top fragment and the relative link back to
        // roses did not cause a second fetch.
        assertEquals(setOf(1), fetches.values.toSet(), fetches.toString())

        val results = request("/search?q=Roses").content!!
        assertTrue(results.contains("<a href=\"${origin}garden/roses\">Roses</a>"))
        assertTrue(results.contains("<a href=\"/search/info?url=${origin.escapeURL()}garden%2Froses\">(info)</a>"))
        // The summary shows the matched word in bold together with its neighbours.
        assertTrue(results.contains("<div class=\"summary\"> Red<b> roses </b> grow by the wall.</div>"))
        assertFalse(results.contains("ignored") || results.contains("nav navigation"))

        // The debug page shows the extracted content text, in which link labels remain as words.
        assertTrue(request("/search/debug", "admin").content!!.contains("Welcome. flowers more food notes away"))
        assertEquals(HttpStatusCode.Unauthorized, request("/search/list").status())
    }

    @Test
    fun queryWordsAndCategories() = siteTest(search) {
        scan()
        assertEquals(listOf("Soup"), resultTitles("q=tomato"))
        // The "-" prefix excludes a word and "+" requires one. %2B is an encoded plus, because a
        // bare + in a query string decodes to a space.
        assertEquals(setOf("Roses", "Tulips"), resultTitles("q=roses+-basil").toSet())
        assertEquals(listOf("Soup"), resultTitles("q=roses+%2Bbasil"))
        assertEquals(listOf("Soup"), resultTitles("q=roses&category=kitchen"))
        assertEquals(listOf(), resultTitles("q=wall&category=kitchen"))

        // Three hits, two to a page: the pager keeps the categories.
        val first = request("/search?q=roses&category=garden&category=kitchen").content!!
        assertTrue(first.contains("href=\"/search?q=roses&amp;category=garden&amp;category=kitchen&amp;page=2\""))
        assertEquals(1, resultTitles("q=roses&category=garden&category=kitchen&page=2").size)
        // With no q parameter, no Results heading is rendered.
        assertFalse(request("/search").content!!.contains("Results"))
    }

    @Test
    fun infoShowsWhatIsKnownOfAPage() = siteTest(search) {
        scan()
        val info = request("/search/info?url=${origin.escapeURL()}garden%2Froses", "admin").content!!
        assertTrue(info.contains("<title>Search Info : Roses</title>"))
        assertTrue(info.contains("Last scanned : "))
        // garden is assigned by the /garden/ path filter.
        assertTrue(info.contains("<h3>Categories</h3>\ngarden"))
        for (from in listOf("", "garden/tulips")) {
            assertTrue(info.contains("<a href=\"$origin$from\">$origin$from</a>"), from)
        }
        // backLinks lists the pages that link to roses: the home page, and tulips through its
        // relative href.
        assertEquals(listOf(origin, origin + "garden/tulips"), search.backLinks(origin + "garden/roses").sorted())
        // A URL that was never indexed gives 404.
        assertEquals(HttpStatusCode.NotFound, request("/search/info?url=/garden/none", "admin").status())
    }

    @Test
    fun secondScanPurgesOnlyPagesNoLongerReached() = siteTest(search) {
        scan()
        // The removed page answers 404 on the next scan and is dropped from the index; every page
        // still reached stays listed.
        pages.remove("/kitchen/soup")
        scan()
        assertEquals(setOf("", "outside", "garden/roses", "garden/tulips").map { origin + it }.toSet(), listed())
        assertEquals(listOf(), resultTitles("q=tomato"))

        pages["/garden/lilies"] = page("Lilies", "Lilies, next to the <a href=\"/garden/roses\">roses</a>.")
        // The test then polls, for up to 20 s, until lilies appears among the back links of roses
        // before it searches.
        search.scanSinglePage(origin + "garden/lilies")
        val until = System.currentTimeMillis() + 20000
        while (origin + "garden/lilies" !in search.backLinks(origin + "garden/roses") && System.currentTimeMillis() < until) Thread.sleep(20)
        assertEquals(listOf("Lilies"), resultTitles("q=lilies"))
    }

    @Test
    fun pagesWorkBeforeAnyIndexExists() = siteTest(search) {
        // Before any scan, the search page still renders, with an empty Results section.
        val empty = request("/search?q=roses")
        assertEquals(HttpStatusCode.OK, empty.status())
        assertTrue(empty.content!!.contains("<h2>Results</h2>"))
        assertEquals(listOf(), resultTitles("q=roses"))
        assertEquals(setOf(), listed())
    }

    @Test
    fun summaryKeepsTheWordsAroundMatches() {
        // There are no start URLs, because only the word windows of the summary are tested here.
        val config = SearchConfiguration(ByteBuffersDirectory(), listOf()).apply {
            wordsBeforeMatch = 2
            wordsAfterMatch = 2
        }
        fun summary(content: String) = createHTML(false).div { buildSummary(this, content, config, listOf("match")) }
        // With two words kept on each side, the first match shows "b c" before it and "d e" after
        // it, and the skipped text becomes an ellipsis. "Match" and "match," both match the query
        // word "match".
        assertEquals("<div><div class=\"summary\"> …  b c<b> Match </b>d e  …  j k<b> match, </b>l m  … </div></div>",
            summary("a b c Match d e f g h i j k match, l m n"))
        // With no match, the summary is the start of the text cut after four words, followed by an
        // ellipsis.
        assertEquals("<div><div class=\"summary\">a b c d  … </div></div>", summary("a b c d e f"))
        // A match at the very start gets no leading ellipsis, and a text that ends within the
        // window gets no trailing one.
        assertEquals("<div><div class=\"summary\"><b> match </b> z</div></div>", summary("match z"))
    }

    /**
     * Form-encodes with UTF-8, so "/" becomes %2F and ":" becomes %3A, matching the url parameter
     * in the info links.
     */
    private fun String.escapeURL() = java.net.URLEncoder.encode(this, "UTF-8")
}
