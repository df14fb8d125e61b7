/*
 * Renders a wiki block as an HTML table: one header row from the schedule headings, then one row
 * for each data line of the node's text. Each line gives a plant name, space-separated cell keys
 * whose CSS classes and titles come from the schedule data, and optional notes that get their own
 * spanning row beneath.
 */
package uk.co.ixrerix.brentwood.home.garden

import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.table
import kotlinx.html.td
import kotlinx.html.th
import kotlinx.html.title
import kotlinx.html.tr

import uk.co.ixrerix.brentwood.wiki.PageName
import uk.co.ixrerix.brentwood.wiki.URLFactory
import uk.co.ixrerix.brentwood.wiki.WikiEngine
import uk.co.ixrerix.brentwood.wiki.tree.SimpleParentNode

class ScheduleNode(line: Int, column: Int, val pageName: PageName, val scheduleData: ScheduleData) :
    SimpleParentNode(line, column) {

    override fun isBlock() = true
    override fun isPlainTextContent() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {

        // The block body is read as raw text and parsed line by line here.
        val lines = text()
        parent.table(classes = scheduleData.tableClass) {

            // Heading, e.g. the names of the 12 months
            tr {
                th { /* An empty cell above the row headings */ }
                for (heading in scheduleData.headings) {
                    th(classes = "month") { +heading }
                }
            }

            var line = ""
            for (l in lines.split('\n')) {
                line = l.trim()
                // Blank lines and lines starting with # or // are treated as comments.
                if (line.isEmpty() || line.startsWith("#") || line.startsWith("//")) {
                    continue // Ignore this
                }

                // The line contains row data in the form
                // Plant | months other data...
                val p1 = line.indexOf('|')
                if (p1 < 0) continue // Lines without a bar are skipped
                val p2 = line.indexOf('|', p1 + 1)
                // Plant + months data
                val plantName = line.substring(0, p1).trim()
                // Example: "Rose | a a b | prune" gives plantName "Rose" and months "a a b"; with
                // no second bar, the rest of the line is all month data.
                val months = if (p2 < 0) line.substring(p1 + 1).trim() else line.substring(p1 + 1, p2).trim()

                // Declared outside the row builder so the notes row below can read how many month
                // cells were emitted.
                var columns = 0 // For column span on extra notes.
                tr {
                    // Plant names resolve in the current page's namespace; existing pages are
                    // linked, and others are shown as a plain title.
                    val plantPageName = engine.createName(plantName, pageName.namespace)
                    th(classes = "rowHeading") {
                        // The heading also spans the notes row, so the notes row needs no heading
                        // cell of its own.
                        if (p2 > 0) rowSpan = "2"
                        if (plantPageName.exists()) {
                            a(href = engine.urlFactory.view(plantPageName)) { +plantPageName.title }
                        } else {
                            +plantPageName.title
                        }
                    }
                    // Splits on single spaces, so doubled spaces yield empty keys, each of which
                    // still produces a cell with no extra class.
                    for (month in months.split(" ")) {
                        columns++
                        val cssClass = scheduleData.cellClasses[month]
                        td(classes = if (cssClass == null) "scheduleCell" else "scheduleCell $cssClass") {
                            scheduleData.cellTitles[month]?.let { title = it }
                            +"\u00A0" // nbsp
                        }
                    }
                }
                if (p2 > 0) { // Notes after the months (normally a colspan row)
                    tr {
                        td {
                            // Spans the month cells only, for example three for "a a b".
                            colSpan = columns.toString()
                            +line.substring(p2 + 1).trim()
                        }
                    }
                }
            }

        }
    }
}
