/*
 * Tests the player database helpers. It checks the six tables createPlayerDB makes and its refusal
 * of an existing file, storing and reloading CachedSettings, load removing stale rows, and
 * Playlist.findCurrent creating the default playlist only once. playerDB makes and connects a
 * fresh database in the test folder. CachedSettings values outlive a test, so each test ends by
 * setting every constant to false.
 */
package uk.co.ixrerix.brentwood.player

import java.io.File
import java.io.IOException
import java.sql.DriverManager
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.transactions.transaction
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import uk.co.ixrerix.brentwood.player.model.Playlist
import uk.co.ixrerix.brentwood.player.model.Setting
import uk.co.ixrerix.brentwood.player.model.createPlayerDB

/**
 * Needs a folder without player.db, because createPlayerDB rejects an existing file.
 */
fun playerDB(dir: File): Database {
    val file = File(dir, "player.db")
    createPlayerDB(file)
    return Database.connect("jdbc:sqlite:$file")
}

class PlayerDBTest {

    @TempDir
    lateinit var dir: File

    @AfterEach
    fun resetSettings() = CachedSettings.values().forEach { it.value = false }

    @Test
    fun `createPlayerDB creates the six tables and refuses an existing file`() {
        val file = File(dir, "player.db")
        createPlayerDB(file)
        val connection = DriverManager.getConnection("jdbc:sqlite:$file")
        // Lists user tables and skips SQLite's own, such as sqlite_sequence.
        val rs = connection.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%'")
        // Reads rows until rs.next() returns false.
        val tables = generateSequence { if (rs.next()) rs.getString(1) else null }.toSet()
        connection.close()
        assertEquals(setOf("album", "artist", "entry", "playlist", "song", "setting"), tables)
        assertFailsWith<IOException> { createPlayerDB(file) }
    }

    @Test
    fun `settings are stored by update and read back by load`() {
        val db = playerDB(dir)
        transaction(db) {
            CachedSettings.update("RANDOM_PLAY", true)
            CachedSettings.update("REMOVE_ON_PLAY", true)
        }
        // Clears the values in memory, so the assert below can only pass if load reads them from
        // the database.
        resetSettings()
        CachedSettings.load(db)
        assertTrue(randomPlay && removeOnPlay && !playInterrupts)
        assertFailsWith<IllegalArgumentException> { transaction(db) { CachedSettings.update("NO_SUCH", true) } }
    }

    @Test
    fun `load deletes stored settings that are no longer constants`() {
        val db = playerDB(dir)
        transaction(db) {
            // OLD_NAME is not a constant but LOOP is, so load keeps only LOOP and sets it true.
            Setting.new("OLD_NAME") { value = true }
            Setting.new("LOOP") { value = true }
        }
        CachedSettings.load(db)
        assertEquals(listOf("LOOP"), transaction(db) { Setting.all().map { it.id.value } })
        assertTrue(CachedSettings.LOOP.value)
    }

    @Test
    fun `findCurrent creates the default playlist once`() {
        val db = playerDB(dir)
        transaction(db) {
            val created = Playlist.findCurrent()
            assertEquals("Default", created.name)
            // The second call returns the same row rather than creating another.
            assertEquals(created.id, Playlist.findCurrent().id)
            assertEquals(1L, Playlist.all().count())
        }
    }
}
