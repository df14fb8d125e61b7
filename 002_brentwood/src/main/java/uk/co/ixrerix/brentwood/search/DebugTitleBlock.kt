/*
 * Writes the fixed browser title text for the debug page and ignores the placeholder it receives.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.html.Placeholder
import kotlinx.html.TITLE

object DebugTitleBlock : (TITLE, Placeholder<TITLE>) -> Unit {
    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        title.run {
            +"Search Debug"
        }
    }
}
