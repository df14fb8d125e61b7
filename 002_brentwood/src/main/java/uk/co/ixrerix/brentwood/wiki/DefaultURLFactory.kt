package uk.co.ixrerix.brentwood.wiki

import java.net.URLDecoder
import uk.co.ixrerix.brentwood.util.escapeURLPathParams

/**
 * Links to the [Wiki] mounted at [webPath]: "/wiki/view/Title" for a page of the default namespace
 * (called [defaultNamespaceName]), "/wiki/view/namespace/Title" otherwise. Full URLs begin with
 * [origin] (e.g. "http://localhost:8282"), as the spider finds them.
 */
class DefaultURLFactory(
        val webPath: String = "/wiki",
        val origin: String = "",
        val defaultNamespaceName: String = "default") : URLFactory {

    private fun url(action: String, pageName: PageName, full: Boolean, query: String? = null): String {
        val titleAndRelation = pageName.title + (pageName.relation?.let { "{$it}" } ?: "")
        val namespace = pageName.namespace.name.takeIf { it != defaultNamespaceName }
        val parameter = query ?: pageName.version?.let { "version=$it" }
        return (if (full) origin else "") + "$webPath/$action/" + escapeURLPathParams(listOfNotNull(namespace, titleAndRelation)) + (parameter?.let { "?$it" } ?: "")
    }

    override fun view(pageName: PageName, full: Boolean) = url("view", pageName, full)

    override fun media(pageName: PageName, full: Boolean) = url("media", pageName, full)

    override fun edit(pageName: PageName, full: Boolean) = url("edit", pageName, full)

    override fun slide(pageName: PageName, slideNumber: Int?) = url("slides", pageName, false, slideNumber?.let { "slide=$it" })

    override fun info(pageName: PageName, full: Boolean) = url("info", pageName, full)

    override fun raw(pageName: PageName, full: Boolean) = url("raw", pageName, full)

    override fun delete(pageName: PageName, full: Boolean) = url("delete", pageName, full)

    override fun rename(pageName: PageName, full: Boolean) = url("rename", pageName, full)

    /**
     * Reads back the URLs made by [view] (full or not), or null for any other URL.
     */
    override fun pageNameFromURL(url: String, wikiEngine: WikiEngine): PageName? {
        val path = url.removePrefix(origin).substringBefore('?')
        if (!path.startsWith("$webPath/view/")) return null
        val parts = path.removePrefix("$webPath/view/").split('/').map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
        val namespace = when (parts.size) {
            1 -> wikiEngine.defaultNamespace
            2 -> try { wikiEngine.safeNamespace(parts[0]) } catch (e: Exception) { return null }
            else -> return null
        }
        return wikiEngine.createName("${namespace.name}:${parts.last()}", namespace)
    }
}
