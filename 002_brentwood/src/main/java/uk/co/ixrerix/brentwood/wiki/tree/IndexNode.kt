package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.li
import kotlinx.html.ul
import uk.co.ixrerix.brentwood.util.GroupBy
import uk.co.ixrerix.brentwood.wiki.Namespace
import uk.co.ixrerix.brentwood.wiki.WikiEngine

/**
 * Links to every page of the [namespace], grouped by the first character of their titles. Hidden
 * pages and relations are left out.
 */
class IndexNode(line: Int, column: Int, val namespace: Namespace) : SimpleNode(line, column) {

    override fun isBlock() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {
        val names = namespace.list().filter { !it.isRelation() && !it.isHidden() }.sorted()

        val groupBy = GroupBy(names) { it.title.first() }
        engine.layout.groupByInitials(parent, groupBy)

        for (initial in groupBy.usedInitials()) {
            engine.layout.groupByAnchor(parent, groupBy, initial)

            parent.ul("index") {
                for (pageName in groupBy.itemsForInitial(initial)) {
                    li { a(engine.urlFactory.view(pageName)) { +pageName.title } }
                }
            }
        }
    }
}
