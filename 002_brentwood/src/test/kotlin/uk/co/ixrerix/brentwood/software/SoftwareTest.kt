/*
 * Drives the software pages through siteTest against a project tree written into the JUnit
 * temporary folder. software() first writes every project file and only then builds the Software
 * component over two categories, so each test gets a fresh tree. The tests then request the
 * listing with and without deprecated projects, a project page, and the files, api and download
 * folders beneath it. They check the returned HTML, headers and statuses.
 */
package uk.co.ixrerix.brentwood.software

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

class SoftwareTest {

    @TempDir
    lateinit var dir: File

    /**
     * Creates any missing parent folders before writing, so a nested path such as
     * tool/api/2.0/index.html needs one call; returns the File.
     */
    private fun write(path: String, text: String) = File(dir, path).apply { parentFile.mkdirs(); writeText(text) }

    private fun software(): Software {
        // Each project folder holds a same-named source subfolder with the README, plus folders
        // for api versions and downloads. The README opens with an underlined title, then a
        // two-line first paragraph that the listing shows as the summary. More text and a Usage
        // heading follow, which only the project page shows.
        write("tool/tool/README.md", "Tool\n====\n\nA *handy* tool.\nStill the summary.\n\nMore details.\n\n# Usage\n\nRun it.")
        write("tool/tool/Main.kt", "fun main() = println(\"<hi>\")")
        write("tool/api/1.0/index.html", "old api")
        write("tool/api/2.0/index.html", "new api")
        write("tool/download/tool.zip", "zip")
        write("old/old/README.md", "# Old Thing\n\nNot used now.")
        val tool = SoftwareProject("tool", "Tool", File(dir, "tool"), "https://github.com/someone/tool")
        // Marked deprecated and placed in both categories; Archive holds nothing else, so hiding
        // deprecated projects hides that whole category.
        val old = SoftwareProject("old", "Old Thing", File(dir, "old"), "https://gitlab.com/someone/old", deprecated = true)
        return Software(ExampleLayout(), config = SoftwareConfiguration(listOf(
            SoftwareCategory("Utilities", listOf(tool, old)),
            SoftwareCategory("Archive", listOf(old))
        )))
    }

    @Test
    fun listsProjectsByCategory() = siteTest(software()) {
        val home = request("/software").content!!
        assertTrue(home.contains("<h2>Utilities</h2>"))
        assertTrue(home.contains("<p>A <em>handy</em> tool.\nStill the summary.</p>"))
        assertFalse(home.contains("More details"))
        // Without the parameter, the deprecated project and the category holding only it are both
        // left out.
        assertFalse(home.contains("Old Thing") || home.contains("Archive"))
        assertTrue(home.contains("<a href=\"/software/?deprecated=1\">Show All</a>"))

        val all = request("/software?deprecated=1").content!!
        assertTrue(all.contains("<h2>Archive</h2>") && all.contains("Not used now."))
        assertTrue(all.contains("<a href=\"/software/\">Hide Old Projects</a>"))
        // The repository link is labelled with its host's name.
        assertTrue(all.contains("<a href=\"https://gitlab.com/someone/old\">gitlab</a>"))
    }

    @Test
    fun showsAProjectAndItsFolders() = siteTest(software()) {
        val page = request("/software/tool").content!!
        // The base element resolves relative links in the README against the project's files
        // folder.
        assertTrue(page.contains("<base href=\"/software/tool/files/\">"))
        // The README's title heading is not rendered, while its later Usage heading is.
        assertTrue(page.contains("<div class=\"markdown\"><p>A <em>handy</em> tool.\nStill the summary.</p><p>More details.</p><h1>Usage</h1>"))
        for (tool in listOf("/software/tool/files/\">files", "https://github.com/someone/tool\">github",
                "/software/tool/api/2.0\">api", "/software/tool/download/\">download")) {
            assertTrue(page.contains("<span class=\"tool\"><a href=\"$tool</a></span>"), tool)
        }

        val files = request("/software/tool/files/").content!!
        assertTrue(files.contains("<a href=\"/software/tool\">Tool</a>"))
        assertTrue(files.contains("src=\"/software/resources/markdown.png\"> README.md"))
        assertEquals(HttpStatusCode.OK, request("/software/resources/markdown.png").status())
        // Source files are shown in a pre element, with their HTML characters escaped.
        assertTrue(request("/software/tool/files/Main.kt").content!!.contains("<pre>fun main() = println(&quot;&lt;hi&gt;&quot;)</pre>"))
        assertEquals("/software/tool/api/2.0/index.html", request("/software/tool/api/2.0").headers[HttpHeaders.Location])
        assertEquals("zip", request("/software/tool/download/tool.zip").content)
        // The old project has no api folder, so its api path is not found.
        assertEquals(HttpStatusCode.NotFound, request("/software/old/api/").status())
    }
}
