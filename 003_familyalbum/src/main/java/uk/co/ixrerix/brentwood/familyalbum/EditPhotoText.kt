package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

object EditPhotoText : (FlowContent, Placeholder<FlowContent>) -> Unit {

    /**
     * Writes fixed heading text only; placeholder is never invoked, so it adds no content.
     */
    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        content.apply { +"Edit Photo" }
    }

}
