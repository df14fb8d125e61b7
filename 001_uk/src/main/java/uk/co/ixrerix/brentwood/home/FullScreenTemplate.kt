/*
 * Lays out a full page in HTML. The head holds the title, viewport, stylesheet, icon and extra
 * header placeholders. The body has the class fullScreen and holds pre-content, then a content div
 * with page tools before the content, then post-content. All the placeholders come from
 * PageTemplate.
 */
package uk.co.ixrerix.brentwood.home

import io.ktor.html.insert
import kotlinx.html.HTML
import kotlinx.html.body
import kotlinx.html.div
import kotlinx.html.head
import kotlinx.html.link
import kotlinx.html.meta
import kotlinx.html.title
import uk.co.ixrerix.brentwood.layout.PageTemplate

class FullScreenTemplate : PageTemplate() {

    override fun HTML.apply() {
        head {
            title { insert(pageTitle) }
            meta(name = "viewport", content = "width=device-width, initial-scale=1")
            link(rel = "stylesheet", href = "/style/style.css", type = "text/css")
            link(rel = "icon", href = "/style/icon.png")
            insert(extraHeader)
        }
        // The fullScreen class sits on the body, so the stylesheet can style this template apart
        // from other PageTemplate subclasses.
        body(classes = "fullScreen") {
            insert(preContent)

            div(classes = "content") {
                insert(pageTools)
                insert(content)
            }
            insert(postContent)
        }
    }

}
