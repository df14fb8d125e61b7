/*
 * Runs the player library from the command line. It times the sound file with soxi, then plays,
 * pauses, resumes and stops it through SoxBackend, printing each state change. It then creates a
 * new player database holding one artist, album and song for the file, stores RANDOM_PLAY, loads
 * the settings back into the top-level flags, and searches the index folder for a word from the
 * file name. The folder must not already hold a player.db, because createPlayerDB rejects an
 * existing file.
 */
package uk.co.ixrerix.brentwood.player.example

import java.io.File
import java.time.LocalDateTime
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.transactions.transaction

import uk.co.ixrerix.brentwood.player.BackendState
import uk.co.ixrerix.brentwood.player.CachedSettings
import uk.co.ixrerix.brentwood.player.Controller
import uk.co.ixrerix.brentwood.player.PlayerSearch
import uk.co.ixrerix.brentwood.player.ProcessBackend
import uk.co.ixrerix.brentwood.player.playInterrupts
import uk.co.ixrerix.brentwood.player.randomPlay
import uk.co.ixrerix.brentwood.player.removeOnPlay
import uk.co.ixrerix.brentwood.player.model.Album
import uk.co.ixrerix.brentwood.player.model.Artist
import uk.co.ixrerix.brentwood.player.model.Song
import uk.co.ixrerix.brentwood.player.model.createPlayerDB

/**
 * Plays with sox's `play`. Without a sound card, AUDIODEV=null sends the sound to ALSA's null
 * device, which takes it all at once, so the song ends (IDLE) straight away.
 */
class SoxBackend : ProcessBackend() {
    /**
     * The trim effect starts playback startSeconds into the file, -q and -V1 quieten sox, and
     * inheritIO shares this JVM's standard streams.
     */
    override fun processBuilder(file: File, startSeconds: Int): ProcessBuilder =
        ProcessBuilder("play", "-q", "-V1", file.path, "trim", startSeconds.toString()).inheritIO()
}

/**
 * Arguments: a sound file and a folder without a player.db, for the database and the index.
 */
fun main(args: Array<String>) {
    val file = File(args[0])
    val dir = File(args[1]).apply { mkdirs() }
    // soxi -D prints the length in decimal seconds, and toInt truncates it, so 12.9 becomes 12.
    val seconds = ProcessBuilder("soxi", "-D", file.path).start()
        .inputStream.reader().readText().trim().toDouble().toInt()

    val backend = SoxBackend()
    // The controller is installed before play, so each change from then on is printed.
    backend.controller = object : Controller {
        override fun requestChangedState(oldState: BackendState, newState: BackendState) {
            println("State $oldState -> $newState")
        }
    }
    // With AUDIODEV=null the song may already be IDLE by the time this prints.
    fun position() = println("${backend.backendState} at ${backend.songPosition} of ${backend.songDuration} s")
    backend.play(file, seconds)
    Thread.sleep(1500)
    backend.pause()
    Thread.sleep(1000)
    position()
    backend.unPause()
    Thread.sleep(1000)
    position()
    backend.stop()

    val dbFile = File(dir, "player.db")
    createPlayerDB(dbFile)
    val db = Database.connect("jdbc:sqlite:$dbFile")
    transaction(db) {
        val artist = Artist.new { name = "Example Artist"; isAvailable = true }
        val album = Album.new { name = "Example Album"; isAvailable = true; this.artist = artist }
        Song.new {
            name = file.nameWithoutExtension
            trackNumber = 1
            this.seconds = seconds
            this.file = file
            lastScanned = LocalDateTime.now()
            lastModified = LocalDateTime.now()
            isAvailable = true
            this.album = album
            resetRandomOrder()
        }
        // Must run inside a transaction; the tests show that an unknown name throws
        // IllegalArgumentException.
        CachedSettings.update("RANDOM_PLAY", true)
    }
    // Copies the stored settings into CachedSettings, which backs the three flags printed next.
    CachedSettings.load(db)
    println("randomPlay=$randomPlay playInterrupts=$playInterrupts removeOnPlay=$removeOnPlay")

    // Splits on runs of characters that are neither letters nor digits and takes the first piece
    // of two or more characters, so "my-song_01" gives "my". first throws if no piece qualifies.
    val word = file.nameWithoutExtension.split(Regex("[^\\p{L}\\p{N}]+")).first { it.length >= 2 }
    println("Search for \"$word\":")
    // search returns null for too-short queries, hence the safe call.
    PlayerSearch(File(dir, "index")).search(word, 10)?.forEach {
        println("  ${it.type} #${it.id}: ${it.name}")
    }
}
