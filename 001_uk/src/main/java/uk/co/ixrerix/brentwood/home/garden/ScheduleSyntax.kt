/*
 * Recognises the schedule block and builds a ScheduleNode for it, passing the same ScheduleData to
 * every node.
 */
package uk.co.ixrerix.brentwood.home.garden

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.syntax.AbstractWikiSyntax
import uk.co.ixrerix.brentwood.wiki.tree.Node

class ScheduleSyntax(
    prefix: String = "{{schedule",
    suffix: String = "}}",
    val scheduleData: ScheduleData = ScheduleData(),
    val isFullWidth: Boolean = true
) :
    AbstractWikiSyntax(prefix, suffix) {


    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> {

        if (isFullWidth) {
            // Marks the page for full-width layout through the parser's custom data.
            details.customData["fullWidth"] = true
        }

        return Pair(column + prefix.length, ScheduleNode(line, column, details.pageName, scheduleData))
    }

}
