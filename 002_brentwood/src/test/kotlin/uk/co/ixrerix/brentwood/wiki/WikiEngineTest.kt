/*
 * Tests the wiki engine's naming and storage rules without HTTP. It covers URL building and
 * reading back through DefaultURLFactory, parsing names from strings, the path checks of
 * FileStorage, and thumbnail scaling. The engine is built lazily over a file storage in the
 * temporary folder. The game namespace shares that storage and is registered with the engine the
 * first time a test touches it.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.features.NotFoundException
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.brentwood.layout.ExampleLayout

class WikiEngineTest {

    @TempDir
    lateinit var dir: File

    private val urls = DefaultURLFactory("/wiki", "http://example.org")
    /**
     * Lazy so that the TempDir field is set before the storage is built.
     */
    private val engine by lazy { WikiEngine(Namespace("default", FileStorage(dir)), urls, ExampleLayout()) }
    private val game by lazy { Namespace("game", engine.defaultNamespace.storage).also { engine.addNamespace(it) } }

    @Test
    fun urlsNameNamespacesRelationsAndVersionsAndReadBack() {
        assertEquals("/wiki/view/Home", urls.view(PageName(engine.defaultNamespace, "Home")))
        // Passing true gives an absolute URL on the configured host; the space in the title is
        // percent-encoded.
        assertEquals("http://example.org/wiki/view/game/Go%20Moku", urls.view(PageName(game, "Go Moku"), true))
        // A relation is written in braces after the title, percent-encoded in the URL.
        assertEquals("/wiki/media/game/Board.png%7Bthumb%7D", urls.media(PageName(game, "Board.png", "thumb")))
        assertEquals("/wiki/raw/Home?version=3", urls.raw(PageName(engine.defaultNamespace, "Home", version = 3)))
        assertEquals("/wiki/slides/game/Chess?slide=2", urls.slide(PageName(game, "Chess"), 2))

        for (name in listOf(PageName(game, "Go Moku"), PageName(engine.defaultNamespace, "a:b+c"), PageName(game, "Board.png", "thumb"))) {
            // Absolute and relative view URLs both read back to an equal name, including titles
            // with a space, a colon or a plus, and names with a relation.
            assertEquals(name, urls.pageNameFromURL(urls.view(name, true), engine))
            assertEquals(name, urls.pageNameFromURL(urls.view(name), engine))
        }
        // Only view URLs of known namespaces read back; an info URL or an unknown namespace gives
        // null.
        assertNull(urls.pageNameFromURL("http://example.org/wiki/info/Home", engine))
        assertNull(urls.pageNameFromURL("/wiki/view/nowhere/Home", engine))
    }

    @Test
    fun createNameReadsBackWhatToStringWrites() {
        for (name in listOf(PageName(game, "Seed list"), PageName(engine.defaultNamespace, "Sun.png", "thumb"))) {
            // toString must carry the namespace: the default-namespace name reads back as default
            // even with game as the context.
            assertEquals(name, engine.createName(name.toString(), game))
        }
        assertEquals(PageName(game, "Home"), engine.createName("Home", game))
        // Before an unknown namespace, the colon belongs to the title.
        assertEquals(PageName(game, "Note: soon"), engine.createName("Note: soon", game))
        assertFailsWith<NotFoundException> { engine.safeNamespace("nowhere") }
    }

    @Test
    fun fileStorageKeepsPathsInsideItsFolder() {
        val storage = engine.defaultNamespace.storage
        // Every title here is refused with NotFoundException, as is a media relation of '..'. The
        // folder stays empty afterwards, so nothing was written before any refusal.
        for (title in listOf("..", ".", "a/b", "a\\b", "", "Home.wiki")) {
            assertFailsWith<NotFoundException>(title) { storage.save(PageName(engine.defaultNamespace, title), "x") }
        }
        assertFailsWith<NotFoundException> { storage.mediaFile(PageName(engine.defaultNamespace, "Sun.png", "..")) }
        assertEquals(listOf<String>(), dir.list()!!.toList())

        // A title starting with a dot can be saved and listed, and isHidden reports it; the list
        // comes back in the order shown.
        storage.save(PageName(game, ".hidden"), "x")
        storage.save(PageName(game, "Seen"), "x")
        assertEquals(listOf(".hidden", "Seen"), game.list().map { it.title })
        assertEquals(listOf(true, false), game.list().map { it.isHidden() })
    }

    @Test
    fun thumbnailScalerMakesTheScaledImageOnceAndANewUploadReplacesIt() {
        val sun = PageName(engine.defaultNamespace, "Sun.png")
        // Writes a 600-pixel-wide PNG of the given height as the page's media.
        fun upload(height: Int) = engine.defaultNamespace.storage.saveMedia(sun, ByteArrayOutputStream().also {
            ImageIO.write(BufferedImage(600, height, BufferedImage.TYPE_INT_RGB), "png", it)
        }.toByteArray().inputStream())

        upload(300)
        // With the width at 600, the expected thumbnail height follows the aspect ratio: 300 gives
        // 75 here, and 600 gives 150 after the new upload. The large form, asked for with true,
        // expects a width of 800.
        val thumb = engine.thumbnailScaler.scale(sun, false)
        assertEquals(PageName(engine.defaultNamespace, "Sun.png", "thumb"), thumb)
        assertEquals(75, ImageIO.read(thumb.mediaFile()).height)
        assertEquals(800, ImageIO.read(engine.thumbnailScaler.scale(sun, true).mediaFile()).width)

        upload(600)
        // Saving new media removes the old thumbnail file, so the next scale makes a fresh one
        // from the new image.
        assertTrue(!thumb.mediaExists())
        assertEquals(150, ImageIO.read(engine.thumbnailScaler.scale(sun, false).mediaFile()).height)
    }
}
