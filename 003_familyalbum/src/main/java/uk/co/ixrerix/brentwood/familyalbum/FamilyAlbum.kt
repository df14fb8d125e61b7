/*
 * Serves a family photo album web section: public pages for families, albums, photos and subjects,
 * plus edit routes that require authentication. Images are read from under baseDir and served
 * through the image route; their URLs come from the Album, Photo, Subject and SubjectInPhoto
 * helpers here. When a thumbnail or a cropped subject image is not on disk yet, the helper queues
 * an ImageMagick-style convert job on JobQueue and returns a placeholder from the resources, so
 * later page views pick up the generated file. The route classes and page code share this object
 * for links, form widgets, wiki rendering of notes and database transactions.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.auth.authenticate
import io.ktor.features.NotFoundException
import io.ktor.response.respondFile
import io.ktor.response.respondRedirect
import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.route
import java.io.File
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.html.A
import kotlinx.html.FlowContent
import kotlinx.html.InputType
import kotlinx.html.a
import kotlinx.html.accessKey
import kotlinx.html.div
import kotlinx.html.h2
import kotlinx.html.id
import kotlinx.html.img
import kotlinx.html.input
import kotlinx.html.li
import kotlinx.html.option
import kotlinx.html.p
import kotlinx.html.select
import kotlinx.html.textArea
import kotlinx.html.title
import kotlinx.html.ul
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.transactions.experimental.newSuspendedTransaction
import uk.co.ixrerix.brentwood.LayoutComponent
import uk.co.ixrerix.brentwood.PageListener
import uk.co.ixrerix.brentwood.familyalbum.model.Album
import uk.co.ixrerix.brentwood.familyalbum.model.Photo
import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto
import uk.co.ixrerix.brentwood.layout.Layout
import uk.co.ixrerix.brentwood.util.JobQueue
import uk.co.ixrerix.brentwood.util.commandToString
import uk.co.ixrerix.brentwood.util.joinedSafeParts
import uk.co.ixrerix.brentwood.util.staticResources
import uk.co.ixrerix.brentwood.wiki.DummyStorage
import uk.co.ixrerix.brentwood.wiki.IDProtocol
import uk.co.ixrerix.brentwood.wiki.Namespace
import uk.co.ixrerix.brentwood.wiki.PageName
import uk.co.ixrerix.brentwood.wiki.WikiEngine
import uk.co.ixrerix.brentwood.wiki.WikiException

/**
 * One instance owns the web path, the image root directory and the database; the route classes
 * under the authenticated block each receive it so they can reach these shared settings and
 * helpers.
 */
class FamilyAlbum(layout: Layout, webPath: String = "/familyalbum", val baseDir: File, val db: Database, val pageListener: PageListener) : LayoutComponent(layout, webPath) {

    /**
     * Read on every request to "/", so changing it changes where the root redirect goes without
     * rebuilding the routes.
     */
    var defaultFamilyID = 1

    private val wikiURLFactory = FamilyAlbumWikiURLFactory(webPath)
    val wikiEngine = WikiEngine(Namespace("default", DummyStorage()), wikiURLFactory, layout)

    /**
     * Pads numbers to at least five digits, for example 42 becomes "00042".
     */
    internal val idNumberFormat = DecimalFormat("00000")

    /**
     * The executable used for all thumbnail and crop jobs; it is looked up when each job runs, so
     * it can be changed after construction.
     */
    var convertProgram = "convert"

    /**
     * See convert -quality
     * [0..100]
     */
    var thumbnailQuality = 80

    /**
     * The photo thumbnail job passes this as "-thumbnail 166x166", a bounding box for the resized
     * image; the subject-in-photo thumbnail below uses the same form with its own size.
     */
    var photoThumbnailSize = 166
    var sipThumbnailSize = 100


    /**
     * Registers the family, album, photo and subject link protocols with the wiki engine, each
     * given the matching page path under webPath, so notes rendered by wiki() can link to those
     * pages.
     */
    init {
        wikiEngine.protocolHandlers.put("family", IDProtocol("$webPath/family", webPath))
        wikiEngine.protocolHandlers.put("album", IDProtocol("$webPath/album", webPath))
        wikiEngine.protocolHandlers.put("photo", IDProtocol("$webPath/photo", webPath))
        wikiEngine.protocolHandlers.put("subject", IDProtocol("$webPath/subject", webPath))
    }


    override fun route(route: Route) {

        val clazz = this::class.java
        route.staticResources("/resources", clazz.packageName)

        // The path may span several segments and is resolved against baseDir; any URL built by the
        // image helpers below points here.
        route.get("/image/{path...}") {
            val path = context.joinedSafeParts("path")
            val file = File(baseDir, path)
            // A missing file, a directory or a hidden file all give the same not-found error.
            if (file.exists() && file.isFile && !file.isHidden ) {
                context.respondFile(file)
            } else {
                throw NotFoundException(path)
            }
        }

        route.get("/family/{familyID}") { familyDetails(context) }
        route.get("/albums/{familyID}") { albums(context) }
        route.get("/album/{albumID}") { album(context) }
        route.get("/photo/{photoID}") { photo(context) }
        // These three routes share one handler and differ only in the number passed to subjects,
        // which selects family members, pets or friends for the family.
        route.get("/familyMembers/{familyID}") { subjects(context, 1) }
        route.get("/pets/{familyID}") { subjects(context, 2) }
        route.get("/friends/{familyID}") { subjects(context, 3) }
        route.get("/subject/{subjectID}") { subject(context) }

        // A temporary redirect, so clients do not cache it and a new defaultFamilyID takes effect
        // at once.
        route.get("/") {
            context.respondRedirect("$webPath/familyMembers/$defaultFamilyID", permanent = false)
        }
        
        // Only the routes inside this block need credentials from the "auth-basic" provider; the
        // viewing routes above stay open.
        route.authenticate("auth-basic") {

            route("/editFamily/{familyID}", EditFamilyRoutes(this@FamilyAlbum))
            route("/editAlbum/{albumID}", EditAlbumRoute(this@FamilyAlbum))
            route("/addAlbum/{familyID}", AddAlbumRoute(this@FamilyAlbum))
            route("/deleteAlbum/{albumID}", DeleteAlbumRoute(this@FamilyAlbum))

            route("/editPhoto/{photoID}", EditPhotoRoute(this@FamilyAlbum))
            route("/addPhoto/{albumID}", AddPhotoRoute(this@FamilyAlbum))
            route("/tagPhoto/{photoID}", TagPhotoRoute(this@FamilyAlbum))

            route("/editSubject/{subjectID}", SubjectEditRouteBlock(this@FamilyAlbum))
            route("/addSubject/{familyID}", SubjectAddRouteBlock(this@FamilyAlbum))
            route("/deleteSubject/{subjectID}", DeleteSubjectRoutes(this@FamilyAlbum))
            route("/addRelationship/{subjectID}", RelationshipRoute(this@FamilyAlbum))

        }
    }

    internal fun deleteImages(sip: SubjectInPhoto) {
        val imageFile = File(baseDir, sip.filename)
        imageFile.delete()
        // The thumbnail is where thumbnailPath() makes it. Delete results are ignored, so a missing
        // file is not an error.
        val thumbnailFile = File(baseDir, sip.thumbnailPath())
        thumbnailFile.delete()
    }

    /**
     * The photo thumbnail is looked up in a ".thumbnails" directory next to the image file, under
     * the same file name.
     */
    internal fun deleteImages(photo: Photo) {
        val imageFile = File(baseDir, photo.filename)
        imageFile.delete()
        val thumbnailFile = File(File(imageFile.parentFile, ".thumbnails"), imageFile.name)
        thumbnailFile.delete()
    }

    /**
     * Removes the album's generated thumbnail and subject directories first; the final delete of
     * the album directory itself only succeeds once the directory is empty, so any photo files
     * still in it keep it in place.
     */
    internal fun deleteImages(album: Album) {
        val albumDir = File(baseDir, album.directory )
        File(albumDir, ".thumbnails").deleteRecursively()
        File(albumDir, "subjects").deleteRecursively()
        albumDir.delete()
    }

    /**
     * A side effect of asking for the default photo's thumbnail is that its generation job may be
     * queued; while only the photo placeholder is available, the album icon is shown instead.
     */
    private fun Album.thumbnail(): String {
        val photoThumbnail = defaultPhoto?.thumbnail()
        return if (photoThumbnail != null && ! photoThumbnail.endsWith("photo.png")) photoThumbnail else "$webPath/resources/album.png"
    }

    internal fun thumbnail(content: FlowContent, album: Album, imgID: String? = null) = with(content) {
        img(alt = album.label, src = album.thumbnail()) {
            if (imgID != null) {
                this.id = imgID
            }
        }
    }

    internal fun a(content: FlowContent, album: Album, block: A.() -> Unit) = with(content) {
        a(href = album.href()) {
            block()
        }
    }

    private fun Album.href(): String {
        return "$webPath/album/$id"
    }

    /**
     * The thumbnail URL is only returned once the file exists; until then the generic photo
     * placeholder is returned.
     */
    internal fun Photo.thumbnail(): String {
        val thumbnailPath = "$directory/.thumbnails/$name"
        val thumbnailFile = File(baseDir, thumbnailPath)
        if (thumbnailFile.exists()) {
            return "$webPath/image/$thumbnailPath"
        }
        val sourceFile = File(baseDir, filename)
        if (sourceFile.exists()){
            // The job checks again that the thumbnail is missing, because repeated page views can
            // queue several jobs for the same photo before the first one runs.
            JobQueue.add { if (!thumbnailFile.exists()) {createThumbnail(sourceFile, thumbnailFile) } }
        }

        return "$webPath/resources/photo.png"
    }

    /**
     * Unlike thumbnails, a missing full image is not regenerated; the placeholder is returned
     * instead.
     */
    internal fun Photo.image(): String {
        val imageFile = File(baseDir, filename)
        if (imageFile.exists()) {
            return "$webPath/image/$filename"
        } else {
            return "$webPath/resources/photo.png"
        }
    }

    internal fun thumbnail(content: FlowContent, photo: Photo) = with(content) {
        img(alt = photo.name, src = photo.thumbnail()) {
        }
    }

    internal fun image(content: FlowContent, photo: Photo) = with(content) {
        img(alt = photo.name, src = photo.image()) {
        }
    }

    internal fun a(content: FlowContent, photo: Photo, block: A.() -> Unit) = with(content) {
        a(href = href(photo)) {
            block()
        }
    }

    internal fun href(photo: Photo): String {
        return "$webPath/photo/${photo.id}"
    }

    /**
     * Falls back to the subject placeholder when no default subject-in-photo is set; when one is
     * set, its thumbnail call may itself return a placeholder and queue a job.
     */
    private fun Subject.thumbnail(): String {
        val thumb = defaultSubjectInPhoto?.thumbnail()
        return if (thumb != null) {
            thumb
        } else {
            "$webPath/resources/sipThumb.png"
        }
    }

    private fun Subject.image(): String {
        val image = defaultSubjectInPhoto?.image()
        return if (image != null) {
            image
        } else {
            "$webPath/resources/sipImage.png"
        }
    }

    internal fun thumbnail(content: FlowContent, subject: Subject, imgID: String? = null) = with(content) {
        img(alt = subject.name1 + " " + subject.name2, src = subject.thumbnail(), classes = "sipThumb") {
            if (imgID != null) {
                id = imgID
            }
        }
    }

    internal fun FlowContent.img(subject: Subject) {
        img(alt = subject.name1 + " " + subject.name2, src = subject.image(),classes= "sip") {
        }
    }

    internal fun a(content: FlowContent, subject: Subject, block: A.() -> Unit) = with(content) {
        a(href = href(subject)) {
            block()
        }
    }

    internal fun href(subject: Subject): String {
        return "$webPath/subject/${subject.id}"
    }

    /**
     * A subject image is a crop of the photo it appears in, so the crop is taken from the photo's
     * source file and written to this record's filename.
     */
    internal fun SubjectInPhoto.image(): String {
        val imgFile = File(baseDir, filename)
        if (imgFile.exists()) {
            return "$webPath/image/$filename"
        } else {
            val sourceFile = File(baseDir, photo.filename)
            if (sourceFile.exists()){
                // The source is checked again when the job runs, so a photo removed in the
                // meantime is skipped.
                JobQueue.add { if (sourceFile.exists()) { createSIP(sourceFile, imgFile, x, y, radius) } }
            }
            return "$webPath/resources/sipImage.png"
        }
    }

    internal fun SubjectInPhoto.thumbnailPath() : String {
        // Note, the thumbnail does not have a .png, it is a .jpg, so it is quicker to load
        // That's why I'm calculating the path, rather than using filename, and calling
        // replace(".png",".jpg")
        val file = File(filename)
        // For a filename "a1/subjects/7.png" the result is "a1/subjects/.thumbnails/7.jpg".
        return file.parent + "/.thumbnails/" + file.nameWithoutExtension + ".jpg"
    }
    internal fun SubjectInPhoto.thumbnail(): String {
        val path = thumbnailPath()
        // The thumbnail is cropped and resized straight from the photo, not from the cropped
        // subject image, so it does not wait for that image to exist.
        val thumbFile = File(baseDir, thumbnailPath())
        if (thumbFile .exists()) {
            return "$webPath/image/$path"
        } else {
            val sourceFile = File(baseDir, photo.filename)
            if (sourceFile.exists()){
                JobQueue.add { if (sourceFile.exists()) { createSIPThumbnail(sourceFile, thumbFile, x, y, radius) } }
            }
            return "$webPath/resources/sipThumb.png"
        }
    }

    internal fun image(content: FlowContent, sip: SubjectInPhoto) = with(content) {
        img(alt = sip.filename, src = sip.image(), classes= "sip") {
        }
    }

    internal fun thumbnail(content: FlowContent, sip: SubjectInPhoto) = with(content) {
        img(alt = sip.filename, src = sip.thumbnail(), classes = "sipThumb") {
        }
    }


    /**
     * The destination directory, such as ".thumbnails", is created first because convert will not
     * create it.
     */
    private fun createThumbnail(sourceFile: File, destFile: File) {
        destFile.parentFile.mkdirs()
        commandToString(convertProgram, "-quality", thumbnailQuality.toString(), "-thumbnail", "${photoThumbnailSize}x$photoThumbnailSize", sourceFile.absolutePath, destFile.absolutePath)
    }

    private fun createSIP(sourceFile: File, destFile: File, ox: Int, oy: Int, radius: Int) {
        destFile.parentFile.mkdirs()
        // The crop is a square of side 2 × radius centred on (ox, oy); with ox = 100, oy = 150,
        // radius = 40 the geometry is "80x80+60+110".
        commandToString(convertProgram, "-crop", "${radius * 2}x${radius * 2}+${ox - radius}+${oy - radius}", "-quality", thumbnailQuality.toString(), sourceFile.absolutePath, destFile.absolutePath)
    }

    /**
     * Same square crop as createSIP, then scaled to fit a sipThumbnailSize box, with the output
     * written as whatever the destination extension says (.jpg from thumbnailPath).
     */
    private fun createSIPThumbnail(sourceFile: File, destFile: File, ox: Int, oy: Int, radius: Int) {
        destFile.parentFile.mkdirs()
        commandToString(convertProgram, "-crop", "${radius * 2}x${radius * 2}+${ox - radius}+${oy - radius}", "-quality", thumbnailQuality.toString(), "-thumbnail", "${sipThumbnailSize}x$sipThumbnailSize", sourceFile.absolutePath, destFile.absolutePath)
    }


    /**
     * Each link carries the familyID, so the bar keeps the reader inside the same family across
     * its five pages.
     */
    internal fun secondaryNavigation(content: FlowContent, familyID: Int) = with(content) {
        div("center") {
            ul("infoList") {
                li {
                    a(href = "$webPath/family/$familyID") { +"Family Details" }
                }
                +" "
                li {
                    a(href = "$webPath/albums/$familyID") { +"Photo Albums" }
                }
                +" "
                li {
                    a(href = "$webPath/familyMembers/$familyID") { +"Family Members" }
                }
                +" "
                li {
                    a(href = "$webPath/friends/$familyID") { +"Friends" }
                }
                +" "
                li {
                    a(href = "$webPath/pets/$familyID") { +"Pets" }
                }
            }
        }
    }

    /**
     * Links to the "notes" id that notesSection writes; both skip blank notes, so the link never
     * points to a missing section.
     */
    internal fun jumpToNotes(content: FlowContent, notes: String?) = with(content) {
        if (!notes.isNullOrBlank()) {
            +" "
            a(href = "#notes") { // Jump to the Notes section of the page
                title = "Jump to notes"
                accessKey = "n"
                img(alt = "notes", src = "$webPath/resources/notes.png")
            }
        }
    }

    /**
     * Blank or null notes produce no heading at all, not an empty section.
     */
    internal fun notesSection(content: FlowContent, notes: String?) = with(content) {
        if (!notes.isNullOrBlank()) {
            h2 { id = "notes"; +"Notes" }
            wiki(notes)
        }
    }

    /**
     * Formats text using WikiML, and puts it into FlowContent. Used for parts of
     * the family.album (e.g. Album captions), which are edited and stored like wiki pages,
     * but isn't viewable to the public as wiki pages
     */
    internal fun FlowContent.wiki(source: String) {
        // Every snippet is parsed under the same fixed page name in the default namespace, since
        // the text has no wiki page of its own.
        val pageName = PageName(wikiEngine.defaultNamespace, "Text")
        // On a wiki error the message and the raw source are shown, and any other failure shows a
        // generic error plus the source, so a bad caption never breaks the whole page.
        try {
            val details = wikiEngine.parser.parse(pageName, source)
            details.rootNode.render(this, wikiEngine)
        } catch (e: WikiException) {
            div("error") { +e.message }
            p { +source }
        } catch (e: Throwable) {
            div("error") { +"Unexpected Error" }
            p { +source }
        }
    }

    /**
     * edit, delete and add each pass the tooltip title to a prebuilt block for layout.imageTool,
     * while tagPhoto builds its icon inline.
     */
    internal fun edit(content: FlowContent, href: String, aTitle: String = "Edit") {
        layout.imageTool(content, href, EditImageBlock(aTitle, this))
    }

    internal fun tagPhoto(content: FlowContent, href: String) {
        layout.imageTool(content, href) {
            this.title = "Tag People in the Photo"
            img(alt = "tag photo", src = "$webPath/resources/tagPhoto.png")
        }
    }

    internal fun delete(content: FlowContent, href: String, aTitle: String = "Delete") {
        layout.imageTool(content, href, DeleteImageBlock(aTitle, this))
    }

    internal fun add(content: FlowContent, href: String, aTitle: String = "Add") {
        layout.imageTool(content, href, AddImageBlock(aTitle, this))
    }

    /**
     * The field is named "notes" so the edit routes can read it under that form name.
     */
    internal fun notesTextArea(content: FlowContent, notes: String) = with(content) {
        textArea(classes = null) {
            rows = "6"
            this.name = "notes"
            +notes
        }
    }

    /**
     * Values are compared by toString(), so a selectValue of any type matches a choice whose key
     * prints the same way.
     */
    internal inline fun <reified T> choice(content: FlowContent, formName: String, selectValue: T, choices: List<Pair<T, String>>, selectID: String? = null) = with(content) {

        select {
            name = formName
            if (selectID != null) {
                id = selectID
            }
            // Add a "Choose..." option if selectValue isn't one of the choices
            val o = choices.firstOrNull { it.first.toString() == selectValue.toString() }
            if (o == null) {
                option {
                    label = "Choose..."
                    value = ""
                    selected = true
                }
            }

            for (choice in choices) {
                option {
                    label = choice.second
                    value = choice.first.toString()
                    // Only options whose key prints the same as selectValue are marked selected;
                    // when none matches, the "Choose..." option added above stays selected.
                    if (selectValue.toString() == value) {
                        selected = true
                    }
                }
            }
        }
    }

    /**
     * Used at the bottom of forms to put the 'okLabel' and "Cancel" buttons.
     */
    internal fun saveCancelButtons(content: FlowContent, okLabel: String = "Save") = with(content) {
        // The two submit buttons have different names, and a browser sends only the name of the
        // button that was clicked, so the handler can tell Save from Cancel.
        div("buttons") {
            input(type = InputType.submit, name = "ok", classes = "button ok") {
                value = okLabel
            }
            input(type = InputType.submit, name = "cancel", classes = "button cancel") {
                value = "Cancel"
            }
        }
    }

    /**
     * Used at the bottom of delete forms to put the 'Delete' and "Cancel" buttons.
     */
    internal fun deleteCancelButtons(content: FlowContent) = with(content) {
        // Uses the same "ok" and "cancel" names as saveCancelButtons, so delete handlers can check
        // the same form fields.
        div("buttons") {
            input(type = InputType.submit, name = "ok", classes = "button delete") {
                value = "Delete"
            }
            input(type = InputType.submit, name = "cancel", classes = "button cancel") {
                value = "Cancel"
            }
        }
    }

    /**
     * Runs the block in a new Exposed transaction on the IO dispatcher against this component's
     * database, keeping blocking JDBC work off the request thread.
     */
    internal suspend fun <T> suspendTransaction(block: suspend () -> T): T =
        newSuspendedTransaction(Dispatchers.IO, db) { block() }

}
