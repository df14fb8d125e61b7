/*
 * Exercises the Files component against a temporary folder. Each test writes files under a photos
 * directory, mounts Files at /images through siteTest, and checks the HTML listings, the served
 * contents, redirects and status codes. files() builds the configuration, where rawText chooses
 * between sending text files unchanged and wrapping them in an escaped pre element.
 */
package uk.co.ixrerix.brentwood.files

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.brentwood.layout.ExampleLayout
import uk.co.ixrerix.brentwood.request
import uk.co.ixrerix.brentwood.siteTest

class FilesTest {

    /**
     * JUnit creates a fresh folder for each test and sets this field before the test runs.
     */
    @TempDir
    lateinit var dir: File

    private fun files(rawText: Boolean = true) =
        Files(ExampleLayout(), FilesConfig("/images", File(dir, "photos"), "Photos", "/", rawText))

    /**
     * Creates any missing parent folders first, so a nested path such as photos/docs/read.md can
     * be written in one call.
     */
    private fun write(path: String, text: String) = File(dir, path).apply { parentFile.mkdirs(); writeText(text) }

    @Test
    fun browsesAFolder() {
        File(dir, "photos/2023 Summer").mkdirs()
        write("photos/notes.txt", "hello")
        write("photos/.hidden", "not listed")
        // Writes 1500 zero bytes, so the listing shows 1.5 in one cell and the unit kB in the
        // next.
        File(dir, "photos/beach.jpg").writeBytes(ByteArray(1500))
        siteTest(files()) {
            val page = request("/images").content!!
            assertTrue(page.contains("<a href=\"/\">Photos</a>"))
            assertTrue(page.contains("<a href=\"/images/2023%20Summer\"><img alt=\"folder\" src=\"/images/resources/folder.png\">"))
            assertTrue(page.contains("src=\"/images/resources/image.png\"> beach.jpg"))
            assertTrue(page.contains("src=\"/images/resources/text.png\"> notes.txt"))
            assertTrue(page.contains("<td class=\"right\">1.5</td>") && page.contains("<td>kB</td>"))
            // Dot-files are left out of the listing.
            assertFalse(page.contains(".hidden"))

            val sub = request("/images/2023%20Summer").content!!
            // The new subfolder has no entries, and its page links back up to the /images root.
            assertTrue(sub.contains("<p>Empty</p>"))
            assertTrue(sub.contains("href=\"/images/\""))
            assertEquals(HttpStatusCode.OK, request("/images/resources/folder.png").status())
        }
    }

    @Test
    fun servesEachKindOfFile() {
        write("photos/notes.txt", "a < b")
        write("photos/docs/read.md", "# Title\n\nSome *text*")
        write("photos/site/index.html", "<p>home</p>")
        siteTest(files()) {
            assertEquals("a < b", request("/images/notes.txt").content)
            val markdown = request("/images/docs/read.md").content!!
            assertTrue(markdown.contains("<h1>Title</h1>") && markdown.contains("<em>text</em>"))
            assertTrue(markdown.contains("<a href=\"/images/docs\">docs</a> / read.md"))
            assertTrue(markdown.contains("<title>/images/docs/read.md/</title>"), markdown)
            // A folder holding index.html is answered with a 302 redirect to that file instead of
            // a listing.
            val site = request("/images/site")
            assertEquals(HttpStatusCode.Found, site.status())
            assertEquals("/images/site/index.html", site.headers[HttpHeaders.Location])
            assertEquals("<p>home</p>", request("/images/site/index.html").content)
        }
        // With rawText off, the same text file comes back inside a pre element with the "<"
        // escaped.
        siteTest(files(rawText = false)) {
            assertTrue(request("/images/notes.txt").content!!.contains("<pre>a &lt; b</pre>"))
        }
    }

    @Test
    fun staysInsideItsFolder() {
        write("secret.txt", "outside")
        write("photos/.hidden", "hidden")
        write("photos/.private/inner/notes.txt", "in a hidden folder")
        File(dir, "photos/inner").mkdirs()
        siteTest(files()) {
            // Parent-directory steps, whether raw or percent-encoded, hidden files, files in
            // hidden folders and a missing file must each give 404, so that nothing outside photos
            // can be reached.
            for (path in listOf("/images/../secret.txt", "/images/inner/../../secret.txt", "/images/%2e%2e/secret.txt",
                    "/images/.hidden", "/images/.private/inner/notes.txt", "/images/missing.txt")) {
                assertEquals(HttpStatusCode.NotFound, request(path).status(), path)
            }
        }
    }
}
