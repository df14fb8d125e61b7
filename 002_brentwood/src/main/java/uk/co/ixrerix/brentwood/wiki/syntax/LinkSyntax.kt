package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.LinkNode
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * "[[target]]" or "[[target|label]]". The target is an external URL (containing "://"),
 * "protocol:ID" for a protocol in [uk.co.ixrerix.brentwood.wiki.WikiEngine.protocolHandlers], or
 * the name of a wiki page.
 */
class LinkSyntax : AbstractWikiSyntax("[[", "]]") {

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> {
        val end = lineStr.indexOf(suffix, column)
        if (end < 0) throw ParameterException("Expected $suffix")
        val bar = lineStr.indexOf('|', column).let { if (it in 0 until end) it else end }
        val target = lineStr.substring(column + prefix.length, bar).trim()

        val engine = details.engine
        val colon = target.indexOf(':')
        val protocol = if (colon > 0) engine.protocolHandlers[target.substring(0, colon)] else null
        val node = when {
            target.contains("://") -> LinkNode(line, column, target, target, null)
            protocol != null -> LinkNode(line, column, protocol.url(target.substring(colon + 1)), target, null)
            else -> {
                val pageName = engine.createName(target, details.pageName.namespace)
                LinkNode(line, column, engine.urlFactory.view(pageName), pageName.title, pageName)
            }
        }
        // The label, if any, follows the bar. Otherwise the close comes next.
        return Pair(if (bar < end) bar + 1 else end, node)
    }
}
