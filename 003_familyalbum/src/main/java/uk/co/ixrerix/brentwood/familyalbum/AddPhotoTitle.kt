package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.TITLE

/**
 * Shaped as TITLE.(Placeholder<TITLE>) -> Unit, so it can fill a template placeholder.
 */
object AddPhotoTitle : (TITLE, Placeholder<TITLE>) -> Unit {

    override fun invoke(t: TITLE, u: Placeholder<TITLE>) {
        t.apply { +"Upload a Photo" }
    }

}
