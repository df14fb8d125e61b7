/*
 * Writes the string from heading.text() into flow content, using the signature of a Ktor template
 * placeholder block.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.wiki.tree.HeadingNode

internal class SlideHeadingBlock(private val heading: HeadingNode) : (FlowContent, Placeholder<FlowContent>) -> Unit {
    override fun invoke(flow: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(flow) {
            +heading.text()
        }
    }
}
