/*
 * Writes the fixed page title "Upload a Photo"; the placeholder is never used.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.TITLE

object AddPhotoTitle : (TITLE, Placeholder<TITLE>) -> Unit {

    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        title.apply { +"Upload a Photo" }
    }

}
