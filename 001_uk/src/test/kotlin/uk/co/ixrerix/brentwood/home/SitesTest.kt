/*
 * Exercises the sites module through Ktor's test engine, picking the public or private site with
 * the Host header. Each sitesTest run fills a fresh temp folder with createDatabases, a settings
 * file holding one account and two map keys plus any extra lines, and a Home wiki page. The tests
 * check routing by host, authentication, software settings, the garden schedule, the map and range
 * requests. One test starts the real Netty server on a free loopback port to check that a saved
 * page is indexed at the spider's origin. The pretty-print test changes global state and restores
 * it in a finally block.
 */
package uk.co.ixrerix.brentwood.home

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.headersOf
import io.ktor.server.testing.TestApplicationEngine
import io.ktor.server.testing.TestApplicationRequest
import io.ktor.server.testing.handleRequest
import io.ktor.server.testing.setBody
import io.ktor.server.testing.withTestApplication
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.util.Base64
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.brentwood.util.setPrettyPrint

class SitesTest {

    /**
     * JUnit injects a new empty folder for each test.
     */
    @TempDir
    lateinit var dir: File

    /**
     * Basic credentials that match the account line the settings file writes.
     */
    private val auth = "Basic " + Base64.getEncoder().encodeToString("ann:secret".toByteArray())

    /**
     * A document folder made by createDatabases with a settings file, served by the module
     * createServer runs, in development (hosts fakepublic and fakeprivate).
     */
    private fun sitesTest(isMusicOnly: Boolean = false, settings: String = "", test: TestApplicationEngine.() -> Unit) {
        createDatabases(dir)
        // The fixed lines end with a newline, so the extra settings start on a line of their own.
        File(dir, SETTINGS_FILE).writeText("account.ann=secret\nmap.googleKey=gKey\nmap.mapBoxKey=mbKey\n$settings")
        File(dir, "wiki/default").mkdirs()
        // Without this page, "/wiki/view/Home" would have nothing to show.
        File(dir, "wiki/default/Home.wiki").writeText("Welcome home")
        withTestApplication({ sites(dir, true, isMusicOnly) }, test)
    }

    /**
     * The default host is the private one, so calls without a host reach the private site.
     */
    private fun TestApplicationEngine.get(uri: String, host: String = "fakeprivate", setup: TestApplicationRequest.() -> Unit = {}) =
        handleRequest(HttpMethod.Get, uri) { addHeader(HttpHeaders.Host, host); setup() }.response

    @Test
    fun theHostChoosesThePublicOrPrivateSite() = sitesTest {
        val public = get("/wiki/view/Home", "fakepublic").content!!
        assertContains(public, "<body class=\"public\">")
        assertContains(public, "<a href=\"/wiki/view/Home\" class=\"selected\" accesskey=\"w\">Wiki</a>")
        assertContains(public, "<a href=\"/familyalbum\" accesskey=\"f\">Family Album</a>")
        assertFalse(public.contains(">Music</a>"))
        assertFalse(public.contains("serverName"))
        assertContains(public, "id=\"searchText\"")

        // A port in the Host header still reaches the private site.
        val private = get("/wiki/view/Home", "fakeprivate:8282").content!!
        assertContains(private, "<body class=\"private\">")
        assertContains(private, "<a href=\"/music\" accesskey=\"m\">Music</a>")
        assertContains(private, "<a href=\"http://homepage.example/wiki/view/Home\">ntc</a>")
        assertContains(private, "id=\"searchText\"")
        assertContains(private, "Welcome home")
    }

    @Test
    fun eachSiteSearchesWithItsOwnLayoutThroughOneSpider() = sitesTest {
        assertContains(get("/search?q=word", "fakepublic").content!!, "<body class=\"public\">")
        val private = get("/search?q=word", "fakeprivate").content!!
        assertContains(private, "<body class=\"private\">")
        assertContains(private, "<a href=\"/music\" accesskey=\"m\">Music</a>")
        // A second Spider could not open the index's writer.
        for (host in listOf("fakepublic", "fakeprivate")) {
            // Both sites reach the spider route through the configuration's single Spider.
            assertEquals(HttpStatusCode.OK, get("/search/spider", host) { addHeader(HttpHeaders.Authorization, auth) }.status(), host)
        }
    }

    @Test
    fun everyTabAndComponentAnswersOnBothSites() = sitesTest {
        val paths = listOf("/wiki/view/Home", "/search", "/search/", "/software", "/familyalbum/familyMembers/1",
            "/map", "/map/resources/map.js", "/images/photos", "/3d", "/style/style.css", "/style/icon.png", "/resources/ntc.js")
        for (host in listOf("fakepublic", "fakeprivate", "127.0.0.1")) {
            for (path in paths) assertEquals(HttpStatusCode.OK, get(path, host).status(), "$host$path")
            // No component is mounted at "/player", so it answers Not Found.
            assertEquals(HttpStatusCode.NotFound, get("/player", host).status())
            // An unknown path still gets an HTML page whose title starts with "Not Found".
            assertContains(get("/nowhere", host).content!!, "<title>Not Found")
        }
        assertEquals(HttpStatusCode.OK, get("/music", "fakeprivate").status())
        // Music is mounted only on the private site.
        assertEquals(HttpStatusCode.NotFound, get("/music", "fakepublic").status())
    }

    @Test
    fun musicOnlyServesOnlyTheMusicTab() = sitesTest(isMusicOnly = true) {
        val music = get("/music", "fakepublic")
        assertEquals(HttpStatusCode.OK, music.status())
        assertContains(music.content!!, "<a href=\"/music\" class=\"selected\" accesskey=\"m\">Music</a>")
        assertFalse(music.content!!.contains("id=\"searchText\""))
        assertFalse(music.content!!.contains(">Wiki</a>"))
        // In music-only mode even the private host has no wiki.
        assertEquals(HttpStatusCode.NotFound, get("/wiki/view/Home").status())
        assertEquals(HttpStatusCode.OK, get("/style/style.css").status())
        File(dir, "music/song.ogg").writeText("0123456789")
        // The inclusive byte range 2 to 4 of "0123456789" is "234", served by PartialContent.
        val part = get("/music/song.ogg") { addHeader(HttpHeaders.Range, "bytes=2-4") }
        assertEquals(HttpStatusCode.PartialContent, part.status())
        assertEquals("234", part.content)
    }

    @Test
    fun editRoutesNeedAnAccountFromTheSettings() = sitesTest {
        assertEquals(HttpStatusCode.Unauthorized, get("/wiki/edit/Home").status())
        assertEquals(HttpStatusCode.Unauthorized, get("/wiki/edit/Home") {
            addHeader(HttpHeaders.Authorization, "Basic " + Base64.getEncoder().encodeToString("ann:wrong".toByteArray()))
        }.status())
        assertEquals(HttpStatusCode.OK, get("/wiki/edit/Home") { addHeader(HttpHeaders.Authorization, auth) }.status())
        // Editing the family album needs an account on the public site too.
        assertEquals(HttpStatusCode.Unauthorized, get("/familyalbum/editFamily/1", "fakepublic").status())
        assertEquals(HttpStatusCode.OK, get("/familyalbum/editFamily/1", "fakepublic") { addHeader(HttpHeaders.Authorization, auth) }.status())
    }

    @Test
    fun softwareProjectsComeFromTheSettings() = sitesTest(settings = "software.b=Tools|Beta||false\n" +
            "software.a=Games | Alpha | http://example.org/a | false\nsoftware.old=Tools|Old||true\n") {
        val page = get("/software").content!!
        // "Games" comes before "Tools" because the categories are sorted by label, not by settings
        // order.
        assertTrue(page.indexOf("<h2>Games</h2>") in 0 until page.indexOf("<h2>Tools</h2>"))
        assertContains(page, "<a href=\"/software/a\">Alpha</a>")
        assertContains(page, "<a href=\"/software/b\">Beta</a>")
        assertFalse(page.contains(">Old</a>"))
        // Deprecated projects are listed only when deprecated=1 is asked for.
        assertContains(get("/software/?deprecated=1").content!!, "<a href=\"/software/old\">Old</a>")
        // The spaces around the hosted URL are trimmed before it is linked.
        assertContains(get("/software/a").content!!, "href=\"http://example.org/a\"")
    }

    @Test
    fun outsideDevelopmentWithoutASettingsFileNobodyCanEdit() {
        createDatabases(dir)
        withTestApplication({ sites(dir, false, false) }) {
            assertContains(get("/software", "homepage.example").content!!, "<body class=\"public\">")
            // Outside development, "fakepublic" is just another host, so it gets the private site.
            assertContains(get("/software", "fakepublic").content!!, "<body class=\"private\">")
            // With no settings file there are no accounts, so even these credentials are refused.
            assertEquals(HttpStatusCode.Unauthorized, get("/wiki/edit/Home") { addHeader(HttpHeaders.Authorization, auth) }.status())
        }
    }

    @Test
    fun createDatabasesFillsAnEmptyFolderAndKeepsAFullOne() {
        createDatabases(dir)
        val made = listOf("familyalbum.db", "player.db", "searchIndex", "wiki", "images/photos", "3d", "music", "familyalbum")
        made.forEach { assertTrue(File(dir, it).exists(), it) }
        File(dir, "player.db").appendText("kept")
        // The second call sees player.db and leaves the appended text in place.
        createDatabases(dir)
        assertTrue(File(dir, "player.db").readText().endsWith("kept"))
    }

    @Test
    fun compactLeavesOutThePrettyPrinting() = sitesTest {
        // Pretty printing indents nested elements by two spaces.
        assertContains(get("/wiki/view/Home").content!!, "\n  <")
        setPrettyPrint(false)
        try {
            val page = get("/wiki/view/Home").content!!
            assertContains(page, "Welcome home")
            assertFalse(page.contains("\n  <"))
        } finally {
            // The setting is global, so it is restored here even when an assertion fails.
            setPrettyPrint(true)
        }
    }

    @Test
    fun gardenScheduleAndItsEditScheduleSave() = sitesTest {
        File(dir, "wiki/garden").mkdirs()
        File(dir, "wiki/garden/Schedule.wiki").writeText("{{schedule\nCarrots | o i . h | thin out\n}}\n")
        val schedule = get("/wiki/view/garden/Schedule", "fakepublic").content!!
        assertContains(schedule, "<a href=\"/wiki/view/garden/Garden\" class=\"selected\" accesskey=\"g\">Garden</a>")
        assertContains(schedule, "<table class=\"schedule\">")
        assertContains(schedule, "<td class=\"scheduleCell sowOutdoors\" title=\"Sow Outdoors\">")
        assertContains(schedule, "<td colspan=\"4\">thin out</td>")
        assertFalse(schedule.contains("id=\"navigation\""))

        File(dir, "wiki/garden/Plan.wiki").writeText("{{editSchedule(schedule=\"Schedule\")\n}}\n")
        assertContains(get("/wiki/view/garden/Plan").content!!, "action=\"/wiki/edit/garden/Plan\"")

        // The source as saveSchedule writes it, then saved through the edit form.
        val source = "{{editSchedule(schedule=\"garden:Schedule\")\nCarrots              | Y . . N\n\n}}\n"
        val parts = listOf("source" to source, "save" to "Save Schedule").map {
            PartData.FormItem(it.second, {}, headersOf(HttpHeaders.ContentDisposition, "form-data; name=\"${it.first}\""))
        }
        val saved = handleRequest(HttpMethod.Post, "/wiki/edit/garden/Plan") {
            addHeader(HttpHeaders.Host, "fakeprivate")
            addHeader(HttpHeaders.Authorization, auth)
            addHeader(HttpHeaders.ContentType, ContentType.MultiPart.FormData.withParameter("boundary", "xyz").toString())
            // The parts are sent as multipart form data separated by the "xyz" boundary.
            setBody("xyz", parts)
        }.response
        // A successful save redirects rather than answering with a page.
        assertEquals(HttpStatusCode.Found, saved.status())
        assertEquals(source, File(dir, "wiki/garden/Plan.wiki").readText())
        // The saved rows reach the page's script as an escaped string literal, with "\n" for each
        // new line.
        assertContains(get("/wiki/view/garden/Plan").content!!, "updateTables( \"\\nCarrots              | Y . . N\\n")
    }

    @Test
    fun theMapPageLoadsItsTypeAndSearches() = sitesTest {
        val google = get("/map").content!!
        assertContains(google, "onload=\"googleMap_load(); \"")
        assertContains(google, "maps/api/js?key=gKey")
        assertContains(google, ">MapBox Street View<")

        // With type=5 and s set, the page loads MapBox with its key and searches for s.
        val mapBox = get("/map?type=5&s=Kew%20Gardens").content!!
        assertContains(mapBox, "onload=\"mapBox_load(&quot;mbKey&quot;); map.search( &quot;Kew Gardens&quot; );\"")
        assertContains(mapBox, "mapbox-gl.js")
        assertFalse(mapBox.contains(">MapBox Satellite View<"))
        assertContains(mapBox, ">Google View<")
    }

    @Test
    fun createServerIndexesAChangedPageAtTheSpidersOrigin() {
        // Binding to port 0 picks a free port, which is released when the socket closes and then
        // handed to the server.
        val port = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        createDatabases(dir)
        // The origin is a page URL; sites reduces it to its scheme, host and port.
        File(dir, SETTINGS_FILE).writeText("account.ann=secret\nspider.origins=http://127.0.0.1:$port/wiki/view/Home\n")
        val server = createServer(port, dir, true, false).start(wait = false)
        try {
            fun request(method: String, path: String, body: String? = null): Pair<Int, String> {
                val connection = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
                // Redirects are not followed, so the save's 302 can be seen.
                connection.instanceFollowRedirects = false
                connection.requestMethod = method
                connection.setRequestProperty("Authorization", auth)
                body?.let {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=xyz")
                    connection.outputStream.write(it.toByteArray())
                }
                // For status 400 and above the body comes from the error stream.
                return connection.responseCode to ((if (connection.responseCode < 400) connection.inputStream else connection.errorStream)?.reader()?.readText() ?: "")
            }
            val form = "--xyz\r\nContent-Disposition: form-data; name=\"source\"\r\n\r\nGooseberries grow here\r\n" +
                    "--xyz\r\nContent-Disposition: form-data; name=\"save\"\r\n\r\nSave\r\n--xyz--\r\n"
            assertEquals(302, request("POST", "/wiki/edit/garden/Fruit", form).first)
            // Polls every 200 ms, for up to 20 seconds, until the results list the page at its
            // full origin URL.
            val deadline = System.currentTimeMillis() + 20000
            var results = ""
            while (!results.contains("http://127.0.0.1:$port/wiki/view/garden/Fruit") && System.currentTimeMillis() < deadline) {
                Thread.sleep(200)
                results = request("GET", "/search?q=gooseberries").second
            }
            assertTrue(results.contains("http://127.0.0.1:$port/wiki/view/garden/Fruit"), results)
            assertContains(request("GET", "/search?q=gooseberries&category=garden").second, "/wiki/view/garden/Fruit")
            // The garden page is not in the Wiki category, because that pattern does not allow a
            // second path segment.
            assertFalse(request("GET", "/search?q=gooseberries&category=wiki").second.contains("/wiki/view/garden/Fruit"))
            // A page's (i) link, asked by another host name, finds the page under the origin.
            val info = URL("http://localhost:$port/search/info?url=/wiki/view/garden/Fruit").openConnection() as HttpURLConnection
            info.setRequestProperty("Authorization", auth)
            assertEquals(200, info.responseCode)
            assertContains(info.inputStream.reader().readText(), "Search Info : ")
        } finally {
            // Stops the server with a 100 ms grace period and a 1 second timeout.
            server.stop(100, 1000)
        }
    }
}
