/*
 * Fills the HTML title element with the page name's title and ignores the placeholder.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.html.Placeholder

import kotlinx.html.TITLE

internal class WikiViewTitle(
    private val pageName: PageName

) : (TITLE, Placeholder<TITLE>) -> Unit {
    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        title.run { +pageName.title }
    }
}
