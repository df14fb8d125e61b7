package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

object EditPhotoText : (FlowContent, Placeholder<FlowContent>) -> Unit {

    /**
     * Writes fixed heading text only; u is never invoked, so it adds no content.
     */
    override fun invoke(t: FlowContent, u: Placeholder<FlowContent>) {
        t.apply { +"Edit Photo" }
    }

}
