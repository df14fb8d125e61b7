/*
 * Declares the operations a Namespace's page store must provide; PageName and Namespace forward
 * their calls here. FileStorage keeps pages on disk, and DummyStorage holds none.
 */
package uk.co.ixrerix.brentwood.wiki

import java.io.File
import java.io.InputStream
import java.util.Date

/**
 * Where a [Namespace] keeps its pages' sources, versions and media files.
 */
interface Storage {

    fun exists(pageName: PageName): Boolean

    fun load(pageName: PageName): String

    fun save(pageName: PageName, source: String)

    fun delete(pageName: PageName)

    fun rename(pageName: PageName, newTitle: String)

    fun saveMedia(pageName: PageName, input: InputStream)

    fun mediaExists(pageName: PageName): Boolean

    fun mediaFile(pageName: PageName): File

    /**
     * FileStorage returns the earlier versions oldest first, then the current page if it exists.
     */
    fun versions(pageName: PageName): List<PageName>

    fun date(pageName: PageName): Date

    fun list(namespace: Namespace): List<PageName>
}
