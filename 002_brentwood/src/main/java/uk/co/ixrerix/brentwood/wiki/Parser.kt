package uk.co.ixrerix.brentwood.wiki

import java.io.LineNumberReader
import java.io.StringReader
import uk.co.ixrerix.brentwood.wiki.syntax.BoldSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.CommentSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.EndsSummary
import uk.co.ixrerix.brentwood.wiki.syntax.FullWidthSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.HeadingSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.HorizontalRuleSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.ImageIndexSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.ImageSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.ImgSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.IndexSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.ItalicSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.LineBreakSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.LinkSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.ListItemSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.NewParagraphSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.NoWikiSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.ParameterException
import uk.co.ixrerix.brentwood.wiki.syntax.PreSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.SpanSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.StrikeThroughSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.TableCellSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.TableNewRowSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.TableSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.UnderscoreSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.WikiLineSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.WikiSyntax
import uk.co.ixrerix.brentwood.wiki.tree.AutoParagraphBlock
import uk.co.ixrerix.brentwood.wiki.tree.ListItemNode
import uk.co.ixrerix.brentwood.wiki.tree.ListNode
import uk.co.ixrerix.brentwood.wiki.tree.Node
import uk.co.ixrerix.brentwood.wiki.tree.ParentNode
import uk.co.ixrerix.brentwood.wiki.tree.PlainText
import uk.co.ixrerix.brentwood.wiki.tree.PreNode

class Parser(val engine: WikiEngine) {

    val lineSyntaxList = mutableListOf<WikiLineSyntax>()
    val nonLineSyntaxList = mutableListOf<WikiSyntax>()

    init {
        // Order matters in both lists. A line syntax is taken on its first match, so longer
        // markers such as "***" and "=====" must come before their prefixes. Among non-line
        // syntaxes starting at the same column, the one listed earlier wins.
        add(
                ListItemSyntax("***", 3, false),
                ListItemSyntax("**", 2, false),
                ListItemSyntax("*", 1, false),
                ListItemSyntax("###", 3, true),
                ListItemSyntax("##", 2, true),
                ListItemSyntax("#", 1, true),

                CommentSyntax(),
                LinkSyntax(),
                NewParagraphSyntax(),
                HorizontalRuleSyntax(),
                LineBreakSyntax(),

                HeadingSyntax("=====", "=====", 4),
                HeadingSyntax("====", "====", 3),
                HeadingSyntax("===", "===", 2),
                HeadingSyntax("==", "==", 1),

                BoldSyntax(),
                ItalicSyntax(),
                UnderscoreSyntax(),
                StrikeThroughSyntax(),
                SpanSyntax("``", "``", "keyword"),

                PreSyntax(),

                ImgSyntax(),
                ImageSyntax(),

                IndexSyntax(),
                ImageIndexSyntax(),

                TableSyntax(),
                TableNewRowSyntax(),
                TableCellSyntax.heading,
                TableCellSyntax(false),

                NoWikiSyntax(),
                FullWidthSyntax()
        )


    }

    /**
     * Each syntax goes to the line list if it is a WikiLineSyntax, and to the non-line list
     * otherwise.
     */
    fun add(vararg syntaxes: WikiSyntax) {
        syntaxes.forEach {
            if (it is WikiLineSyntax) {
                lineSyntaxList.add(it)
            } else {
                nonLineSyntaxList.add(it)
            }
        }
    }

    /**
     * Each syntax is inserted at index 0 in turn, so addFirst(a, b) leaves b ahead of a.
     */
    fun addFirst(vararg syntaxes: WikiSyntax) {
        syntaxes.forEach {
            if (it is WikiLineSyntax) {
                lineSyntaxList.add(0, it)
            } else {
                nonLineSyntaxList.add(0, it)
            }
        }
    }

    /**
     * The page is used as its own original page name.
     */
    fun parse(pageName: PageName, source: String): ParserDetails {
        return ParserWorker(pageName, pageName, source).parse()
    }

    fun parse(pageName: PageName, originalPageName: PageName, source: String): ParserDetails {
        return ParserWorker(pageName, originalPageName, source).parse()
    }

    fun parseSummary(pageName: PageName, source: String): ParserDetails {
        return ParserWorker(pageName, pageName, source, true).parse()
    }

    /**
     * Used to begin the collection of unterminated tags.
     */
    private class DummyRootSyntax : WikiSyntax {

        override fun expectUnclosed() = true
        override fun isDeprecated() = false
        override fun matches(line: String, fromColumn: Int): Int = -1
        override fun matchesClose(lineStr: String, fromColumn: Int): Int = -1

        override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Nothing {
            throw NotImplementedError()
        }

        override fun close(node: Node, lineStr: String, fromColumn: Int, details: ParserDetails): Int = fromColumn
    }

    /**
     * Inserted automatically when an item is not enclosed in a list.
     */
    private class DummyListSyntax : WikiSyntax {

        override fun expectUnclosed() = true
        override fun isDeprecated() = false
        override fun matches(line: String, fromColumn: Int): Int = -1
        override fun matchesClose(lineStr: String, fromColumn: Int): Int = -1

        override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Nothing {
            throw NotImplementedError()
        }

        override fun close(node: Node, lineStr: String, fromColumn: Int, details: ParserDetails): Int = fromColumn
    }

    private inner class ParserWorker(
            private val pageName: PageName,
            private val originalPageName: PageName,
            private val source: String,
            private val summaryOnly: Boolean = false) {

        private lateinit var currentParentNode: ParentNode
        private lateinit var reader: LineNumberReader
        private var rememberedText = StringBuilder()
        private val unterminated = mutableListOf<Pair<WikiSyntax, ParentNode>>()
        private var summaryFinished: Boolean = false
        private lateinit var details: ParserDetails

        fun parse(): ParserDetails {
            // Pages with a text extension are not parsed. The whole source becomes one
            // preformatted plain text node.
            if (engine.textExtensions.contains(pageName.extension())) {
                val node = PreNode(0, 0)
                node.children.add(PlainText(0, 0, source))
                details = ParserDetails(pageName, originalPageName, node, engine)
                return details

            } else {
                reader = LineNumberReader(StringReader(source))
                val root = AutoParagraphBlock(0, 0)
                currentParentNode = root
                // The root entry keeps the stack from ever being empty.
                unterminated.add(Pair(DummyRootSyntax(), root))
                details = ParserDetails(pageName, originalPageName, root, engine)

                var line = 0
                var isFirst = true
                // In summary mode, the loop stops after the line on which an EndsSummary syntax
                // was met.
                while (!summaryFinished) {
                    val lineStr = reader.readLine() ?: break
                    if (isFirst) {
                        isFirst = false
                    } else {
                        // Lines are rejoined with a newline, except before the first line. The
                        // newline is dropped while the current parent ignores white space.
                        rememberNewLine()
                    }
                    try {
                        parseLine(line++, lineStr)
                    } catch (e: WikiException) {
                        throw e
                    } catch (e: Exception) {
                        throw WikiException(line, 0, details, "Unexpected error " + e.message)
                    }
                }
                addRememberedText()
                // The innermost open syntax that must be explicitly closed is reported. The dummy
                // root and dummy list syntaxes expect to be left open, so they are never reported.
                unterminated.lastOrNull { !it.first.expectUnclosed() }?.let {
                    throw WikiException(it.second.line, it.second.column, details, "Unterminated wiki syntax : " + it.first.name())
                }
                return details
            }

        }

        private fun beginNode(line: Int, column: Int, syntax: WikiSyntax, node: Node) {
            // The node is not added, and the rest of the page is skipped.
            if (summaryOnly && syntax is EndsSummary) {
                summaryFinished = true
                return
            }

            if (syntax.isDeprecated()) {
                details.deprecatedNode = node
            }

            // Some nodes end when they are followed by another.
            // So see if there are any such tags, and terminate the innermost one.
            for (pair in unterminated.reversed()) {
                if (pair.first.closedBy(syntax)) {
                    terminate(pair.first)
                    break
                }
            }

            // List elements are a problem. Terminate them when we move onto a different element.
            if (currentParentNode is ListNode && node !is ListItemNode) {
                terminate(unterminated.last().first)
            }

            if (node is ListItemNode) {
                //  List items always need to be enclosed in a ListNode, but we don't need an explicit list syntax, so let's insert a dummy one.
                if (currentParentNode !is ListNode) {
                    // A new DummyListSyntax instance is made for each list, so terminating by
                    // identity closes exactly this list and not another one. This recursive call
                    // pushes the ListNode, which becomes the parent of the item.
                    beginNode(line, column, DummyListSyntax(), ListNode(line, column))
                }
            }

            // An inline parent may not contain a block node.
            if (!currentParentNode.isBlock() && node.isBlock()) {
                throw WikiException(currentParentNode.line, currentParentNode.column, details, "${currentParentNode.name()} must be terminated before the block element : ${node.name()}")
            }

            currentParentNode.children.add(node)

            // Only parent nodes are pushed. Leaf nodes are added as children and never become the
            // current parent.
            if (node is ParentNode) {
                unterminated.add(Pair(syntax, node))
                currentParentNode = node
            }

        }

        /**
         * First test for matching a line syntax. If a line syntax does match, then we create the node, and
         * let parseLine process the remains of the line.
         * If any unterminated syntax closes at column 0, no line syntax is looked for.
         */
        private fun parseLineSyntax(line: Int, lineStr: String): Int {
            for (pair in unterminated) {
                val syntax = pair.first
                val start = syntax.matchesClose(lineStr, 0)
                if (start == 0) {
                    // We either have a line syntax, or some parameters for the previous line.
                    // Either way, there is nothing more to do.
                    return 0
                }
            }

            lineSyntaxList.forEach { lineSyntax ->
                val start = lineSyntax.matches(lineStr, 0)
                if (start >= 0) {
                    // Text gathered so far belongs to the old parent, so it is flushed before the
                    // new node is added.
                    addRememberedText()
                    val pair = createNode(lineSyntax, line, 0, lineStr)

                    val node = pair.second
                    beginNode(line, 0, lineSyntax, node)
                    return pair.first
                }
            }
            return 0
        }

        private fun createNode(syntax: WikiSyntax, line: Int, column: Int, lineStr: String): Pair<Int, Node> {
            // Failures other than WikiException are rethrown as WikiException with this node's
            // line and column. A ParameterException keeps its message.
            try {
                return syntax.createNode(line, column, lineStr, details)
            } catch (e: ParameterException) {
                throw WikiException(line, column, details, e.message ?: "Parameter Exception")
            } catch (e: WikiException) {
                throw e
            } catch (e: Exception) {
                throw WikiException(line, column, details, "Unexpected Error")
            }
        }

        /**
         * Note, this is called for each and every line found in the raw page text.
         *
         * For the sake of parsing, each line is searched for "stopping places".
         * Examples :
         * 1.  The close of any syntax from [unterminated]
         * 2.  Any syntax from [nonLineSyntaxList], unless [currentParentNode] has plain text content
         * 3.  The end of the line.
         *
         * The closest stopping place is handled, and the search continues from the column after it.
         */
        private fun parseLine(line: Int, lineStr: String) {

            // A line that starts with a non-space character ends the current list item. A line
            // starting with a space continues it, and an empty line leaves it open.
            if (lineStr.isNotEmpty() && lineStr[0] != ' ') {

                // List elements are a problem. Terminate them when we move onto a different element.
                if (currentParentNode is ListItemNode) {
                    terminate(unterminated.last().first)
                }
            }

            var column = 0
            try {

                // Handle syntax that always starts from column 0.
                // We still want to check other stuff, so continue below!
                // Line syntax isn't looked for inside plain text content.
                column = if (currentParentNode.isPlainTextContent()) 0 else parseLineSyntax(line, lineStr)
                if (column < 0) throw WikiException(line, 0, details, "Internal Error")

                // Loop through the line, looking for the closest recognised syntax.
                // "continue" in the loop means loop again, "break" means the end of the line has been reached.
                while (true) {
                    var bestSyntax: WikiSyntax? = null
                    var bestParentNode: ParentNode? = null
                    var bestStart = Int.MAX_VALUE

                    // Precedence is given to unterminated syntax, and the innermost one is checked first.
                    // Inside plain text content, only the innermost unterminated syntax can close.

                    if (currentParentNode.isPlainTextContent()) {
                        val pair = unterminated.last()
                        val syntax = pair.first
                        val node = pair.second
                        val start = syntax.matchesClose(lineStr, column)
                        // The strict "less than bestStart" test means an earlier candidate keeps a
                        // tie. Closes are tested before openings, so a close wins over an opening
                        // at the same column, and the innermost close wins among closes.
                        if (start in 0..(bestStart - 1)) {
                            bestStart = start
                            bestSyntax = syntax
                            bestParentNode = node
                        }
                    } else {
                        for (pair in unterminated.reversed()) {
                            val syntax = pair.first
                            val node = pair.second
                            val start = syntax.matchesClose(lineStr, column)

                            if (start in 0..(bestStart - 1)) {
                                // We found a better match!
                                bestStart = start
                                bestSyntax = syntax
                                bestParentNode = node
                            }
                        }
                    }

                    // Non-line syntax isn't looked for inside plain text content.
                    if (!currentParentNode.isPlainTextContent()) {
                        for (syntax in nonLineSyntaxList) {
                            val start = syntax.matches(lineStr, column)
                            if (start in 0..(bestStart - 1)) {
                                // We found a better match!
                                bestStart = start
                                bestParentNode = null
                                bestSyntax = syntax
                            }
                        }
                    }

                    if (summaryFinished) {
                        break
                    }


                    if (bestParentNode != null || bestSyntax != null) {
                        // A syntax was found on this line.
                        if (bestStart > column) {
                            // Before processing the syntax, remember the text before it.
                            val s = lineStr.substring(column, bestStart)
                            rememberText(s)

                            if (bestStart < 0) throw WikiException(line, column, details, "Internal Error")

                            column = bestStart
                        }

                        if (bestSyntax != null) {
                            if (bestParentNode != null) {
                                // Close the matched node.
                                terminate(bestSyntax)

                                // Just after the close tag.
                                // Note. This isn't the same as [bestStart]. The syntax which close the bestNode likely have a different length to the open tag.
                                val oldColumn = column
                                // close is given the column where the close tag starts and returns
                                // the column just after it, which can differ from the opening
                                // tag's length.
                                column = bestSyntax.close(bestParentNode, lineStr, bestStart, details)
                                if (column < 0) throw WikiException(line, oldColumn, details, "Internal Error")

                            } else {

                                if (bestStart > column) {
                                    val s = lineStr.substring(column, bestStart)
                                    rememberText(s)
                                }

                                addRememberedText()

                                // Note, pair.first will be the column after the end of the "start tag".
                                val pair = createNode(bestSyntax, line, column, lineStr)
                                val node = pair.second
                                beginNode(line, column, bestSyntax, node)


                                // move the current column to the end of the opening part of the node.
                                if (pair.first <= column) throw WikiException(line, column, details, "Parser went backwards : $bestSyntax")
                                if (pair.first < 0) throw WikiException(line, column, details, "Internal Error")

                                column = pair.first

                                // If the node is NOT a containing node, then the end and begin are side by side.
                                // This means the "closing part" of the tag should begin where the opening tag ended.
                                // (as opposed to where ever we would normally start looking for a closing tag).
                                if (node !is ParentNode) {
                                    if (node === unterminated.last().second) {
                                        terminate(bestSyntax)
                                    }
                                    val oldColumn = column
                                    column = bestSyntax.close(node, lineStr, column, details)
                                    if (column < 0) throw WikiException(line, oldColumn, details, "Internal Error")

                                }
                            }
                        }
                    } else {
                        // Finally remember the rest of the line.
                        val s = lineStr.substring(column)
                        rememberText(s)
                        column = lineStr.length
                        break
                    }
                }

                // Any line syntax that counts as [WikiLineSyntax.autoCloseAtEndOfLine] needs to close now.
                val last = unterminated.last()
                val lastSyntax = last.first
                // Line syntaxes that close at the end of the line are closed here, once the whole
                // line has been scanned.
                if (!summaryFinished && lastSyntax is WikiLineSyntax && lastSyntax.autoCloseAtEndOfLine()) {
                    addRememberedText()
                    terminate(last.first)
                }

                if (!summaryFinished && column < lineStr.length - 1) {
                    val s = lineStr.substring(column)
                    rememberText(s)
                }
            } catch (e: WikiException) {
                throw e
            } catch (e: Exception) {
                throw WikiException(line, column, details, "Unexpected error")
            }
        }


        /**
         * Pops every entry from the innermost down to and including the newest one whose syntax is
         * this same instance, matched by identity rather than equality. For example, with [root,
         * list, item, bold], terminating the list's syntax removes three entries and leaves
         * [root]. Because the root sits at index 0 and i must be above 0, the root is never
         * popped, so unterminated.last() always has an entry. If the syntax isn't found, nothing
         * is popped, but remembered text is still flushed.
         */
        private fun terminate(wikiSyntax: WikiSyntax) {
            // We may be popping more than one node, in which case the closing syntax belongs to an earlier node.
            val i = unterminated.indexOfLast { it.first === wikiSyntax }
            if (i > 0) {
                for (n in unterminated.size - 1 downTo i) {
                    unterminated.removeAt(unterminated.size - 1)
                }
            }
            // Add any text just before the end of the node to the current node, before moving to the new current node.
            addRememberedText()
            currentParentNode = unterminated.last().second
        }

        private fun rememberText(text: String) {
            if (text.isNotEmpty()) {
                rememberedText.append(text)
            }
        }

        private fun rememberNewLine() {
            if (!currentParentNode.ignoreWhiteSpace()) {
                rememberedText.append("\n")
            }
        }

        private fun addRememberedText() {
            if (rememberedText.isNotEmpty()) {
                // Outside plain text content, each run of white space, including newlines,
                // collapses to one space. For example, "a \n  b" becomes "a b".
                val text = if (currentParentNode.isPlainTextContent()) {
                    rememberedText.toString()
                } else {
                    rememberedText.toString().replace(REGEX_WHITESPACE, " ")
                }
                rememberedText = StringBuilder()
                // List elements are a problem. Terminate them when we move onto a different element.
                if (currentParentNode is ListNode) {
                    terminate(unterminated.last().first)
                }

                // Remembered text spans several tokens and lines, so it has no single position and
                // gets -1, -1.
                currentParentNode.children.add(PlainText(-1, -1, text))
            }
        }

    }

    companion object {
        val REGEX_WHITESPACE = "\\s+".toRegex()
    }

}
