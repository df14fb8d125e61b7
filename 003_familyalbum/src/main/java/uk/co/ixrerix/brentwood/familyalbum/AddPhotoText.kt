package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

/**
 * Writes fixed body text only; the placeholder argument u is never used.
 */
object AddPhotoText : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(t: FlowContent, u: Placeholder<FlowContent>) {
        t.apply { +"Upload a Photo" }
    }

}
