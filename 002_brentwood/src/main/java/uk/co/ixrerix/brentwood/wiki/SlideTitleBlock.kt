/*
 * Writes the page name's title text into an HTML TITLE element, as a Ktor placeholder block.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.html.Placeholder
import kotlinx.html.TITLE

internal class SlideTitleBlock(private val pageName: PageName) : (TITLE, Placeholder<TITLE>) -> Unit {
    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        with(title) { +pageName.title }
    }
}
