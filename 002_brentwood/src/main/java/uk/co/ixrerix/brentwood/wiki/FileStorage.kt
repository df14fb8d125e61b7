package uk.co.ixrerix.brentwood.wiki

import io.ktor.features.NotFoundException
import java.io.File
import java.io.InputStream
import java.util.Date
import uk.co.ixrerix.brentwood.BrentwoodException

/**
 * Keeps each namespace's pages in the folder [baseDir]/namespace :
 * the source of page "Title" in "Title.wiki", exactly as saved, and the media file of a media page
 * beside it ("Sunset.jpg"). Each save moves the previous source to [baseDir]/.versions/namespace/Title/N
 * (N = 1, 2 ...), and files derived from the media live in [baseDir]/.relations/namespace/relation/Title.
 */
class FileStorage(val baseDir: File) : Storage {

    /**
     * Refuses names that could leave the folder or clash with another page's files.
     */
    private fun safe(name: String): String {
        if (name.isEmpty() || name == "." || name == ".." || name.endsWith(".wiki") || name.any { it == '/' || it == '\\' || it == '\u0000' }) {
            throw NotFoundException(name)
        }
        return name
    }

    private fun dir(namespace: Namespace) = File(baseDir, safe(namespace.name))

    private fun sourceFile(pageName: PageName) = File(dir(pageName.namespace), safe(pageName.title) + ".wiki")

    private fun versionsDir(pageName: PageName) = File(baseDir, ".versions/${safe(pageName.namespace.name)}/${safe(pageName.title)}")

    private fun versionFile(pageName: PageName) = if (pageName.version == null) sourceFile(pageName) else File(versionsDir(pageName), "${pageName.version}")

    private fun relationsDir(namespace: Namespace) = File(baseDir, ".relations/${safe(namespace.name)}")

    /**
     * Every file of the page apart from its source: media, versions and derived files.
     */
    private fun otherFiles(pageName: PageName): List<File> {
        val relations = relationsDir(pageName.namespace).listFiles()?.map { File(it, pageName.title) } ?: emptyList()
        return listOf(mediaFile(pageName.copy(relation = null)), versionsDir(pageName)) + relations
    }

    override fun exists(pageName: PageName) = versionFile(pageName).isFile

    override fun load(pageName: PageName): String {
        val file = versionFile(pageName)
        if (!file.isFile) throw NotFoundException("$pageName")
        return file.readText()
    }

    override fun save(pageName: PageName, source: String) {
        val file = sourceFile(pageName)
        if (file.exists()) {
            val dir = versionsDir(pageName)
            dir.mkdirs()
            val number = (dir.list()?.mapNotNull { it.toIntOrNull() }?.maxOrNull() ?: 0) + 1
            file.renameTo(File(dir, "$number"))
        }
        file.parentFile.mkdirs()
        file.writeText(source)
    }

    override fun delete(pageName: PageName) {
        sourceFile(pageName).delete()
        otherFiles(pageName).forEach { it.deleteRecursively() }
    }

    override fun rename(pageName: PageName, newTitle: String) {
        val newName = PageName(pageName.namespace, newTitle)
        if (sourceFile(newName).exists()) throw BrentwoodException("$newName already exists")
        sourceFile(pageName).renameTo(sourceFile(newName))
        otherFiles(pageName).zip(otherFiles(newName)).forEach { (from, to) -> from.renameTo(to) }
    }

    override fun saveMedia(pageName: PageName, input: InputStream) {
        val file = mediaFile(pageName)
        file.parentFile.mkdirs()
        file.outputStream().use { input.copyTo(it) }
        // Derived files (e.g. thumbnails) of the old media are out of date.
        relationsDir(pageName.namespace).listFiles()?.forEach { File(it, pageName.title).delete() }
    }

    override fun mediaExists(pageName: PageName) = mediaFile(pageName).isFile

    override fun mediaFile(pageName: PageName): File {
        val relation = pageName.relation ?: return File(dir(pageName.namespace), safe(pageName.title))
        return File(relationsDir(pageName.namespace), "${safe(relation)}/${safe(pageName.title)}")
    }

    override fun versions(pageName: PageName): List<PageName> {
        val numbers = versionsDir(pageName).list()?.mapNotNull { it.toIntOrNull() }?.sorted() ?: emptyList()
        val current = PageName(pageName.namespace, pageName.title)
        return numbers.map { current.copy(version = it) } + if (current.exists()) listOf(current) else emptyList()
    }

    override fun date(pageName: PageName) = Date(versionFile(pageName).lastModified())

    override fun list(namespace: Namespace): List<PageName> {
        val names = dir(namespace).list()?.filter { it.endsWith(".wiki") } ?: emptyList()
        return names.map { PageName(namespace, it.removeSuffix(".wiki")) }.sorted()
    }
}
