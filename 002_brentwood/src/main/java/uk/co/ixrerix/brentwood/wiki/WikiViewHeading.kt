/*
 * Writes the page name's title as plain text into a heading slot and ignores the placeholder.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.html.Placeholder

import kotlinx.html.FlowContent

internal class WikiViewHeading(
    private val pageName: PageName

) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(flowContent: FlowContent, placeholder: Placeholder<FlowContent>) {
        flowContent.run {
            +pageName.title
        }
    }
}
