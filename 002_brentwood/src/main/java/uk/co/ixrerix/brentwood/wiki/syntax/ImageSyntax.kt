/*
 * Reads {{image(...)}} into an ImageNode. parseParameters checks each value against the
 * companion's regexes, the page value becomes a PageName, and the URL factory builds its media and
 * view links.
 */
package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.util.REGEX_PAGE_NAME
import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.ImageNode
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * "{{image(page="Sunset.jpg", class="right")Caption}}" shows the media page's image, linked to the
 * page, with the optional caption. The class is optional.
 */
class ImageSyntax : AbstractWikiSyntax("{{image", "}}") {

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> {
        // Parsing resumes after the closing parenthesis; with no '(' the values map is empty, so
        // the next line throws.
        val (end, values) = parseParameters(parameters, lineStr, column + prefix.length)
        val page = values["page"] ?: throw ParameterException("Expected parameter : page")
        val engine = details.engine
        // A name with no known namespace before a colon is taken as a title in the current page's
        // namespace, e.g. "Sunset.jpg".
        val pageName = engine.createName(page, details.pageName.namespace)
        return Pair(end, ImageNode(line, column, pageName, engine.urlFactory.media(pageName), values["class"], engine.urlFactory.view(pageName)))
    }

    companion object {
        val parameters: Map<String, Regex> = mapOf(
                "page" to REGEX_PAGE_NAME,
                "class" to Regex("[\\w -]*")
        )
    }
}
