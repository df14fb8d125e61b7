package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

/**
 * Same text as ConfirmDeleteAlbumTitle; the album's label is shown in the form below it.
 */
internal object ConfirmDeleteAlbumHeading : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(content) {
            +"Delete Photo Album"
        }
    }
}
