/*
 * Writes the fixed heading text for the spider form page into the flow content, ignoring the
 * placeholder.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.html.Placeholder

import kotlinx.html.FlowContent

internal object SpiderFormHeading : Function2<FlowContent, Placeholder<FlowContent>, Unit> {

    override fun invoke(flowContent: FlowContent, placeholder: Placeholder<FlowContent>) {
        flowContent.run { +"Start the Search Spider" }
    }

}
