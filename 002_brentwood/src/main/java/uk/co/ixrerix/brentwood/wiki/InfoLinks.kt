/*
 * Writes the info view's tool links for the page in this order: View, Raw, Delete Entire Page,
 * Rename and Edit. Only View takes its URL from the wiki engine's factory.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

class InfoLinks(
    private val wiki: Wiki,
    private val pageName: PageName
) {

    operator fun invoke(flow: FlowContent, placeholder: Placeholder<FlowContent>) {
        wiki.layout.textTool(flow, wiki.wikiEngine.urlFactory.view(pageName)) { +"View" }
        wiki.layout.textTool(flow, wiki.urlFactory.raw(pageName)) { +"Raw" }
        wiki.layout.textTool(flow, wiki.urlFactory.delete(pageName)) { +"Delete Entire Page" }
        wiki.layout.textTool(flow, wiki.urlFactory.rename(pageName)) { +"Rename" }
        wiki.layout.textTool(flow, wiki.urlFactory.edit(pageName)) { +"Edit" }
    }
}
