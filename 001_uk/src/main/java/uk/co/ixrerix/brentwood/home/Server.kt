/*
 * Builds the Netty server and the Ktor module that serve a document folder as two sites chosen by
 * host name, or as the music files alone. createDatabases prepares the folder: it makes the
 * folders, creates the two SQLite databases only when they are absent, and makes sure a search
 * index exists. sites reads the properties settings and checks Basic authentication against the
 * "account." entries. It then builds one wiki engine, one search configuration (and so one spider)
 * and one database connection, which both sites' component lists share. Each host block builds its
 * own layout and mounts every component under its webPath, after the static resources.
 */
package uk.co.ixrerix.brentwood.home

import io.ktor.application.Application
import io.ktor.application.install
import io.ktor.auth.Authentication
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.basic
import io.ktor.features.PartialContent
import io.ktor.routing.IgnoreTrailingSlash
import io.ktor.routing.Route
import io.ktor.routing.host
import io.ktor.routing.route
import io.ktor.routing.routing
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import java.io.File
import java.net.URL
import java.util.Properties
import org.apache.lucene.index.IndexWriter
import org.apache.lucene.index.IndexWriterConfig
import org.apache.lucene.store.FSDirectory
import org.jetbrains.exposed.sql.Database
import uk.co.ixrerix.brentwood.Component
import uk.co.ixrerix.brentwood.PageListener
import uk.co.ixrerix.brentwood.familyalbum.FamilyAlbum
import uk.co.ixrerix.brentwood.familyalbum.model.createFamilyAlbumDB
import uk.co.ixrerix.brentwood.files.Files
import uk.co.ixrerix.brentwood.files.FilesConfig
import uk.co.ixrerix.brentwood.home.garden.EditScheduleSyntax
import uk.co.ixrerix.brentwood.home.garden.ScheduleSyntax
import uk.co.ixrerix.brentwood.home.map.Maps
import uk.co.ixrerix.brentwood.layout.layout
import uk.co.ixrerix.brentwood.player.model.createPlayerDB
import uk.co.ixrerix.brentwood.search.Search
import uk.co.ixrerix.brentwood.search.SearchCategory
import uk.co.ixrerix.brentwood.search.SearchConfiguration
import uk.co.ixrerix.brentwood.search.URLFilter
import uk.co.ixrerix.brentwood.software.Software
import uk.co.ixrerix.brentwood.software.SoftwareCategory
import uk.co.ixrerix.brentwood.software.SoftwareConfiguration
import uk.co.ixrerix.brentwood.software.SoftwareProject
import uk.co.ixrerix.brentwood.util.staticResources
import uk.co.ixrerix.brentwood.wiki.DefaultURLFactory
import uk.co.ixrerix.brentwood.wiki.FileStorage
import uk.co.ixrerix.brentwood.wiki.Namespace
import uk.co.ixrerix.brentwood.wiki.Wiki
import uk.co.ixrerix.brentwood.wiki.WikiEngine

/**
 * The settings file in the document folder (a java.util.Properties file, see the README).
 */
const val SETTINGS_FILE = "site.properties"

private const val FAMILY_ALBUM_DB = "familyalbum.db"
private const val PLAYER_DB = "player.db"
private const val SEARCH_INDEX = "searchIndex"

/**
 * Folders the tabs show, created by [createDatabases].
 */
private val FOLDERS = listOf("wiki", "images/photos", "3d", "music", "software", "familyalbum")

/**
 * The engine is returned unstarted; the caller must call start on it.
 */
fun createServer(port: Int, documentDir: File, isDevelopment: Boolean, isMusicOnly: Boolean): ApplicationEngine =
    embeddedServer(Netty, port) { sites(documentDir, isDevelopment, isMusicOnly) }

/**
 * Creates what is missing in [documentDir]: the folders, the family-album and player databases and
 * an empty search index.
 */
fun createDatabases(documentDir: File) {
    // mkdirs also makes missing parent folders and does nothing when the folder exists, so calling
    // this again on a full folder is harmless.
    FOLDERS.forEach { File(documentDir, it).mkdirs() }
    val familyAlbumDB = File(documentDir, FAMILY_ALBUM_DB)
    // An existing database file is kept as it is and never recreated.
    if (!familyAlbumDB.exists()) createFamilyAlbumDB(familyAlbumDB)
    val playerDB = File(documentDir, PLAYER_DB)
    if (!playerDB.exists()) createPlayerDB(playerDB)
    // Opening a writer with the default config and closing it commits, so an empty index exists
    // for readers and any existing index is kept. The writer must be closed here, because it holds
    // the index's write lock.
    IndexWriter(FSDirectory.open(File(documentDir, SEARCH_INDEX).toPath()), IndexWriterConfig()).close()
}

/**
 * The public site for the public host (IxreRixLayout), the private site for every other host
 * (GiddyservLayout); with [isMusicOnly], only the Music tab's page for every host.
 */
fun Application.sites(documentDir: File, isDevelopment: Boolean, isMusicOnly: Boolean) {
    val settings = Properties()
    // With no settings file, settings stays empty and so does accounts, so no login can succeed.
    File(documentDir, SETTINGS_FILE).takeIf { it.exists() }?.reader()?.use { settings.load(it) }
    // Returns the matching keys, sorted, with the prefix removed and trimmed values; for example
    // "software.a=Games | Alpha" gives "a" to "Games | Alpha".
    fun withPrefix(prefix: String) = settings.stringPropertyNames().filter { it.startsWith(prefix) }.sorted()
        .associate { it.removePrefix(prefix) to settings.getProperty(it).trim() }
    val accounts = withPrefix("account.")

    install(IgnoreTrailingSlash)
    // Range requests on the files respondFile sends (e.g. seeking in music).
    install(PartialContent)
    install(Authentication) {
        basic("auth-basic") {
            realm = "site"
            // An unknown user gives a null, which never equals the given password, so the login
            // fails.
            validate { if (accounts[it.name] == it.password) UserIdPrincipal(it.name) else null }
        }
    }

    // For example, ("/music", "Music") serves documentDir/music, headed "Music" with a link to
    // "/music"; substring(1) drops the leading slash.
    fun filesConfig(webPath: String, label: String) = FilesConfig(webPath, File(documentDir, webPath.substring(1)), label, webPath)

    // This returns before the wiki, search and database are built, so the music-only mode never
    // opens the index or the family-album database.
    if (isMusicOnly) {
        val layout = MusicOnlyLayout()
        routing { site(layout, listOf(Files(layout, filesConfig("/music", "Music")))) }
        return
    }

    // Blank pieces from repeated spaces are dropped; an entry that is not a URL throws, and the
    // module then fails to start.
    val origins = settings.getProperty("spider.origins", "").split(" ").filter { it.isNotBlank() }.map { URL(it) }
    // Pages are indexed at the first origin's scheme, host and port.
    val origin = origins.firstOrNull()?.let { URL(it, "/").toString().removeSuffix("/") }

    val storage = FileStorage(File(documentDir, "wiki"))
    val wikiEngine = WikiEngine(Namespace("default", storage), DefaultURLFactory("/wiki", origin ?: ""), IxreRixLayout())
    // The four extra namespaces share the default namespace's storage object.
    listOf("game", "recipe", "ingredient", "garden").forEach { wikiEngine.addNamespace(Namespace(it, storage)) }
    wikiEngine.parser.addFirst(ScheduleSyntax(), EditScheduleSyntax())

    // The whole path must match. "/wiki/view/game/Chess" is in Games but not in Wiki, because
    // [^/]* cannot cross a slash.
    fun category(id: String, title: String, vararg patterns: Regex) =
        SearchCategory(id, title, URLFilter { url -> patterns.any { it.matches(url.path) } })
    val searchConfig = SearchConfiguration(
        FSDirectory.open(File(documentDir, SEARCH_INDEX).toPath()), origins, listOf(
            category("wiki", "Wiki", Regex("/wiki/view/[^/]*")),
            category("photos", "Photos", Regex("/images.*")),
            category("familyalbum", "Family Album", Regex("/familyalbum.*")),
            category("software", "Software", Regex("/software.*")),
            category("games", "Games", Regex("/games.*"), Regex("/wiki/view/game/.*")),
            category("3d", "3D", Regex("/3d.*")),
            category("recipes", "Recipes", Regex("/wiki/view/(recipe|ingredient)/.*")),
            category("garden", "Garden", Regex("/wiki/view/garden/.*"))),
        // The spider follows links to any page of the site, not only those below an origin.
        URLFilter { url -> origin != null && url.toString().startsWith("$origin/") })
    // Indexing is limited to the element with id "content", and elements with class "noSearch" are
    // left out.
    searchConfig.contentID = listOf("content")
    searchConfig.ignoredCssClass = "noSearch"
    // Each site's Search draws with its own layout; both scan through the configuration's one Spider.
    val pageListener = object : PageListener {
        override fun pageChanged(url: String) {
            origin?.let { searchConfig.spider.singlePage(it + url) }
        }
    }

    // software.ID=CATEGORY|LABEL|HOSTED URL|DEPRECATED
    val software = SoftwareConfiguration(withPrefix("software.").map { (id, value) ->
        val fields = value.split("|").map { it.trim() }
        fields[0] to SoftwareProject(id, fields.getOrElse(1) { id }, File(documentDir, "software/$id"),
            fields.getOrNull(2)?.ifEmpty { null }, fields.getOrNull(3) == "true")
    }.groupBy({ it.first }, { it.second }).toSortedMap().map { (label, projects) -> SoftwareCategory(label, projects) })

    // This single connection is passed to the FamilyAlbum of both sites.
    val db = Database.connect("jdbc:sqlite:" + File(documentDir, FAMILY_ALBUM_DB), "org.sqlite.JDBC")

    // This is called once for each host, so each site has its own Search drawn with its layout
    // over the shared searchConfig; listOfNotNull drops the Music entry on the public site.
    fun components(layout: IxreRixLayout, isPrivate: Boolean): List<Component> {
        val search = Search(layout, "/search", searchConfig)
        return listOfNotNull(
            Wiki(layout, "/wiki", wikiEngine, pageListener, search, accounts.keys.toList()),
            search,
            Software(layout, "/software", software),
            FamilyAlbum(layout, "/familyalbum", File(documentDir, "familyalbum"), db, pageListener),
            Maps("/map", settings.getProperty("map.googleKey", ""), settings.getProperty("map.mapBoxKey", "")),
            Files(layout, filesConfig("/images", "Photos")),
            Files(layout, filesConfig("/3d", "3D")),
            if (isPrivate) Files(layout, filesConfig("/music", "Music")) else null)
    }

    // In development the public site answers at "fakepublic", so tests can reach it without the
    // real host name.
    val publicHost = if (isDevelopment) "fakepublic" else "homepage.example"
    routing {
        host(publicHost) { IxreRixLayout().let { site(it, components(it, false)) } }
        host(Regex("^(?!${Regex.escape(publicHost)}$).*$")) { GiddyservLayout().let { site(it, components(it, true)) } }
    }
}

private fun Route.site(layout: IxreRixLayout, components: List<Component>) {
    staticResources("/style", "uk.co.ixrerix.brentwood.home.style")
    staticResources("/resources", "uk.co.ixrerix.brentwood.home.resources")
    layout(layout)
    // Each component's routes are nested under its own webPath.
    components.forEach { component -> route(component.webPath) { component.route(this) } }
}
