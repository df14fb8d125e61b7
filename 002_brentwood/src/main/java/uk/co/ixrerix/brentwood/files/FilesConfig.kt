package uk.co.ixrerix.brentwood.files

import java.io.File
import org.intellij.markdown.flavours.MarkdownFlavourDescriptor
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor

/**
 * How the folder [baseDirectory] is shown at [webPath]. [prefix] (linking to [prefixLink]) comes
 * before the path in the heading. With [rawText], text files are sent as they are, otherwise
 * within a page. The icons are served at [resourcesPath].
 */
class FilesConfig(
    val webPath: String,
    val baseDirectory: File,
    val prefix: String? = null,
    val prefixLink: String? = null,
    val rawText: Boolean = true,
    val resourcesPath: String = "$webPath/resources"
) {
    var textExtensions = listOf("txt", "kt", "kts", "java", "xml", "json", "properties", "gradle", "sh", "css", "js")
    var markdownExtensions = listOf("md")
    var htmlExtensions = listOf("html", "htm")
    var imageExtensions = listOf("png", "jpg", "jpeg", "gif", "svg", "webp")

    /**
     * A folder holding one of these is redirected to it, rather than listed.
     */
    var indexFiles = listOf("index.html")

    var markdownFlavour: MarkdownFlavourDescriptor = GFMFlavourDescriptor()
}
