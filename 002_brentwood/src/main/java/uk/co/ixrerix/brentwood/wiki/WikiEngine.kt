package uk.co.ixrerix.brentwood.wiki

import io.ktor.features.NotFoundException
import uk.co.ixrerix.brentwood.layout.Layout

/**
 * Everything needed to parse and render wiki pages: the [parser], the namespaces, and how to link to pages.
 */
class WikiEngine(
        val defaultNamespace: Namespace,
        val urlFactory: URLFactory,
        val layout: Layout) {

    private val namespaces = mutableMapOf(defaultNamespace.name to defaultNamespace)

    /**
     * Links written "protocol:ID" go to the URL the protocol's handler gives the ID.
     */
    val protocolHandlers = mutableMapOf<String, IDProtocol>()

    /**
     * Pages with these extensions are shown as plain text rather than parsed.
     */
    val textExtensions = mutableSetOf("txt", "css", "js")

    val imageExtensions = mutableSetOf("png", "jpg", "jpeg", "gif")

    /**
     * The page the edit form links to, describing the wiki syntax.
     */
    var cheatSheet: PageName? = null

    val thumbnailScaler = ThumbnailScaler()

    val parser = Parser(this)

    fun addNamespace(namespace: Namespace) {
        namespaces[namespace.name] = namespace
    }

    /**
     * The namespace called [name], or [NotFoundException] if there is none.
     */
    fun safeNamespace(name: String) = namespaces[name] ?: throw NotFoundException(name)

    /**
     * Reads a name as [PageName.toString] writes it: "namespace:title{relation}". Without a known
     * namespace before a colon, the whole text is the title within [namespace].
     */
    fun createName(text: String, namespace: Namespace): PageName {
        val colon = text.indexOf(':')
        val named = if (colon > 0) namespaces[text.substring(0, colon)] else null
        val titleAndRelation = if (named == null) text else text.substring(colon + 1)
        val brace = titleAndRelation.lastIndexOf('{')
        return if (titleAndRelation.endsWith('}') && brace > 0) {
            PageName(named ?: namespace, titleAndRelation.substring(0, brace), titleAndRelation.substring(brace + 1, titleAndRelation.length - 1))
        } else {
            PageName(named ?: namespace, titleAndRelation)
        }
    }
}
