/*
 * Renders the spider page body: a paragraph giving the document count reported by the search index
 * reader, then a form whose single Start button submits a POST.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.html.Placeholder

import kotlinx.html.FlowContent
import kotlinx.html.FormMethod
import kotlinx.html.InputType
import kotlinx.html.b
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.input
import kotlinx.html.p

internal class SpiderFormBody(private val search : Search) : Function2<FlowContent, Placeholder<FlowContent>, Unit> {

    override fun invoke(flowContent: FlowContent, placeholder: Placeholder<FlowContent>) {
        flowContent.p {
            +"The current search index contains "
            this.b { +this@SpiderFormBody.search.config.reader().numDocs().toString() }
            +" pages."
        }

        // The target is the search web path with /spider appended; clicking sends the button's
        // name start with the value Start.
        flowContent.form(this.search.webPath + "/spider", method= FormMethod.post) {
            div(classes = "buttons") {
                input(type= InputType.submit, name = "start") { value = "Start" }
            }
        }
    }

}
