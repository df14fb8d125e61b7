/*
 * Checks how wiki markup becomes HTML, using the engine, page, html, error and render members
 * inherited from ParserTestBase. Most tests compare the whole rendered string, so any change to
 * the outer div or paragraph wrapping breaks every one of them. The index tests only look for
 * fragments instead. Whether a page was first saved into engine.defaultNamespace.storage decides
 * if a link to it is plain or marked missing.
 */
package uk.co.ixrerix.brentwood.wiki

import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import uk.co.ixrerix.brentwood.util.REGEX_PAGE_NAME
import uk.co.ixrerix.brentwood.wiki.syntax.ParameterException
import uk.co.ixrerix.brentwood.wiki.syntax.parseParameters

class WikiSyntaxTest : ParserTestBase() {

    @Test
    fun inlineSyntaxes() {
        assertEquals("<div><p><span class=\"underscore\">u</span><del>s</del><span class=\"keyword\">k</span>a<br>b</p></div>",
                html("<u>u</u><s>s</s>``k``a<br>b"))
    }

    @Test
    fun commentsNoWikiAndPreKeepTheirTextFromOtherSyntax() {
        // The comment goes as a whole, with its bold markup, blank line and list item, and leaves
        // the two spaces that surrounded it.
        assertEquals("<div><p>a  b</p></div>", html("a <!-- '''x\n\n* y --> b"))
        assertEquals("<div><p>x '''not bold''' &lt;u&gt;</p></div>", html("x <nowiki>'''not bold''' <u></nowiki>"))
        assertEquals("<div><pre>\n* a\n\n'''b</pre></div>", html("<pre>\n* a\n\n'''b</pre>"))
    }

    @Test
    fun linksToPagesProtocolsAndURLs() {
        engine.defaultNamespace.storage.save(page("Home"), "x")
        engine.protocolHandlers["photo"] = IDProtocol("/album/photo", "/album")
        // Home was saved above, so its link has no class, while New Page was not and gets class
        // missing. A link label is still parsed as markup, and photo:12 goes through the
        // IDProtocol registered for photo.
        assertEquals("<div><p><a href=\"/wiki/view/Home\">Home</a> <a href=\"/wiki/view/New%20Page\" class=\"missing\">the <b>new</b> one</a> " +
                "<a href=\"/album/photo/12\">photo:12</a> <a href=\"https://example.org/a\">site</a></p></div>",
                html("[[Home]] [[New Page|the '''new''' one]] [[photo:12]] [[https://example.org/a|site]]"))
    }

    @Test
    fun imageWithCaptionAndClass() {
        assertEquals("<div><div class=\"right\"><a href=\"/wiki/view/Sun.png\"><figure><img alt=\"default:Sun.png\" src=\"/wiki/media/Sun.png\"><figcaption>The <i>sun</i></figcaption></figure></a></div></div>",
                html("{{image(page=\"Sun.png\", class=\"right\")The ''sun''}}"))
        // error returns the thrown exception, so only its message is checked here.
        assertEquals("Expected parameter : page", error("{{image(class=\"x\")}}").message)
        assertEquals("Invalid value for parameter class : <b>", error("{{image(page=\"A.png\", class=\"<b>\")}}").message)
    }

    @Test
    fun indexesListTheNamespacesPages() {
        // .hidden is saved like the others but must not show in the index, and Sun.png is what the
        // image index must show.
        for (title in listOf("Banana", "Apple", ".hidden", "Sun.png")) {
            engine.defaultNamespace.storage.save(page(title), "x")
        }
        val index = html("{{index}}")
        assertTrue(index.contains("<h2 id=\"groupBy_A\">A</h2><ul class=\"index\"><li><a href=\"/wiki/view/Apple\">Apple</a></li></ul>"), index)
        assertTrue(index.contains("<a href=\"/wiki/view/Banana\">Banana</a>") && !index.contains("hidden"), index)

        // "{{image" doesn't take "{{imageIndex" for itself. Only images are shown.
        val images = html("{{imageIndex}}")
        // %7B and %7D are the URL encoding of the braces around thumb.
        assertTrue(images.contains("<img alt=\"Sun.png\" src=\"/wiki/media/Sun.png%7Bthumb%7D\">") && !images.contains("Apple"), images)
    }

    @Test
    fun fullWidthIsNotedForTheLayout() {
        // parse is used instead of html so that customData can be read before rendering.
        val details = engine.parser.parse(page("Page"), "{{fullWidth}}")
        assertEquals(true, details.customData["fullWidth"])
        assertEquals("<div><p></p></div>", render(details))
    }

    @Test
    fun parametersAreReadUpToTheirClosingBracket() {
        val parameters = mapOf("a" to REGEX_PAGE_NAME, "b" to Regex("[0-9]+"))
        // Starting at the bracket at index 3, the space before a is skipped, and 19 is the index
        // just after the closing bracket at 18.
        assertEquals(Pair(19, mapOf("a" to "x y", "b" to "2")), parseParameters(parameters, "{{m( a=\"x y\",b=\"2\")}}", 3))
        // Index 3 of "{{m}}" is not a bracket, so the start comes back unchanged with no
        // parameters.
        assertEquals(Pair(3, mapOf()), parseParameters(parameters, "{{m}}", 3))
        // The four cases are an unquoted value, a missing closing bracket, a b value that is not
        // digits, and the unknown name c. Each must throw.
        for (bad in listOf("(a=x)", "(a=\"x\"", "(b=\"x\")", "(c=\"1\")")) {
            assertFailsWith<ParameterException>(bad) { parseParameters(parameters, bad, 0) }
        }
    }
}
