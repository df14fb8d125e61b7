/*
 * Parses the deprecated {{img Title}} form into the same ImageNode that ImageSyntax makes, with no
 * class.
 */
package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.ImageNode
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * The older image form, "{{img Sunset.jpg}}", replaced by [ImageSyntax].
 */
class ImgSyntax : AbstractWikiSyntax("{{img", "}}") {

    override fun isDeprecated() = true

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> {
        // The search starts at the macro's own column, so a }} earlier on the line is not found.
        val end = lineStr.indexOf(suffix, column)
        if (end < 0) throw ParameterException("Expected $suffix")
        val engine = details.engine
        // The trimmed text between the prefix and the }} is the page name, e.g. "{{img  Sunset.jpg
        // }}" gives "Sunset.jpg".
        val pageName = engine.createName(lineStr.substring(column + prefix.length, end).trim(), details.pageName.namespace)
        return Pair(end, ImageNode(line, column, pageName, engine.urlFactory.media(pageName), null, engine.urlFactory.view(pageName)))
    }
}
