/*
 * Adds slide, info and edit links to the tools area, but only when the page exists. A missing page
 * gets no tools, and the slides link opens at slide 1.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.html.Placeholder

import kotlinx.html.FlowContent

internal class WikiViewTools(
    private val found: Boolean,
    private val wiki: Wiki,
    private val pageName: PageName

) : (FlowContent, Placeholder<FlowContent>) -> Unit {
    override fun invoke(flowContent: FlowContent, placeholder: Placeholder<FlowContent>) {
        if (found) {
            wiki.layout.textTool(flowContent, wiki.urlFactory.slide(pageName, 1)) { +"View as Slides" }
            wiki.layout.textTool(flowContent, wiki.urlFactory.info(pageName)) { +"Info" }
            wiki.layout.textTool(flowContent, wiki.urlFactory.edit(pageName)) { +"Edit" }
        }
    }
}
