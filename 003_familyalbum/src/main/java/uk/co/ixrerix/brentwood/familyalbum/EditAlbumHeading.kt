/*
 * Writes the stored page title as plain text into the container passed in, which fills a layout's
 * heading slot.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder

import kotlinx.html.FlowContent

/**
 * The heading visible to the user.
 */
internal class EditAlbumHeading(val pageTitle: String) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(container: FlowContent, ph: Placeholder<FlowContent>) {
        container.apply {
            +pageTitle
        }
    }
}
