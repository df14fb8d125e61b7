package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

/**
 * Writes fixed body text only; the placeholder argument is never used.
 */
object AddPhotoText : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        content.apply { +"Upload a Photo" }
    }

}
