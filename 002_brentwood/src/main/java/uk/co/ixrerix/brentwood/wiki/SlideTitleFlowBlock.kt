/*
 * Writes the page name's title text into flow content, unlike SlideTitleBlock, which writes into a
 * TITLE element.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

internal class SlideTitleFlowBlock(private val pageName: PageName) : (FlowContent, Placeholder<FlowContent>) -> Unit {
    override fun invoke(flow: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(flow) { +pageName.title }
    }
}
