/*
 * Renders the navigation panel by writing the parsed navigation tree into the content, then adds a
 * heading with the error position when parsing reported one.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import kotlinx.html.h3
import uk.co.ixrerix.brentwood.wiki.tree.Node

internal class WikiViewNavigationBlock(
    private val navRootNode: Node,
    private val wiki: Wiki,
    private val navException: WikiException?

    ) : Function2<FlowContent, Placeholder<FlowContent>, Unit> {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        navRootNode.render(content, wiki.wikiEngine)

        navException?.let {
            content.h3("error") {
                +"Error at line ${it.line + 1}, ${it.column + 1}"
            }
        }

    }

}
