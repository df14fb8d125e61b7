package uk.co.ixrerix.brentwood.wiki

import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * The result of parsing [pageName]'s source. Syntaxes may leave notes for the page in [customData]
 * (e.g. "fullWidth" to true).
 */
class ParserDetails(
        val pageName: PageName,
        val originalPageName: PageName,
        val rootNode: Node,
        val engine: WikiEngine) {

    val customData = mutableMapOf<String, Any>()

    /**
     * The last node made by a deprecated syntax, if any.
     */
    var deprecatedNode: Node? = null
}
