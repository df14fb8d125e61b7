/*
 * Renders the body of a page while the spider runs. It shows how many documents the spider has
 * added and, while it purges, says that unreached pages are being removed.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import kotlinx.html.b
import kotlinx.html.p

/**
 * Shows how far the running spider has got.
 */
internal class SpiderRunningBody(private val search: Search) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(flowContent: FlowContent, placeholder: Placeholder<FlowContent>) {
        // The spider is read each time the body is rendered, so each render shows its current
        // progress.
        val spider = search.spiderInstance
        flowContent.p {
            +"Documents added so far : "
            b { +spider.documentsAdded.toString() }
        }
        if (spider.isPurging) {
            flowContent.p { +"Removing pages that were not reached." }
        }
    }
}
