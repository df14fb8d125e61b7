/*
 * Renders the slide tool links for a page in a fixed order (normal view, info, edit), each URL
 * built by wiki.urlFactory.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

internal class SlideLinksBlock(
        private val found: Boolean,
        private val wiki: Wiki,
        private val pageName: PageName)

    : (FlowContent, Placeholder<FlowContent>) -> Unit {
    override fun invoke(flow: FlowContent, placeholder: Placeholder<FlowContent>) {
        // When found is false, nothing is written.
        if (found) {
            // This scope makes textTool available as an extension on flow.
            with(wiki.layout) {
                flow.textTool(wiki.urlFactory.view(pageName), SlideNormalViewLink)
                flow.textTool(wiki.urlFactory.info(pageName), SlideInfoLink)
                flow.textTool(wiki.urlFactory.edit(pageName), SlideEditLink)
            }
        }
    }
}
