/*
 * Implements Storage with no pages. Queries report that nothing exists or return empty lists, and
 * writes, deletes and renames keep nothing. Reads that need an existing page (load, mediaFile and
 * date) throw NotFoundException.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.features.NotFoundException
import java.io.File
import java.io.InputStream
import java.util.Date

/**
 * Holds no pages, for an engine that only parses and renders sources given to it.
 */
class DummyStorage : Storage {

    override fun exists(pageName: PageName) = false

    override fun load(pageName: PageName): String = throw NotFoundException("$pageName")

    /**
     * Nothing is stored, so after a save exists still returns false and load still throws.
     */
    override fun save(pageName: PageName, source: String) {}

    override fun delete(pageName: PageName) {}

    override fun rename(pageName: PageName, newTitle: String) {}

    override fun saveMedia(pageName: PageName, input: InputStream) {}

    override fun mediaExists(pageName: PageName) = false

    override fun mediaFile(pageName: PageName): File = throw NotFoundException("$pageName")

    override fun versions(pageName: PageName) = emptyList<PageName>()

    override fun date(pageName: PageName): Date = throw NotFoundException("$pageName")

    override fun list(namespace: Namespace) = emptyList<PageName>()
}
