/*
 * Describes one software project rooted at a directory and renders its README.md as HTML. The file
 * paths, the API and download flags and the latest version are read from disk once, at
 * construction. readme returns the whole document minus its title, while summary returns only its
 * first paragraph. Both cache their HTML under one shared flavour field, so a call with a
 * different flavour clears both caches.
 */
package uk.co.ixrerix.brentwood.software

import java.io.File
import org.intellij.markdown.IElementType
import org.intellij.markdown.flavours.MarkdownFlavourDescriptor
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.parser.MarkdownParser

data class SoftwareProject(
    val id: String,
    val label: String,
    val directory: File,
    val hosted: String? = null,
    val deprecated: Boolean = false,
) {

    /**
     * Same directory/id folder that the README is read from.
     */
    val filesDirectory = File(directory, id)
    val thumbnailFile = File(filesDirectory, "thumbnail.png")
    val apiDirectory = File(directory, "api")
    val hasAPI = apiDirectory.exists()
    /**
     * Greatest entry name by string order; empty when the folder is empty or cannot be listed.
     */
    val latestVersion = apiDirectory.list()?.maxOrNull() ?: ""
    val downloadDirectory = File(directory, "download")
    val hasDownloads = downloadDirectory.exists()

    private var markdownFlavour: MarkdownFlavourDescriptor? = null
    private var readme: String? = null
    private var summary: String? = null

    /**
     * Missing files only print warnings; construction still succeeds.
     */
    init {
        if (!directory.exists()) {
            println("WARNING : Software '$id' not found : '$directory'")
        }
        val readmeFile = File(File(directory, id), "README.md")
        if (!readmeFile.exists()) {
            println("WARNING : README.md for software '$id' not found : '$readmeFile'")
        }

    }

    fun readme(markdownFlavour: MarkdownFlavourDescriptor): String {

        // Flavours are compared with equals; a new one invalidates both caches, since they share
        // one flavour field.
        if (markdownFlavour != this.markdownFlavour) {
            readme = null
            summary = null
        }
        readme?.let {
            return it
        }

        this.markdownFlavour = markdownFlavour

        val file = File(File(directory, id), "README.md")
        if (!file.exists()) {
            // A missing file caches an empty result, so it is not checked again until the flavour
            // changes.
            readme = ""
            return ""
        }
        val md = file.readText().split("\n")

        var builder = StringBuilder()
        var lookingForHeader = true
        // Keeps every line except the title: the first '#' line, or a setext underline, which also
        // drops everything buffered before it. For 'Tool', '====', 'Text' the result is 'Text'.
        md.forEach { line ->
            if (lookingForHeader && line.startsWith("#")) {
                lookingForHeader = false
            } else if (lookingForHeader && (line.startsWith("--") || line.startsWith("=="))) {
                lookingForHeader = false
                builder = StringBuilder()
            } else {
                builder.append(line).append("\n")
            }
        }
        val markdownText = builder.toString()
        val parsedTree = MarkdownParser(markdownFlavour).parse(IElementType("ROOT"), markdownText)
        // The generator is given the same text that was parsed, since the tree points into it.
        val html = HtmlGenerator(markdownText, parsedTree, markdownFlavour).generateHtml()
        readme = html
        return html
    }

    fun summary(markdownFlavour: MarkdownFlavourDescriptor): String {

        if (markdownFlavour != this.markdownFlavour) {
            readme = null
            summary = null
        }
        summary?.let {
            return it
        }

        this.markdownFlavour = markdownFlavour

        val file = File(File(directory, id), "README.md")
        if (!file.exists()) {
            summary = ""
            return ""
        }
        val md = file.readText().split("\n")

        var builder = StringBuilder()
        // Blank lines before any text are skipped. For 'Tool', '====', '', 'Does X.', '', 'More'
        // the result is 'Does X.'.
        for (line in md) {
            if (line.isBlank()) {
                // The summary ends at the first blank line after some text.
                if (builder.isNotEmpty()) {
                    break
                }
            } else if (line.startsWith("#")) {
                // Headings are skipped.
            } else if (line.startsWith("--") || line.startsWith("==")) {
                builder = StringBuilder()
            } else {
                builder.append(line).append("\n")
            }
        }
        val markdownText = builder.toString()
        val parsedTree = MarkdownParser(markdownFlavour).parse(IElementType("ROOT"), markdownText)
        val html = HtmlGenerator(markdownText, parsedTree, markdownFlavour).generateHtml()
        summary = html
        return html
    }

}
