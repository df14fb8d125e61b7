/*
 * Writes the fixed heading text announcing that the spider is running into the flow content; the
 * placeholder is unused.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.html.Placeholder

import kotlinx.html.FlowContent

internal object SpiderRunningHeading : Function2<FlowContent, Placeholder<FlowContent>, Unit> {

    override fun invoke(flowContent: FlowContent, placeholder: Placeholder<FlowContent>) {
        flowContent.run { +"The Spider is Running" }
    }

}
