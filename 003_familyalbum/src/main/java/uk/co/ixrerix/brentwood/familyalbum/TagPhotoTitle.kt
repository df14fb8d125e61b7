/*
 * Fills a page title with the fixed text "Tag Photo". Because it is an object, one instance serves
 * every page.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.TITLE

internal object TagPhotoTitle : (TITLE, Placeholder<TITLE>) -> Unit {

    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        with(title) {
            +"Tag Photo"
        }
    }

}
