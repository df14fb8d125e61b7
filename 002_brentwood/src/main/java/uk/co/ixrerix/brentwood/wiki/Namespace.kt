package uk.co.ixrerix.brentwood.wiki

/**
 * A group of wiki pages, kept in [storage].
 */
class Namespace(val name: String, val storage: Storage) {

    /**
     * Whether pages of this namespace list the pages that link to them.
     */
    var showBackLinks = true

    fun list(): List<PageName> = storage.list(this)
}
