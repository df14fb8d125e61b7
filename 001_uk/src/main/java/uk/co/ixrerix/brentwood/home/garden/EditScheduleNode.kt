/*
 * Renders an in-page editor for a garden schedule. The schedule page is parsed and rendered as
 * usual, and then a POST form aimed at this page's edit URL and an inline script are added after
 * it. On load, the script fills cells from the rows kept in this node's first child. Each row is a
 * line of the form "name | m1 m2 …", where "." leaves a cell as rendered. Clicking a cell cycles
 * it through Y, N and blank. On save, the script rebuilds the whole markup (opening tag, rows and
 * closing tag) into the form's hidden source field.
 */
package uk.co.ixrerix.brentwood.home.garden

import kotlinx.html.FlowContent
import kotlinx.html.FormEncType
import kotlinx.html.FormMethod
import kotlinx.html.InputType
import kotlinx.html.form
import kotlinx.html.id
import kotlinx.html.input
import kotlinx.html.onClick

import uk.co.ixrerix.brentwood.util.inlineScript
import uk.co.ixrerix.brentwood.wiki.PageName
import uk.co.ixrerix.brentwood.wiki.WikiEngine
import uk.co.ixrerix.brentwood.wiki.tree.Node
import uk.co.ixrerix.brentwood.wiki.tree.SimpleParentNode

/**
 * prefix and suffix are the markup delimiters written back around the regenerated rows; myPageName
 * is the page being edited, and schedulePageName is the page whose tables are shown.
 */
class EditScheduleNode(
        line: Int,
        column: Int,
        private val prefix: String,
        private val suffix: String,
        private val myPageName: PageName,
        private val schedulePageName: PageName
) : SimpleParentNode(line, column) {

    override fun isBlock() = true

    override fun isPlainTextContent() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {

        // The schedule page is loaded and parsed again on every render. The script finds its
        // tables by the class "schedule", which is ScheduleData's default tableClass.
        val scheduleNode = engine.parser.parse(schedulePageName, schedulePageName.load()).rootNode
        scheduleNode.render(parent, engine)

        // The form is a multipart POST to this page's edit URL; the field named source carries the
        // generated page text.
        parent.form(action = engine.urlFactory.edit(myPageName), encType = FormEncType.multipartFormData, method = FormMethod.post) {
            // saveSchedule uses this id to find the field it fills.
            input(InputType.hidden, name = "source") {
                id = "scheduleSource"
            }
            input(InputType.submit, name = "save") {
                // saveSchedule runs before the submit goes ahead. For example, a heading "Carrots"
                // (7 characters) is padded with 13 spaces to 20, then " |" is added, so the pipe
                // sits at column 22. Each cell then adds a space and its text, with a blank cell
                // written as ".", so the row ends " Y . N". Headings of 20 or more characters get
                // a single space before the pipe.
                onClick = "saveSchedule();"
                value = "Save Schedule"
            }

        }

        // Only the first child holds the saved rows. With no child, the script gets an empty
        // string, its map stays empty and every cell keeps what the schedule page rendered. For
        // example, the line "Carrots | . i o" leaves the first Carrots cell alone and sets the
        // next two to "i" and "o".
        val tableNode: Node? = children.firstOrNull()
        // Escaped so that it can be placed inside a JavaScript string literal within a script element.
        val data = tableNode?.text()
                ?.replace("\\", "\\\\")
                ?.replace("\"", "\\\"")
                ?.replace("\n", "\\n")
                ?.replace("</", "<\\/") ?: ""

        // Makes the "scheduleCell" TD elements clickable, fills the tables from the schedule data,
        // and writes the edited schedule back into the form's hidden "source" field when saving.
        parent.inlineScript("""
function makeCellsClickable() {
    var cells = document.getElementsByClassName("scheduleCell");
    var cellCount = cells.length;
    for (var i = 0; i < cellCount; i++) {
        cells[i].onclick = function(event) {
            var value = this.innerHTML;
            if (value == "Y") {
                this.innerHTML = "N";
            } else if (value == "N" ) {
                this.innerHTML = "&nbsp;";
            } else {
                this.innerHTML = "Y";
            }
            event.stopPropagation();
        };
    } 
}

function updateTables( data ) {
    var map = new Map();
    var lines = data.split( "\n");
    for (l = 0; l < lines.length; l ++ ) {
        var line = lines[l];
        var pipe = line.indexOf( "|" );
        if (pipe > 0) {
            var name = line.substring( 0, pipe ).trim();
            var months = line.substring( pipe +1 ).trim().split( " " );
            map.set(name,months);
        }
    }
    
    var tables = document.getElementsByClassName( "schedule" );
    for (t = 0; t < tables.length; t ++ ) {
        var table = tables[t];
        var rows = table.rows;
        for (r = 0; r < rows.length; r ++ ) {
            var row = rows[r];
            var cells = row.children;
            var monthIndex = 0;
            var name = "";
            for (c = 0; c < cells.length; c ++ ) {
                var cell = cells[c];
                if (cell.className.includes( "rowHeading" ) ) {
                    name = cell.innerText;
                } else if ( cell.className.includes( "scheduleCell" ) ) {
                    var months = map.get(name);
                    if (months != null && months.length > monthIndex) {
                        var month = months[monthIndex];
                        if (month != ".") {
                            cell.innerText = month;
                        }
                        monthIndex ++;
                    }
                }
            }
        }
    }

}

function saveSchedule() {
    var tables = document.getElementsByClassName( "schedule" );
    var rowData = null;
    var rowsData = "";
    for (t = 0; t < tables.length; t ++ ) {
        var table = tables[t];
        var rows = table.rows;
        for (r = 0; r < rows.length; r ++ ) {
            var row = rows[r];
            var cells = row.children;
            for (c = 0; c < cells.length; c ++ ) {
                var cell = cells[c];
                var text = cell.innerText.trim();
                if (text == "") text = ".";
                    
                if (cell.className.includes( "rowHeading" ) ) {
                    if (rowData != null) {
                        rowsData += rowData
                        rowsData += "\n";
                    }
                    var spaces = 20-text.length;
                    if (spaces < 1) spaces = 1;
                    rowData = text + " ".repeat(spaces) + " |";
                } else if (cell.className.includes( "scheduleCell" ) ) {
                    if (text == "") {
                        rowData += " .";
                    } else {
                        rowData += " " + text;
                    }
                }
            }
        }
    }
    if (rowData != null) {
        rowsData += rowData
        rowsData += "\n";
    }
    //console.log( "rowsData = " + rowsData );
    
    var source = document.getElementById( "scheduleSource" );
    source.value = "${prefix}(schedule=\"${schedulePageName}\")\n" + rowsData + "\n${suffix}\n";    
}

window.addEventListener( "load", function() {
    makeCellsClickable();
    updateTables( "${data}" );
});
""")
    }
}
