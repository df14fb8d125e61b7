package uk.co.ixrerix.brentwood

/**
 * Told when the page at [url] (a path on this site) has changed.
 */
interface PageListener {
    fun pageChanged(url: String)
}
