/*
 * Sets the title of a page's info view to the Info label plus the page title.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.html.Placeholder
import kotlinx.html.TITLE

class InfoTitle(
    private val pageName: PageName
) {

    operator fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        with(title) {
            +"Info : ${pageName.title}"
        }
    }
}
