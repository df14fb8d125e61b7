/*
 * Tests PlayerSearch against a small database. A new PlayerSearch finds what the database already
 * holds, a writer from open() adds and deletes single entries, and rebuild reindexes after rows
 * change. names turns results into sorted "Type:name" strings for comparison. The second test
 * checks that re-adding an entry replaces its old text rather than duplicating it.
 */
package uk.co.ixrerix.brentwood.player

import java.io.File
import java.time.LocalDateTime
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.jetbrains.exposed.sql.transactions.transaction
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import uk.co.ixrerix.brentwood.player.model.Album
import uk.co.ixrerix.brentwood.player.model.Artist
import uk.co.ixrerix.brentwood.player.model.Song

class PlayerSearchTest {

    @TempDir
    lateinit var dir: File

    /**
     * Must be called inside a transaction; every song lasts 60 s and points at a file in the test
     * folder.
     */
    private fun newSong(songName: String, songAlbum: Album) = Song.new {
        name = songName
        trackNumber = 1
        seconds = 60
        file = File(dir, "$songName.ogg")
        lastScanned = LocalDateTime.now()
        lastModified = LocalDateTime.now()
        isAvailable = true
        album = songAlbum
        resetRandomOrder()
    }

    /**
     * !! relies on the query being long enough; sorting makes result order irrelevant.
     */
    private fun PlayerSearch.names(q: String) = search(q, 10)!!.map { "${it.type}:${it.name}" }.sorted()

    @Test
    fun `indexes the database, searches, and keeps the index in step through Writer and rebuild`() {
        val db = playerDB(dir)
        val album = transaction(db) {
            val artist = Artist.new { name = "Miles Davis"; isAvailable = true }
            Album.new { name = "Kind of Blue"; isAvailable = true; this.artist = artist }.also { newSong("So What", it) }
        }
        val search = PlayerSearch(File(dir, "index"))
        assertEquals(listOf("Album:Kind of Blue"), search.names("blue"))
        assertEquals("Kind of Blue", transaction { search.search("blue", 10)!!.single().album?.name })
        // A one-letter query gives null, not an empty list.
        assertNull(search.search("b", 10))

        val writer = search.open()
        val song = transaction(db) { newSong("Blue in Green", album).also { writer.addSong(it) } }
        writer.close()
        // Checked only after the writer is closed.
        assertEquals(listOf("Album:Kind of Blue", "Song:Blue in Green"), search.names("blue"))

        search.open().apply { deleteSong(song) }.close()
        assertEquals(listOf("Album:Kind of Blue"), search.names("blue"))

        transaction(db) { album.name = "Sketches" }
        search.rebuild()
        // The song was deleted from the index but is still in the database, so rebuild brings it
        // back, while the renamed album no longer matches.
        assertEquals(listOf("Song:Blue in Green"), search.names("blue"))
    }

    @Test
    fun `adding a renamed entry replaces it, an unchanged one is not added twice`() {
        val db = playerDB(dir)
        val artist = transaction(db) { Artist.new { name = "Miles Davis"; isAvailable = true } }
        val search = PlayerSearch(File(dir, "index"))
        // Renamed after the index was built, so the index still holds "Miles Davis"; two adds must
        // leave one entry under the new name.
        transaction(db) { artist.name = "Miles Smith" }
        search.open().apply { transaction(db) { addArtist(artist) } }.close()
        search.open().apply { transaction(db) { addArtist(artist) } }.close()
        assertEquals(listOf("Artist:Miles Smith"), search.names("miles"))
    }
}
