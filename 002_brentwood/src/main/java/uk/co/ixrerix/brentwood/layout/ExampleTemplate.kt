/*
 * Renders a PageTemplate as a complete HTML page, with the title and extra header in the head, and
 * the page content and navigation in two separate body divs.
 */
package uk.co.ixrerix.brentwood.layout

import io.ktor.html.insert
import kotlinx.html.HTML
import kotlinx.html.body
import kotlinx.html.div
import kotlinx.html.h1
import kotlinx.html.head
import kotlinx.html.title

class ExampleTemplate : PageTemplate() {

    override fun HTML.apply() {
        head {

            title { insert(pageTitle) }

            insert(extraHeader)
        }

        body {
            div("content") {

                // The tools are inserted before the heading, so they appear above it inside the
                // content div.
                insert(pageTools)

                h1 { insert(pageHeading) }

                insert(content)
            }

            div("navigation") {
                insert(navigation)
            }
        }
    }
}
