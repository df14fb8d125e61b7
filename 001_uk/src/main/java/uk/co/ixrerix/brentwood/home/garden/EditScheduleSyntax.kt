/*
 * Turns the editSchedule markup into an EditScheduleNode, and checks at parse time that the
 * required schedule parameter names an existing page.
 */
package uk.co.ixrerix.brentwood.home.garden

import uk.co.ixrerix.brentwood.util.REGEX_PAGE_NAME
import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.WikiException
import uk.co.ixrerix.brentwood.wiki.syntax.AbstractWikiSyntax
import uk.co.ixrerix.brentwood.wiki.syntax.parseParameters
import uk.co.ixrerix.brentwood.wiki.tree.Node

class EditScheduleSyntax(prefix: String = "{{editSchedule", suffix: String = "}}")
    : AbstractWikiSyntax(prefix, suffix) {

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> {
        // Parameters are read from just after the prefix, and end, the position parseParameters
        // reports, is returned alongside the node.
        val (end, values) = parseParameters(parameters, lineStr, column + prefix.length)

        val schedule = values["schedule"]
                ?: throw WikiException(line, column, details, "Expected parameter : schedule")
        // The name is resolved in the namespace of the page being parsed, so it is looked up
        // relative to that page.
        val schedulePageName = details.engine.createName( schedule, details.pageName.namespace )
        if (!schedulePageName.exists()) {
            throw WikiException(line, column, details, "Schedule page '$schedule' does not exist")
        }

        // Records fullWidth = true in the parser's custom data for this page.
        details.customData["fullWidth"] = true

        return Pair(end, EditScheduleNode(line, column, prefix, suffix, details.pageName, schedulePageName))
    }

    companion object {
        val parameters: Map<String, Regex> = mapOf(
                "schedule" to REGEX_PAGE_NAME
        )
    }

}
