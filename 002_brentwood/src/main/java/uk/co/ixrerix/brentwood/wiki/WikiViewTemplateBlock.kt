/*
 * Fills a PageTemplate for viewing a wiki page. It sets the title, heading, tools and content
 * blocks from the page name, the lookup result, the parsed node and any parse error. When the page
 * is not full width, it also looks up a navigation page and adds it as the navigation block.
 */
package uk.co.ixrerix.brentwood.wiki

import uk.co.ixrerix.brentwood.layout.PageTemplate
import uk.co.ixrerix.brentwood.wiki.tree.Node

internal class WikiViewTemplateBlock(
    private val isFullWidth : Boolean,
    private val pageName: PageName,
    private val wiki: Wiki,
    private val found : Boolean,
    private val node: Node,
    private val wikiException: WikiException?,

    ) : Function1<PageTemplate, Unit> {

    override fun invoke(template: PageTemplate) {

        template.pageTitle(content = WikiViewTitle(pageName))
        template.pageHeading(content = WikiViewHeading(pageName))
        template.pageTools(content = WikiViewTools(found, wiki, pageName))
        template.content(content = WikiViewContentBlock(found, node, wiki, pageName, wikiException))
        if (!isFullWidth) {
            // The navigation page is sought in the page's own namespace first. If neither
            // namespace has one, no navigation block is set.
            var nav = PageName(pageName.namespace, wiki.navigationPageTitle)
            // Fall back to the navigation page of the default namespace.
            if (! nav.exists()) {
                nav = PageName(wiki.wikiEngine.defaultNamespace, wiki.navigationPageTitle)
            }
            if (nav.exists()) {
                // The parse error is returned rather than thrown, so the navigation still renders
                // alongside its error heading.
                val (navDetails, navException) = wiki.parseWithError(nav, nav.load())
                val navRootNode = navDetails.rootNode
                template.navigation(content = WikiViewNavigationBlock(navRootNode, wiki, navException))
            }
        }

    }
}
