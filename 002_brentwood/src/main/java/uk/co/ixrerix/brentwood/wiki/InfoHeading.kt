/*
 * Writes the heading of a page's info view as the Info label followed by the page title.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

class InfoHeading(
    private val pageName: PageName
) {

    operator fun invoke(flow: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(flow) {
            +"Info : ${pageName.title}"
        }
    }
}
