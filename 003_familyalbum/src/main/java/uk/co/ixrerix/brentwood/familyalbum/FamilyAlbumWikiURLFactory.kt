/*
 * Builds wiki links under the given web path: view and edit links for every page lead to one fixed
 * NOT_FOUND address, and no URL maps back to a page name.
 */
package uk.co.ixrerix.brentwood.familyalbum

import uk.co.ixrerix.brentwood.wiki.PageName
import uk.co.ixrerix.brentwood.wiki.URLFactory
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class FamilyAlbumWikiURLFactory(private val webPath: String) : URLFactory {

    /**
     * Neither pageName nor full is used.
     */
    override fun view(pageName: PageName, full: Boolean): String = "$webPath/NOT_FOUND"

    override fun edit(pageName: PageName, full: Boolean): String = "$webPath/NOT_FOUND"

    override fun media(pageName: PageName, full: Boolean): Nothing = TODO()

    override fun pageNameFromURL(url: String, wikiEngine: WikiEngine): PageName? = null

}
