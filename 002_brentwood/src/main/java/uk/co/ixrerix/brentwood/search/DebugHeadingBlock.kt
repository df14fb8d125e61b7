/*
 * Writes the fixed heading text for the debug page and ignores the placeholder it receives.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

object DebugHeadingBlock : (FlowContent, Placeholder<FlowContent>) -> Unit {
    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        content.run {
            +"Debug Search Database"
        }
    }
}
