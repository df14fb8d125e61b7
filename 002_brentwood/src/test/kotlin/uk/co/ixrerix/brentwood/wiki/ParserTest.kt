/*
 * Tests the wiki parser by parsing sources into a node tree and rendering that tree as compact
 * HTML for exact comparison. ParserTestBase builds the engine and gives helpers to parse, to
 * render, and to expect a failure. ParserTest checks paragraphs, headings, lists, tables, syntax
 * priority, error positions, summaries, deprecated syntax, and pages whose extension marks them as
 * plain text.
 */
package uk.co.ixrerix.brentwood.wiki

import java.io.File
import kotlinx.html.div
import kotlinx.html.stream.createHTML
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.brentwood.layout.ExampleLayout
import uk.co.ixrerix.brentwood.wiki.syntax.SpanSyntax
import uk.co.ixrerix.brentwood.wiki.tree.ImageNode
import uk.co.ixrerix.brentwood.wiki.tree.PreNode

/**
 * Parses sources with the engine's own parser, over a file storage in a temporary folder.
 */
open class ParserTestBase {

    @TempDir
    lateinit var dir: File

    /**
     * Lazy because JUnit injects the TempDir field after the instance is built; building the
     * FileStorage on first use finds the folder already set.
     */
    protected val engine by lazy { WikiEngine(Namespace("default", FileStorage(dir)), DefaultURLFactory(), ExampleLayout()) }

    protected fun page(title: String) = PageName(engine.defaultNamespace, title)

    /**
     * Pretty printing is off so the expected strings carry no added indentation or line breaks.
     */
    protected fun render(details: ParserDetails) = createHTML(prettyPrint = false).div { details.rootNode.render(this, engine) }

    protected fun html(source: String, title: String = "Page") = render(engine.parser.parse(page(title), source))

    /**
     * Returns the thrown WikiException so tests can check its message, its zero-based line and
     * column, and the partial tree in details.
     */
    protected fun error(source: String) = assertFailsWith<WikiException> { engine.parser.parse(page("Page"), source) }
}

class ParserTest : ParserTestBase() {

    @Test
    fun inlineMarkupFillsParagraphsWhichBlankLinesAndBlocksEnd() {
        // Bold is listed before italic, so "'''" is bold rather than italic followed by a quote.
        assertEquals("<div><p>a <b>b</b> <i>c</i> </p><p> d </p><hr><p> e</p></div>",
                html("a '''b''' ''c''\n\nd\n----\ne"))
        // Inline markup may span lines; white space collapses.
        assertEquals("<div><p><b>a b</b></p></div>", html("'''a\n   b'''"))
    }

    @Test
    fun lineSyntaxOnlyAtTheStartOfALine() {
        // Each marker here follows other text on its line, so all of it stays as plain text.
        assertEquals("<div><p>x * y == z == ----</p></div>", html("x * y == z == ----"))
    }

    @Test
    fun headingsCloseAtTheirMarkerOrTheEndOfTheLineAndLinkToTheirSection() {
        // The heading level follows the count of '=': === gives h3 and == gives h2, and the
        // editSection class number is one less than the level. Each edit link carries the
        // zero-based line of its heading. A heading with no closing marker ends at the end of its
        // line.
        assertEquals("<div><p>x </p><h3 id=\"Sub\"> Sub </h3><div class=\"noSearch editSection editSection2\"><a href=\"/wiki/edit/Page?line=1&amp;column=0\">Edit</a></div>" +
                "<p> after </p><h2 id=\"Top\"> Top</h2><div class=\"noSearch editSection editSection1\"><a href=\"/wiki/edit/Page?line=2&amp;column=0\">Edit</a></div></div>",
                html("x\n=== Sub === after\n== Top"))
    }

    @Test
    fun listsNestByLevelAndEndAtTextNotIndented() {
        // An indented line continues the item above it, and an unindented line ends the list. A
        // blank line between two items of the same kind ends neither the item nor the list.
        assertEquals("<div><ul><li> a <ul><li> b more </li></ul></li><li> c </li></ul><p>text </p><ol><li> one  </li><li> two</li></ol></div>",
                html("* a\n** b\n  more\n* c\ntext\n# one\n\n# two"))
        // An item deeper than any before it gets an empty item around its list.
        assertEquals("<div><ul><li><ul><li> deep</li></ul></li></ul></div>", html("** deep"))
        // A same-level item of the other kind starts a new list.
        assertEquals("<div><ul><li> a </li><li> b  </li></ul><ol><li> c <ul><li> d </li></ul></li><li> e</li></ol></div>",
                html("* a\n* b\n\n# c\n** d\n# e"))
    }

    @Test
    fun tablesHaveRowsOfCellsAndHeadingCells() {
        // |- starts a row, |= starts a heading cell and | starts a data cell; the text inside a
        // cell takes inline markup.
        assertEquals("<div><table><tr><th> H</th><td> <b>x</b></td></tr><tr><td> y</td></tr></table><p> after</p></div>",
                html("{|\n|-\n|= H\n| '''x'''\n|-\n| y\n|}\nafter"))
    }

    @Test
    fun syntaxesAddedFirstWinTiesInReverseOrder() {
        // [[!x]] is expected to take the second syntax, class b, even though the first syntax's [[
        // also matches its start.
        engine.parser.addFirst(SpanSyntax("[[", "]]", "a"), SpanSyntax("[[!", "]]", "b"))
        assertEquals("<div><p><span class=\"b\">x</span> <span class=\"a\">y</span></p></div>", html("[[!x]] [[y]]"))
    }

    @Test
    fun errorsGiveTheirPositionAndWhatWasParsed() {
        val unterminated = error("text\n  '''bold")
        assertEquals("Unterminated wiki syntax : BoldSyntax", unterminated.message)
        assertEquals(1 to 2, unterminated.line to unterminated.column)
        assertEquals("<div><p>text <b>bold</b></p></div>", render(unterminated.details))

        assertEquals("Unterminated wiki syntax : TableSyntax", error("{|\n|-\n| a").message)

        val blockInInline = error("a ''b\n----")
        assertEquals("ItalicNode must be terminated before the block element : HorizontalRuleNode", blockInInline.message)
        assertEquals(0 to 2, blockInInline.line to blockInInline.column)
        assertEquals("BoldNode must be terminated before the block element : ListNode", error("'''a\n* b").message)

        // A syntax's ParameterException is reported at the node.
        val parameter = error("x\nsee {{image(page=\"A.png\", size=\"2\")}}")
        assertEquals("Unknown parameter : size", parameter.message)
        assertEquals(1 to 4, parameter.line to parameter.column)
    }

    @Test
    fun summaryEndsAtTheFirstBlankLine() {
        val details = engine.parser.parseSummary(page("Page"), "== Intro ==\nfirst ''part''\n\nsecond")
        assertEquals("<div><h2 id=\"Intro\"> Intro </h2><div class=\"noSearch editSection editSection1\"><a href=\"/wiki/edit/Page?line=0&amp;column=0\">Edit</a></div><p> first <i>part</i> </p></div>",
                render(details))
    }

    @Test
    fun deprecatedSyntaxIsNoted() {
        val details = engine.parser.parse(page("Page"), "a\n {{img Sun.png}}")
        val node = assertIs<ImageNode>(details.deprecatedNode)
        assertEquals(1 to 1, node.line to node.column)
        assertEquals("<div><p>a </p><a href=\"/wiki/view/Sun.png\"><figure><img alt=\"default:Sun.png\" src=\"/wiki/media/Sun.png\"></figure></a></div>",
                render(details))
        assertNull(engine.parser.parse(page("Page"), "{{image(page=\"Sun.png\")}}").deprecatedNode)
    }

    @Test
    fun textExtensionPagesAreNotParsed() {
        // A page named with the .css extension is kept as one pre block, with its markup escaped
        // rather than parsed.
        val details = engine.parser.parse(page("style.css"), "a '''b\n<c>")
        assertIs<PreNode>(details.rootNode)
        assertEquals("<div><pre>a '''b\n&lt;c&gt;</pre></div>", render(details))
    }
}
