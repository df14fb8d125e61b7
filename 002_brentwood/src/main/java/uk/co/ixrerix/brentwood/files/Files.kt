/*
 * Serves a folder tree over HTTP. A catch-all GET route passes the request path as parts to
 * fileOrDirectory, which checks them against the configured base directory and picks a handler.
 * Text files are sent raw or wrapped in a pre block, and markdown files are rendered to HTML.
 * Other files are sent as they are. Folders redirect to the first index file found, or else get a
 * sorted listing table. Each HTML page is built from the layout template and gets a breadcrumb
 * heading from pageHeading, and listing rows draw on fileIcon and humanReadableSize.
 */
package uk.co.ixrerix.brentwood.files

import io.ktor.application.ApplicationCall
import io.ktor.features.NotFoundException
import io.ktor.request.uri
import io.ktor.response.respondFile
import io.ktor.response.respondRedirect
import io.ktor.routing.Route
import io.ktor.routing.get

import java.io.File
import java.text.DecimalFormat
import java.util.Date

import kotlinx.html.FlowContent
import kotlinx.html.TR
import kotlinx.html.a
import kotlinx.html.div
import kotlinx.html.img
import kotlinx.html.p
import kotlinx.html.pre
import kotlinx.html.table
import kotlinx.html.td
import kotlinx.html.th
import kotlinx.html.title
import kotlinx.html.tr
import kotlinx.html.unsafe

import org.intellij.markdown.IElementType
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.parser.MarkdownParser

import uk.co.ixrerix.brentwood.LayoutComponent
import uk.co.ixrerix.brentwood.layout.Layout
import uk.co.ixrerix.brentwood.layout.PageTemplate
import uk.co.ixrerix.brentwood.util.escapeURLPathParams
import uk.co.ixrerix.brentwood.util.joinPath
import uk.co.ixrerix.brentwood.util.respondHtmlTemplate
import uk.co.ixrerix.brentwood.util.safePathParts
import uk.co.ixrerix.brentwood.util.staticResources

/**
 * Checked in this order by humanReadableSize, so the largest unit must come first; units are
 * decimal, so a kB is 1000 bytes.
 */
private val sizes = listOf(Pair(1E12, "TB"), Pair(1E9, "GB"), Pair(1E6, "MB"), Pair(1000.0, "kB"))

/**
 * Shows one or two decimals, e.g. 1.234567 gives "1.23" and 2.0 gives "2.0". A new one each time, as
 * a DecimalFormat can't be shared between request threads.
 */
private val sizeFormat get() = DecimalFormat("0.0#")

/**
 * Browses the folder of [config] at its webPath, with the icons at "/resources".
 */
class Files(layout: Layout, val config: FilesConfig) : LayoutComponent(layout, config.webPath) {

    override fun route(route: Route) {
        // The icon images are served from classpath resources in this class's package.
        route.staticResources("/resources", Files::class.java.packageName)
        route.get("/{path...}") {
            // The tailcard {path...} captures the whole rest of the URL, which reaches the handler
            // as a list of parts.
            fileOrDirectory(context, layout, config, context.safePathParts("path"))
        }
    }
}


suspend fun fileOrDirectory(call: ApplicationCall, layout: Layout, config: FilesConfig, pathParts: List<String>) {
    val path = joinPath(pathParts)
    // Used as the root for isWithin and as the stopping point when the hidden check below walks up
    // the parents of fileOrDir.
    val baseDir = File(config.baseDirectory, "")
    val fileOrDir = File(config.baseDirectory, path)
    // Paths that normalise outside the base directory, missing files and hidden files, or files in
    // hidden folders, all get the same not-found response.
    if (isWithin(baseDir, fileOrDir) && fileOrDir.exists() &&
            generateSequence(fileOrDir) { it.parentFile }.takeWhile { it != baseDir }.none { it.isHidden }) {
        // The extension is lowercased, so "README.MD" matches "md". Text is checked before
        // markdown, so an extension listed in both is treated as text.
        if (fileOrDir.isFile) {
            val extension = fileOrDir.extension.lowercase()
            if (config.textExtensions.contains(extension)) {
                if (config.rawText) {
                    call.respondFile(fileOrDir)
                } else {
                    textFile(call, layout, config, fileOrDir, pathParts)
                }
            } else if (config.markdownExtensions.contains(extension)) {
                markdownFile(call, layout, config, fileOrDir, pathParts)
            } else {
                call.respondFile(fileOrDir)
            }
        } else {

            // Index names are tried in config order, and the first one that exists as a regular
            // file wins. A folder holding no such file falls through to the listing.
            for (index in config.indexFiles) {
                val indexFile = File(fileOrDir, index)
                if (indexFile.exists() && indexFile.isFile) {
                    call.respondRedirect(config.webPath + path + "/" + index)
                    return
                }
            }

            directory(call, layout, config, fileOrDir, pathParts)
        }

    } else {
        throw NotFoundException()
    }
}

/**
 * Reads the whole file into memory, parses it with the configured markdown flavour and generates
 * HTML from the tree. Inside unsafe, that HTML is inserted as markup rather than as escaped text.
 */
suspend fun markdownFile(call: ApplicationCall, layout: Layout, config: FilesConfig, file: File, pathParts: List<String>) {
    val markdown = file.readText()
    val parsedTree = MarkdownParser(config.markdownFlavour).parse(IElementType("ROOT"), markdown)
    val html = HtmlGenerator(markdown, parsedTree, config.markdownFlavour).generateHtml()

    call.respondHtmlTemplate(layout.createTemplate(true, call.request.uri)) {
        pageHeading(config, pathParts)
        content {
            div(classes="markdown") {
                unsafe {
                    +html
                }
            }
        }
    }

}

/**
 * The file is added as a text node, so kotlinx.html escapes it, and the pre element keeps its line
 * breaks and spacing.
 */
suspend fun textFile(call: ApplicationCall, layout: Layout, config: FilesConfig, file: File, pathParts: List<String>) {
    val text = file.readText()

    call.respondHtmlTemplate(layout.createTemplate(true, call.request.uri)) {
        pageHeading(config, pathParts)
        content {
            pre {
                +text
            }
        }
    }
}

suspend fun directory(call: ApplicationCall, layout: Layout, config: FilesConfig, dir: File, pathParts: List<String>) {

    val path = joinPath(pathParts)

    // listFiles returns null on an I/O error, which gives an empty list here. Hidden entries are
    // left out, as in fileOrDirectory. Sorting uses File's path order, and folders are listed
    // before files.
    val directories = dir.listFiles()?.filter { it.isDirectory && !it.isHidden }?.sorted() ?: listOf()
    val files = dir.listFiles()?.filter { it.isFile && !it.isHidden }?.sorted() ?: listOf()

    // Makes sure the link base ends in a slash, so an escaped entry name can be appended to it
    // directly.
    val pathSlash = if (path.endsWith('/')) path else path + "/"
    val pathString = if (pathSlash == "/") config.webPath + "/" else config.webPath + pathSlash

    // At the top folder, File("/").parent is null, so no parent-directory tool is shown. For
    // "/a/b" the parent is "/a".
    val parent = File("/" + path).parent

    call.respondHtmlTemplate(layout.createTemplate(true, call.request.uri)) {
        pageHeading(config, pathParts)

        pageTools {
            if (parent != null) {
                layout.imageTool(this, config.webPath + parent) {
                    title = "Parent Directory"
                    img(src = "/style/up.png", alt = "folder")
                }
            }
        }

        content {

            if (files.isEmpty() && directories.isEmpty()) {
                p { +"Empty" }

            } else {

                table("plain") {
                    tr {
                        th { +"Name" }
                        th { +"Last Modified" }
                        th { colSpan = "2"; +"Size" }
                    }
                    for (subdirectory in directories) {
                        tr {
                            td {
                                a(href = pathString + escapeURLPathParams(listOf(subdirectory.name))) {
                                    img(src = config.resourcesPath + "/folder.png", alt = "folder")
                                    +" "
                                    +subdirectory.name
                                }
                            }
                            td { +Date(subdirectory.lastModified()).toString() }
                            // Folders have no size, so one empty cell spans both size columns.
                            td { colSpan = "2" }
                        }
                    }
                    for (file in files) {
                        tr {
                            td {
                                a(href = pathString + escapeURLPathParams(listOf(file.name))) {
                                    fileIcon(this, config, file)
                                    +" "
                                    +file.name
                                }
                            }
                            td { +Date(file.lastModified()).toString() }
                            // Adds two cells, the number and its unit, to fill the two columns
                            // under the "Size" header.
                            humanReadableSize(this, file.length())
                        }
                    }
                }

            }

        }
    }

}

/**
 * Sets the page title to the current web path and builds the breadcrumb heading. An optional
 * prefix comes first, then a "/" link to the root. Each part except the last links to the escaped
 * parts up to and including it, and the last part is plain text.
 */
fun PageTemplate.pageHeading(config: FilesConfig, pathParts: List<String>) {
    val path = joinPath(pathParts)

    val pathSlash = if (path.endsWith('/')) path else path + "/"
    val pathString = if (pathSlash == "/") config.webPath + "/" else config.webPath + pathSlash

    pageTitle {
        +pathString
    }

    pageHeading {
        // The prefix is shown as plain text unless prefixLink is set, in which case it becomes a
        // link.
        if (config.prefix != null) {
            if (config.prefixLink != null) {
                a(href = config.prefixLink) { +config.prefix }
            } else {
                +config.prefix
            }
            +" "
        }

        a(href = "${config.webPath}/") {
            +"/"
        }
        +" "
        // With no parts the range 0 until -1 is empty, so only the root link is shown.
        for (i in 0 until pathParts.size - 1) {
            val part = pathParts[i]
            a(href = "${config.webPath}/${escapeURLPathParams(pathParts.subList(0, i + 1))}") {
                +part
            }
            +" / "
        }
        pathParts.lastOrNull()?.let { +it }
    }
}


private fun isWithin(base: File, file: File): Boolean {
    // normalize removes "." and ".." segments, so a path such as "../x" resolves outside the base
    // and fails the check. Path.startsWith compares whole name elements, so "/base2" does not
    // count as within "/base".
    val basePath = base.absoluteFile.toPath().normalize()
    return file.absoluteFile.toPath().normalize().startsWith(basePath)
}

/**
 * The first list that holds the lowercased extension picks the icon, and an extension found in
 * none of them gets the generic file icon.
 */
private fun fileIcon(parent: FlowContent, config: FilesConfig, file: File) {
    val ext = file.extension.lowercase()
    if (config.textExtensions.contains(ext)) {
        parent.img(src = config.resourcesPath + "/text.png", alt = "text")
    } else if (config.markdownExtensions.contains(ext)) {
        parent.img(src = config.resourcesPath + "/markdown.png", alt = "html")
    } else if (config.htmlExtensions.contains(ext)) {
        parent.img(src = config.resourcesPath + "/html.png", alt = "html")
    } else if (config.imageExtensions.contains(ext)) {
        parent.img(src = config.resourcesPath + "/image.png", alt = "image")
    } else {
        parent.img(src = config.resourcesPath + "/file.png", alt = "file")
    }
}

/**
 * Uses the first unit whose size the value reaches. For example, 1,500,000 bytes skips TB and GB,
 * matches 1E6, and shows "1.5" with "MB". Below 1000, for example 999, no unit matches and the
 * exact count is shown with "bytes".
 */
private fun humanReadableSize(tr: TR, size: Long) {
    val sizeD = size.toDouble()

    for (s in sizes) {
        if (sizeD >= s.first) {
            tr.td(classes = "right") {
                +sizeFormat.format(sizeD / s.first)
            }
            tr.td { +s.second }
            return
        }
    }
    tr.td(classes = "right") { +size.toString() }
    tr.td { +"bytes" }
}
