/*
 * Runs the wiki's HTTP routes in a Ktor test application over a FileStorage in the temporary
 * folder. Each test calls wikiTest, which builds a fresh engine with default and game namespaces,
 * basic authentication, and a listener that records changed page URLs in a queue. The test body
 * then saves pages straight into storage and sends GET, form or multipart requests. It checks
 * statuses, headers, HTML and stored content. Saves and renames are also checked through that
 * queue, which nextChange reads with a timeout.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.application.install
import io.ktor.auth.Authentication
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.basic
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.Headers
import io.ktor.http.content.PartData
import io.ktor.http.formUrlEncode
import io.ktor.http.headersOf
import io.ktor.routing.route
import io.ktor.routing.routing
import io.ktor.server.testing.TestApplicationCall
import io.ktor.server.testing.TestApplicationEngine
import io.ktor.server.testing.handleRequest
import io.ktor.server.testing.setBody
import io.ktor.server.testing.withTestApplication
import io.ktor.utils.io.streams.asInput
import java.io.File
import java.net.URL
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.apache.lucene.document.Document
import org.apache.lucene.document.Field
import org.apache.lucene.document.StringField
import org.apache.lucene.index.IndexWriter
import org.apache.lucene.index.IndexWriterConfig
import org.apache.lucene.store.ByteBuffersDirectory
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.brentwood.PageListener
import uk.co.ixrerix.brentwood.layout.ExampleLayout
import uk.co.ixrerix.brentwood.layout.layout
import uk.co.ixrerix.brentwood.search.Search
import uk.co.ixrerix.brentwood.search.SearchConfiguration

class WikiRoutesTest {

    @TempDir
    lateinit var dir: File

    /**
     * Filled by the page listener with each changed page's URL. It lives outside wikiTest so the
     * test body can read it after its requests.
     */
    private val changed = LinkedBlockingQueue<String>()

    /**
     * Set by wikiTest before the test body runs. page() depends on it, so page and any storage
     * call through default belong inside a wikiTest block.
     */
    private lateinit var default: Namespace

    private fun page(title: String, namespace: Namespace = default) = PageName(namespace, title)

    /**
     * Mounts the wiki at /wiki as the site does, over a FileStorage in [dir].
     */
    private fun wikiTest(authenticate: List<String>? = null, search: Search? = null, test: TestApplicationEngine.() -> Unit) {
        val layout = ExampleLayout()
        val storage = FileStorage(dir)
        default = Namespace("default", storage)
        // The base URL is the test host, so absolute view URLs match the links indexed in the
        // back-link test.
        val engine = WikiEngine(default, DefaultURLFactory("/wiki", "http://localhost"), layout)
        // The game namespace shares the default namespace's storage.
        engine.addNamespace(Namespace("game", storage))
        val listener = object : PageListener {
            override fun pageChanged(url: String) { changed.add(url) }
        }
        // authenticate lists the users allowed to edit; the tests leave it null except the guarded
        // one, and their unauthenticated edits succeed. search stays null unless a test supplies
        // an index.
        val wiki = Wiki(layout, "/wiki", engine, listener, search, authenticate)
        withTestApplication({
            install(Authentication) {
                // Any user name paired with the password pw is accepted under the auth-basic
                // provider.
                basic("auth-basic") { validate { if (it.password == "pw") UserIdPrincipal(it.name) else null } }
            }
            routing {
                layout(layout)
                route("/wiki") { wiki.route(this) }
            }
        }, test)
    }

    private fun TestApplicationEngine.get(uri: String) = handleRequest(HttpMethod.Get, uri).response

    /**
     * Sends the pairs as a URL-encoded form body.
     */
    private fun TestApplicationEngine.postForm(uri: String, vararg fields: Pair<String, String>) = handleRequest(HttpMethod.Post, uri) {
        addHeader(HttpHeaders.ContentType, ContentType.Application.FormUrlEncoded.toString())
        setBody(fields.toList().formUrlEncode())
    }.response

    private fun TestApplicationEngine.postEdit(uri: String, vararg fields: Pair<String, String>, file: ByteArray? = null): TestApplicationCall {
        // Each field becomes a multipart form item. A file, when given, is sent as the media part,
        // with an empty filename when its bytes are empty, so the route sees an empty upload.
        val parts = fields.map { PartData.FormItem(it.second, {}, headersOf(HttpHeaders.ContentDisposition, "form-data; name=\"${it.first}\"")) } +
                listOfNotNull(file?.let {
                    PartData.FileItem({ it.inputStream().asInput() }, {}, Headers.build {
                        append(HttpHeaders.ContentDisposition, "form-data; name=\"media\"; filename=\"${if (it.isEmpty()) "" else "upload.png"}\"")
                    })
                })
        return handleRequest(HttpMethod.Post, uri) {
            // The boundary named in the content type must match the one passed to setBody for the
            // parts to be read.
            addHeader(HttpHeaders.ContentType, ContentType.MultiPart.FormData.withParameter("boundary", "xyz").toString())
            setBody("xyz", parts)
        }
    }

    /**
     * Waits up to five seconds for the next change. On a timeout it returns null, which fails the
     * following assertion rather than blocking.
     */
    private fun nextChange() = changed.poll(5, TimeUnit.SECONDS)

    @Test
    fun viewShowsThePageItsNavigationAndA404ForMissingPages() = wikiTest {
        default.storage.save(page("Home"), "Hello wiki")
        default.storage.save(page("navigation"), "Site links")

        val home = get("/wiki/view/Home")
        assertEquals(HttpStatusCode.OK, home.status())
        assertTrue(home.content!!.contains("Hello wiki"))
        assertTrue(home.content!!.contains("Site links"))
        // The view links to the page's info view.
        assertTrue(home.content!!.contains("href=\"/wiki/info/Home\""))

        // The game namespace has no navigation page of its own, so the default one is shown.
        val missing = get("/wiki/view/game/Chess")
        assertEquals(HttpStatusCode.NotFound, missing.status())
        // The 404 for a missing page still offers a link to create it through the edit form.
        assertTrue(missing.content!!.contains("href=\"/wiki/edit/game/Chess\""))
        assertTrue(missing.content!!.contains("Site links"))

        // An unknown namespace is also not found.
        assertEquals(HttpStatusCode.NotFound, get("/wiki/view/nowhere/Chess").status())
    }

    @Test
    fun viewShowsTheErrorPositionAndFullWidthPagesHaveNoNavigation() = wikiTest {
        default.storage.save(page("navigation"), "Site links")
        default.storage.save(page("Broken"), "fine\nstill $UNTERMINATED")
        default.storage.save(page("Wide"), "$FULL_WIDTH\nwide text")

        val broken = get("/wiki/view/Broken").content!!
        assertTrue(broken.contains("Error at line 2, 7"), broken)

        val wide = get("/wiki/view/Wide").content!!
        assertTrue(wide.contains("wide text"))
        // The full-width marker drops the navigation page.
        assertFalse(wide.contains("Site links"))
    }

    @Test
    fun backLinksListTheVisibleWikiPagesLinkingHere() {
        // Builds an in-memory Lucene index in which each document pairs a page URL with one link
        // from that page, both stored as untokenized fields.
        val index = ByteBuffersDirectory()
        IndexWriter(index, IndexWriterConfig()).use { writer ->
            fun link(from: String, to: String) = writer.addDocument(Document().apply {
                add(StringField("url", from, Field.Store.YES))
                add(StringField("link", "http://localhost/wiki/view/$to", Field.Store.YES))
            })
            // Home is linked from a game page and from a dot-prefixed page; Lonely is linked only
            // from the dot-prefixed page and from another host.
            link("http://localhost/wiki/view/game/Chess", "Home")
            link("http://localhost/wiki/view/.Secret", "Home")
            link("http://localhost/wiki/view/.Secret", "Lonely")
            link("http://elsewhere/wiki/view/Home", "Lonely")
        }
        wikiTest(search = Search(ExampleLayout(), "/search", SearchConfiguration(index, listOf(URL("http://localhost/"))))) {
            default.storage.save(page("Home"), "Hello")
            default.storage.save(page("Lonely"), "Hello")

            val home = get("/wiki/view/Home").content!!
            assertTrue(home.contains("Referenced by"))
            assertTrue(home.contains("href=\"/wiki/view/game/Chess\""))
            // The link from the dot-prefixed page is left out, so only visible pages are listed.
            assertFalse(home.contains("Secret"))
            // Lonely's only links come from the hidden page and from another host, so its info
            // page shows no back-link section.
            assertFalse(get("/wiki/info/Lonely").content!!.contains("Referenced by"))
        }
    }

    @Test
    fun mediaPagesShowTheirImageAndServeTheMedia() = wikiTest {
        val sun = page("Sun.png")
        default.storage.save(sun, "A sunset")
        // Saved text alone gives no media: the media URL answers 404 and the view has no image.
        assertEquals(HttpStatusCode.NotFound, get("/wiki/media/Sun.png").status())
        assertFalse(get("/wiki/view/Sun.png").content!!.contains("<img"))

        default.storage.saveMedia(sun, byteArrayOf(1, 2, 3).inputStream())
        assertTrue(get("/wiki/view/Sun.png").content!!.contains("src=\"/wiki/media/Sun.png\""))
        assertEquals(listOf<Byte>(1, 2, 3), get("/wiki/media/Sun.png").byteContent!!.toList())
    }

    @Test
    fun slidesSplitAtRulesAndHeadings() = wikiTest {
        // The rule ends the first slide and the heading starts the third, giving three slides.
        default.storage.save(page("Talk"), "First words\n$RULE\nSecond words\n== Third ==\nLast words")
        default.storage.save(page("Empty"), "")

        val second = get("/wiki/slides/Talk?slide=2").content!!
        assertTrue(second.contains("Second words") && !second.contains("First words"))
        // The second slide links on to the third.
        assertTrue(second.contains("slide=3"))

        // Past the end shows the last slide, whose heading becomes the page heading.
        val last = get("/wiki/slides/Talk?slide=9").content!!
        // slide=9 is past the three slides, so the third slide is shown with Third as its h1.
        assertTrue(Regex("<h1>\\s*Third\\s*</h1>").containsMatchIn(last), last)
        assertTrue(last.contains("Last words"))

        // An empty page still renders as slides, while a missing page is not found.
        assertEquals(HttpStatusCode.OK, get("/wiki/slides/Empty").status())
        assertEquals(HttpStatusCode.NotFound, get("/wiki/slides/Nothing").status())
    }

    @Test
    fun infoListsVersionsAndRawServesEachByExtension() = wikiTest {
        default.storage.save(page("Notes"), "old text")
        // The two saves leave one older version, numbered 1, and the current text, which has no
        // number, so no version=2 link appears.
        default.storage.save(page("Notes"), "new text")
        default.storage.save(page("site.css"), "body {}")

        val info = get("/wiki/info/Notes").content!!
        assertTrue(info.contains("current"))
        assertTrue(info.contains("href=\"/wiki/view/Notes?version=1\""))
        assertTrue(info.contains("href=\"/wiki/raw/Notes?version=1\""))
        assertFalse(info.contains("version=2"))

        val old = get("/wiki/raw/Notes?version=1")
        assertEquals("old text", old.content)
        // A page with no extension is served as plain text, and the .css page as CSS.
        assertEquals(ContentType.Text.Plain, ContentType.parse(old.headers[HttpHeaders.ContentType]!!).withoutParameters())
        assertEquals("new text", get("/wiki/raw/Notes").content)
        val css = get("/wiki/raw/site.css")
        assertEquals(ContentType.Text.CSS, ContentType.parse(css.headers[HttpHeaders.ContentType]!!).withoutParameters())
        assertEquals(HttpStatusCode.NotFound, get("/wiki/raw/Nothing").status())
    }

    @Test
    fun editFormPutsTheCaretAtTheGivenPlaceAndLoadsItsScript() = wikiTest {
        default.storage.save(page("Home"), "ab\r\ncd")
        val form = get("/wiki/edit/Home?line=1&column=1").content!!
        assertTrue(form.contains("ab\r\ncd") || form.contains("ab\ncd"))
        assertTrue(form.contains("/wiki/resources/editWiki.js"))
        assertTrue(Regex("positionCaret\\(document.getElementById\\(\\s*\"editTextArea\"\\s*\\),\\s*4\\s*\\)").containsMatchIn(form), form)
        assertEquals(HttpStatusCode.OK, get("/wiki/resources/editWiki.js").status())
        val firstLine = get("/wiki/edit/Home?line=0&column=1").content!!
        assertTrue(Regex("positionCaret\\(document.getElementById\\(\\s*\"editTextArea\"\\s*\\),\\s*1\\s*\\)").containsMatchIn(firstLine), firstLine)
    }

    @Test
    fun editPreviewsSavesCancelsAndRefusesSyntaxErrors() = wikiTest {
        val home = page("Home")
        // A preview renders the draft in the page but stores nothing.
        val preview = postEdit("/wiki/edit/Home", "source" to "Draft words", "preview" to "Preview").response
        assertTrue(preview.content!!.contains("previewWikiNarrow"))
        assertTrue(preview.content!!.contains("Draft words"))
        assertFalse(home.exists())

        // A section edit sends its line and column back; the error still wins.
        val refused = postEdit("/wiki/edit/Home", "source" to "ok\n$UNTERMINATED", "save" to "Save", "line" to "0", "column" to "0").response
        assertEquals(HttpStatusCode.OK, refused.status())
        // The refused save answers 200 with a non-empty error element and a caret call, and
        // nothing is stored.
        assertTrue(Regex("class=\"error\">\\s*[^<\\s]").containsMatchIn(refused.content!!), refused.content)
        assertTrue(refused.content!!.contains("positionCaret("))
        assertFalse(home.exists())

        // Cancel wins over save when both are sent; it redirects without storing.
        val cancelled = postEdit("/wiki/edit/Home", "source" to "Cancelled", "save" to "Save", "cancel" to "Cancel").response
        assertEquals(HttpStatusCode.Found, cancelled.status())
        assertFalse(home.exists())

        val saved = postEdit("/wiki/edit/Home", "source" to "Saved\r\nwords", "save" to "Save").response
        assertEquals(HttpStatusCode.Found, saved.status())
        assertEquals("/wiki/view/Home", saved.headers[HttpHeaders.Location])
        // The source is stored with its CRLF line break exactly as sent.
        assertEquals("Saved\r\nwords", home.load())
        // The listener gets the page's relative view URL once the save is done.
        assertEquals("/wiki/view/Home", nextChange())
    }

    @Test
    fun editUploadsTheMediaOfAMediaPageAndAnEmptyFileKeepsIt() = wikiTest {
        val sun = page("Sun.png")
        // Saving a media page with a file stores the uploaded bytes as its media.
        postEdit("/wiki/edit/Sun.png", "source" to "A sunset", "save" to "Save", file = byteArrayOf(7, 8))
        assertEquals(listOf<Byte>(7, 8), sun.mediaFile().readBytes().toList())

        // An empty upload updates the text but leaves the earlier media bytes in place.
        postEdit("/wiki/edit/Sun.png", "source" to "A red sunset", "save" to "Save", file = ByteArray(0))
        assertEquals("A red sunset", sun.load())
        assertEquals(listOf<Byte>(7, 8), sun.mediaFile().readBytes().toList())
        // The edit form of a media page offers a file input.
        assertTrue(get("/wiki/edit/Sun.png").content!!.contains("type=\"file\""))
    }

    @Test
    fun deleteAsksThenDeletesThePageWithItsMediaAndVersions() = wikiTest {
        val sun = page("Sun.png")
        default.storage.save(sun, "one")
        default.storage.save(sun, "two")
        default.storage.saveMedia(sun, byteArrayOf(1).inputStream())
        // A GET only asks for confirmation, and a missing page is not found.
        assertTrue(get("/wiki/delete/Sun.png").content!!.contains("Are you sure"))
        assertEquals(HttpStatusCode.NotFound, get("/wiki/delete/Nothing").status())

        // Cancelling redirects and keeps the page.
        assertEquals(HttpStatusCode.Found, postForm("/wiki/delete/Sun.png", "cancel" to "Cancel").status())
        assertTrue(sun.exists())

        assertTrue(postForm("/wiki/delete/Sun.png", "delete" to "Delete").content!!.contains("Deleted"))
        // Deleting removes the text, the media and the stored versions.
        assertFalse(sun.exists() || sun.mediaExists())
        assertEquals(emptyList(), sun.versions())
    }

    @Test
    fun renameMovesThePageWithinItsNamespace() = wikiTest {
        // The test saves through its own game Namespace over the shared storage. The route then
        // finds that page through the game namespace registered with the engine.
        val game = Namespace("game", default.storage)
        val old = page("Chess.png", game)
        default.storage.save(old, "one")
        default.storage.save(old, "two")
        default.storage.saveMedia(old, byteArrayOf(1).inputStream())
        // The rename form is prefilled with the current title.
        assertTrue(get("/wiki/rename/game/Chess.png").content!!.contains("value=\"Chess.png\""))

        val renamed = postForm("/wiki/rename/game/Chess.png", "newName" to "Board.png", "rename" to "Rename")
        assertEquals("/wiki/view/game/Board.png", renamed.headers[HttpHeaders.Location])
        val new = page("Board.png", game)
        assertEquals("two", new.load())
        // Version 1 and the current text, whose version is null, both move with the page, and so
        // does its media.
        assertEquals(listOf(1, null), new.versions().map { it.version })
        assertTrue(new.mediaExists() && !old.exists() && !old.mediaExists())
        // The listener reports the view URL of the new name.
        assertEquals("/wiki/view/game/Board.png", nextChange())

        // A post without a new name redirects back to the page's rename form.
        assertEquals("/wiki/rename/game/Board.png", postForm("/wiki/rename/game/Board.png").headers[HttpHeaders.Location])
    }

    @Test
    fun editingNeedsALoginWhenTheWikiIsGuarded() = wikiTest(listOf("ann")) {
        default.storage.save(page("Home"), "Hello")
        fun edit(user: String?) = handleRequest(HttpMethod.Get, "/wiki/edit/Home") {
            user?.let { addHeader(HttpHeaders.Authorization, "Basic " + Base64.getEncoder().encodeToString("$it:pw".toByteArray())) }
        }.response.status()

        // Without credentials, editing is refused with 401. The listed user with the right
        // password gets the form, and viewing needs no login.
        assertEquals(HttpStatusCode.Unauthorized, edit(null))
        assertEquals(HttpStatusCode.OK, edit("ann"))
        assertEquals(HttpStatusCode.OK, get("/wiki/view/Home").status())
    }

    /**
     * Shared by the tests above so that each markup form is written only once.
     */
    companion object {
        // Markup, as the README's table gives it.
        const val UNTERMINATED = "'''bold"
        const val FULL_WIDTH = "{{fullWidth}}"
        const val RULE = "----"
    }
}
