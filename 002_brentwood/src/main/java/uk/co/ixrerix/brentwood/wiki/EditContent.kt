package uk.co.ixrerix.brentwood.wiki

import io.ktor.html.Placeholder
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.html.*
import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * Renders the edit form. The refs hold values from the previous submission, so a preview
 * round-trip keeps the text, caret and message.
 */
class EditContent(
    private val wiki: Wiki,
    private val pageName: PageName,
    private val line: Ref.ObjectRef<Int?>,
    private val column: Ref.ObjectRef<Int?>,
    private val caretOffset: Ref.IntRef,
    private val source: Ref.ObjectRef<String?>,
    private val message: Ref.ObjectRef<String?>,
    private val preview: Ref.BooleanRef,
    private val rootNode: Node? // From a preview or null
) {

    operator fun invoke(flow: FlowContent, placeholder: Placeholder<FlowContent>) {

        val rootDir = wiki.wikiEngine.baseDir.absoluteFile
        val currentDir = File(rootDir, pageName.namespace.baseDirName).absoluteFile

        val namePrefix = pageName.name + "--"
        val mediaFiles = if (currentDir.exists()) {
            // Lists media for this page: names starting with "<name>--", e.g. "Home--photo.png"
            // for page "Home", excluding names ending "-t.wiki". listFiles can return null, so
            // that case falls back to empty.
            currentDir.listFiles { _, name -> name.startsWith(namePrefix) && !name.endsWith("-t.wiki") } ?: emptyArray()
        } else {
            emptyArray()
        }

        // Multipart encoding lets the file input travel in the same post as the source text.
        flow.form(
            NamePages.editUrl,
            encType = FormEncType.multipartFormData,
            method = FormMethod.post
        ) {

            // Identify the page being edited
            hiddenInput { this.name = "namespace"; value = pageName.namespace.id }
            hiddenInput { this.name = "pageName"; value = pageName.name }

            wiki.layout.textTool(this, NamePages.spellUrl(pageName)) { +"Spell Check" }
            br()
            // Line and column are sent back only when known, so the next submission carries them
            // again.
            if (line.element != null) {
                hiddenInput { name = "line"; value = "${line.element!!}" }
            }
            if (column.element != null) {
                hiddenInput { name = "column"; value = "${column.element!!}" }
            }

            textArea {
                id = "source"
                this.name = "source"
                val cursorows = 20
                rows = "$cursorows"
                attributes["cols"] = "80"
                // The caret offset is passed to the page as a data attribute on the text area.
                attributes["data-startCaretOffset"] = "${caretOffset.element}"
                +(source.element ?: "")
            }

            div {
                style = "margin: 1em 0 1em 0; font-size: 1.2em"
                +"Message:"
                br()
                input {
                    type = InputType.text
                    placeholder = "Description of changes"
                    style = "width:100%"
                    name = "message"
                    // With no earlier message, this defaults to "Edited : " plus the namespace
                    // default name and page path.
                    value = message.element ?: "Edited : ${pageName.namespace.defaultName} ${pageName.path}"
                }
            }

            br()
            button {
                +"Do not Save"
                name = "cancel"
                value = "1"
            }
            +" "
            button {
                +"Preview"
                name = "preview"
                value = "1"
            }
            +" "
            button {
                +"Save"
                name = "save"
                value = "1"
            }
            br()
            br()

            +"Upload Media"
            div {
                input(InputType.file, name = "file") {}
                // This submit shares the name "save" with the Save button, so uploading posts the
                // same save flag.
                input {
                    type = InputType.submit
                    name = "save"
                    value = "1"
                    +"Upload"
                }
            }

            if (mediaFiles.isNotEmpty()) {
                ul {
                    mediaFiles.forEach { mediaFile ->
                        li {
                            // The href is the bare file name, so it resolves relative to the
                            // current URL.
                            a(target = "_blank", classes = "internal media", href = mediaFile.name) {
                                +mediaFile.name
                            }
                            +"  "
                            wiki.layout.iconTool(this@form, wiki.wikiEngine.urlFactory.deleteMedia(mediaFile.name), "trash-icon") {
                            }
                        }
                    }
                }
            }

            hr()
            if (rootNode == null) {
                p { }
            } else {
                div {
                    strong { +"Preview" }
                }
                val errorList = ErrorList()
                val content = rootNode.toHtml(HtmlGeneration(errorList, wiki.wikiEngine, pageName))
                // The preview is markup produced by toHtml, so it is inserted without escaping.
                unsafe {
                    +content
                }
            }
            hr()

        }

    }
}
