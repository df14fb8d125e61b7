package uk.co.ixrerix.brentwood.wiki

/**
 * Used to create HTTP links based on a [PageName].
 */
interface URLFactory {

    /**
     * Every implementation must define view, media and edit, since these three have no body here;
     * the other link builders may be left as they are.
     */
    fun view(pageName: PageName, full: Boolean = false): String

    fun media(pageName: PageName, full: Boolean = false): String

    fun edit(pageName: PageName, full: Boolean = false): String

    fun slide(pageName: PageName, slideNumber: Int? = null): String {
        TODO()
    }

    fun info(pageName: PageName, full: Boolean = false): String {
        TODO()
    }

    fun raw(pageName: PageName, full: Boolean = false): String {
        TODO()
    }

    fun delete(pageName: PageName, full: Boolean = false): String {
        TODO()
    }

    fun rename(pageName: PageName, full: Boolean = false): String {
        TODO()
    }

    /**
     * Attempt to create a [PageName] from the given [url].
     * Returns null if the [url] cannot be resolved to a [PageName].
     */
    open fun pageNameFromURL(url: String, wikiEngine: WikiEngine): PageName? = null

}
