package uk.co.ixrerix.brentwood.wiki

import java.io.File
import java.util.Date

/**
 * Names a wiki page within a [Namespace]. A [relation] names a file derived from a media page's
 * media (e.g. its thumbnail), and a [version] names an earlier saved version of the page.
 */
data class PageName(
        val namespace: Namespace,
        val title: String,
        val relation: String? = null,
        val version: Int? = null) : Comparable<PageName> {

    fun exists() = namespace.storage.exists(this)

    fun load() = namespace.storage.load(this)

    /**
     * The lower case text after the title's last dot, or "" when there is none.
     */
    fun extension() = title.substringAfterLast('.', "").lowercase()

    fun mediaExists() = namespace.storage.mediaExists(this)

    fun mediaFile(): File = namespace.storage.mediaFile(this)

    fun isHidden() = title.startsWith(".")

    /**
     * A page whose title has an extension has a media file (e.g. "Sunset.jpg").
     */
    fun isMedia() = extension().isNotEmpty()

    fun isRelation() = relation != null

    /**
     * The earlier versions, oldest first, followed by the current one (whose version is null).
     */
    fun versions(): List<PageName> = namespace.storage.versions(this)

    fun date(): Date = namespace.storage.date(this)

    override fun compareTo(other: PageName) = compareValuesBy(this, other, { it.namespace.name }, { it.title }, { it.relation }, { it.version })

    /**
     * "namespace:title", with "{relation}" after it for a relation; [WikiEngine.createName] reads it back.
     */
    override fun toString() = "${namespace.name}:$title" + (relation?.let { "{$it}" } ?: "")
}
