/*
 * Builds the wiki edit page with kotlinx.html: editContent gives a PageTemplate its title and
 * content, and wikiEditForm renders the form itself. The form posts multipart data back to the
 * page's edit URL. It carries the source text, hidden line and column fields, and three submit
 * buttons. It also adds an optional cheat sheet link and a file input for media pages. When
 * caretOffset is non-negative, it shows the error message and places the caret at that offset once
 * the page loads, and when preview is set it renders rootNode below the editor.
 */
package uk.co.ixrerix.brentwood.wiki

import kotlinx.html.FlowContent
import kotlinx.html.FormEncType
import kotlinx.html.FormMethod
import kotlinx.html.InputType
import kotlinx.html.a
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.h3
import kotlinx.html.id
import kotlinx.html.input
import kotlinx.html.textArea
import uk.co.ixrerix.brentwood.layout.PageTemplate
import uk.co.ixrerix.brentwood.util.inlineScript
import uk.co.ixrerix.brentwood.util.script
import uk.co.ixrerix.brentwood.util.shrinkJavascript
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * Defines `positionCaret(textArea, offset)`, which puts the caret at [offset] and scrolls to it.
 */
const val positionCaret_JS = """
function positionCaret(textArea, offset) {
    textArea.focus();
    textArea.setSelectionRange(offset, offset);
    var line = textArea.value.substring(0, offset).split("\n").length;
    var lineHeight = textArea.scrollHeight / textArea.value.split("\n").length;
    textArea.scrollTop = Math.max(0, (line - 3) * lineHeight);
}
"""

/**
 * The edit page: its title, and the edit form as its content.
 */
internal fun editContent(
        pageName: PageName,
        wiki: Wiki,
        line: Int?,
        column: Int?,
        caretOffset: Int,
        source: String,
        message: String?,
        preview: Boolean,
        rootNode: Node): (PageTemplate) -> Unit = { template ->
    template.pageTitle { +"Edit : $pageName" }
    template.content { wikiEditForm(wiki, pageName, line, column, caretOffset, source, message ?: "", preview, rootNode) }
}

/**
 * Inline extension, so it can only be called inside an HTML flow builder; message is already
 * non-null because editContent turns null into an empty string.
 */
private inline fun FlowContent.wikiEditForm(
        wiki: Wiki,
        pageName: PageName,
        line: Int?,
        column: Int?,
        caretOffset: Int,
        source: String,
        message: String,
        preview: Boolean,
        rootNode: Node) {

    // Multipart encoding is needed for the optional media file input further down to upload its
    // file.
    form(action = wiki.urlFactory.edit(pageName), encType = FormEncType.multipartFormData, method = FormMethod.post) {
        id = "editForm"
        div(classes = "splitVertical") {

            div(classes = "top") {

                textArea {
                    name = "source"
                    id = "editTextArea"
                    autoFocus = true
                    +source
                }
                script(wiki.webPath + "/resources/editWiki.js")

                // Line and column go back only when known, so the next request gets them only if
                // this one had them.
                if (line != null) {
                    input(type = InputType.hidden, name = "line") {
                        value = line.toString()
                    }
                }
                if (column != null) {
                    input(type = InputType.hidden, name = "column") {
                        value = column.toString()
                    }
                }


                h3 {
                    +pageName.toString()
                }


                // A negative caretOffset means no error: neither the message nor the caret script
                // is emitted.
                if (caretOffset >= 0) {
                    h3("error") { +message }

                    inlineScript(positionCaret_JS)
                    // The offset is written straight into the script text, and the call waits for
                    // the load event so the textarea exists.
                    inlineScript(shrinkJavascript("""
                                    window.addEventListener( "load", function() {
                                        positionCaret(document.getElementById( "editTextArea" ), $caretOffset );
                                    });
                                    """))
                }

                // Only the name of the clicked submit button is sent with the form, so the handler
                // can tell Preview, Save and Cancel apart.
                div(classes = "buttons") {
                    input(type = InputType.submit, name = "preview", classes = "button preview") {
                        value = "Preview"
                    }

                    input(type = InputType.submit, name = "save", classes = "button ok") {
                        value = "Save"
                    }

                    input(type = InputType.submit, name = "cancel", classes = "button") {
                        value = "Cancel"
                    }
                }

                // Link to the Cheat Sheet
                val cheatSheet = wiki.wikiEngine.cheatSheet
                // The link opens in a new tab so the edit in progress is kept.
                if (cheatSheet != null) {
                    a(wiki.wikiEngine.urlFactory.view(cheatSheet), target = "_blank") {
                        +"Cheat Sheet"
                    }
                }

                if (pageName.isMedia()) {
                    input(type = InputType.file, name = "media") {
                        id = "file"
                        size = "60"
                    }
                }
            }

            // The bottom pane is always emitted, even when it stays empty without a preview.
            div(classes = "bottom") {
                if (preview) {
                    div(classes = "previewWikiNarrow") {
                        rootNode.render(this, wiki.wikiEngine)
                    }
                }
            }
        }
    }
}
