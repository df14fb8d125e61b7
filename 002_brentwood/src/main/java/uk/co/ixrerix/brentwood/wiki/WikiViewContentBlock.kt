/*
 * Builds the main body of a wiki page view by writing into a FlowContent. When the page was found,
 * it renders the parsed node tree, and for an image page whose media exists it adds the image
 * below the text. Otherwise it prints a link to the edit URL that invites the reader to create the
 * page. Both branches then add the parse error position and, where the namespace allows, back
 * links.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.div
import kotlinx.html.h3
import kotlinx.html.img
import kotlinx.html.p
import uk.co.ixrerix.brentwood.wiki.tree.Node

class WikiViewContentBlock(
    private val found: Boolean,
    private val node: Node,
    private val wiki: Wiki,
    private val pageName: PageName,
    private val wikiException: WikiException?
) : Function2<FlowContent, Placeholder<FlowContent>, Unit> {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {

        if (found) {
            node.render(content, wiki.wikiEngine)

            // The image is added only when the extension is one of the engine's image extensions
            // and the media file exists.
            if (wiki.wikiEngine.imageExtensions.contains(pageName.extension()) && pageName.mediaExists()) {
                content.div("images") {
                    div("imageContainer") {
                        img(
                            src = wiki.wikiEngine.urlFactory.media(pageName),
                            alt = pageName.title
                        )
                    }
                }
            }

        } else {
            content.p { +"This page does not exist. Do you want to "; a(href = wiki.urlFactory.edit(pageName)) { +"create" }; +" it?" }
        }

        wikiException?.let { e ->
            content.h3("error") { +"Error at line ${e.line + 1}, ${e.column + 1}" }
        }

        if (pageName.namespace.showBackLinks) {
            wiki.backLinks(content, pageName)

        }

    }

}
