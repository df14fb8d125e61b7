/*
 * Drives FamilyAlbum through HTTP requests, then checks the results in three ways: through
 * redirects and page text, through the database via query, and through files under the temporary
 * folder. albumTest builds a new database and application for each test, runs the test, and then
 * waits for background jobs. Every test calls seed first, so the ids it creates can be used
 * directly. The get, post and upload helpers add the /familyalbum prefix and the login header.
 * changed records the URL of every page FamilyAlbum reports as changed.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.install
import io.ktor.auth.Authentication
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.basic
import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.formUrlEncode
import io.ktor.http.headersOf
import io.ktor.routing.route
import io.ktor.routing.routing
import io.ktor.server.testing.TestApplicationEngine
import io.ktor.server.testing.TestApplicationResponse
import io.ktor.server.testing.handleRequest
import io.ktor.server.testing.setBody
import io.ktor.server.testing.withTestApplication
import io.ktor.utils.io.streams.asInput
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.sql.DriverManager
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.transactions.transaction
import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.brentwood.PageListener
import uk.co.ixrerix.brentwood.familyalbum.model.Album
import uk.co.ixrerix.brentwood.familyalbum.model.Photo
import uk.co.ixrerix.brentwood.familyalbum.model.Relationship
import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto
import uk.co.ixrerix.brentwood.familyalbum.model.createFamilyAlbumDB
import uk.co.ixrerix.brentwood.layout.ExampleLayout
import uk.co.ixrerix.brentwood.layout.layout
import uk.co.ixrerix.brentwood.util.JobQueue
import uk.co.ixrerix.brentwood.util.commandToString
import uk.co.ixrerix.brentwood.util.setPrettyPrint

/**
 * FamilyAlbum mounted as the site mounts it, on a fresh database made by createFamilyAlbumDB.
 * The seeded album is 1 ("family00001/album00001"), photo 1 is a.jpg, Ann Smith (F) is subject 1,
 * tagged in photo 1 as tag 1, Bob Smith (M) subject 2 is her father, Rex O'Brien subject 3 a pet.
 */
class FamilyAlbumTest {

    /**
     * JUnit supplies a new directory for each test, so createFamilyAlbumDB, which refuses an
     * existing file, always gets a fresh path.
     */
    @TempDir
    lateinit var dir: File

    /**
     * Set in albumTest, so query works only inside a test body.
     */
    private lateinit var db: Database
    /**
     * Kept in call order, and read with first, last and takeLast to check which pages a change
     * reported.
     */
    private val changed = mutableListOf<String>()
    /**
     * This is a getter, not an initializer, because dir is only set by JUnit after construction,
     * and reading an unset lateinit property throws.
     */
    private val images get() = File(dir, "images")
    /**
     * The photo, thumbnail and crop file checks below all resolve against this folder.
     */
    private val albumDir get() = File(images, "family00001/album00001")
    /**
     * Matches the only credentials the validate block accepts. post sends them by default, and get
     * only sends them when asked.
     */
    private val auth = "Basic " + Base64.getEncoder().encodeToString("admin:pw".toByteArray())

    private fun albumTest(test: TestApplicationEngine.() -> Unit) {
        // The assertions match exact runs of tags with nothing between them, so this is set before
        // any page is rendered.
        setPrettyPrint(false)
        val file = File(dir, "familyalbum.db")
        // This also inserts family 1 and the subject and relationship types that the posts below
        // refer to by number.
        createFamilyAlbumDB(file)
        // The same file, connected once and passed to FamilyAlbum too, so query sees what the
        // requests wrote.
        db = Database.connect({ DriverManager.getConnection("jdbc:sqlite:$file") })
        val layout = ExampleLayout()
        val listener = object : PageListener {
            override fun pageChanged(url: String) { changed.add(url) }
        }
        // baseDir is dir/images, so familyalbum.db sits one level above every served image. The
        // /image/../familyalbum.db request must therefore get NotFound.
        val album = FamilyAlbum(layout, baseDir = images, db = db, pageListener = listener)
        withTestApplication({
            // Any name or password other than admin and pw gives null, which is why a post without
            // login gets Unauthorized.
            install(Authentication) {
                basic("auth-basic") { validate { if (it.name == "admin" && it.password == "pw") UserIdPrincipal(it.name) else null } }
            }
            routing {
                layout(layout)
                // Every route of the album is mounted under /familyalbum, which the helpers below
                // prepend.
                route("/familyalbum") { album.route(this) }
            }
        }) {
            // The test runs inside the application's scope, so get, post and upload are called on
            // the TestApplicationEngine.
            test()
            // Jobs still making thumbnails or crops would write into the folder as it is deleted.
            drainJobs()
        }
    }

    /**
     * Anonymous by default. Edit and confirm pages are fetched with login = true.
     */
    private fun TestApplicationEngine.get(uri: String, login: Boolean = false): TestApplicationResponse =
        handleRequest(HttpMethod.Get, "/familyalbum$uri") { if (login) addHeader(HttpHeaders.Authorization, auth) }.response

    /**
     * login comes after the vararg, so it can only be passed by name. The pairs are sent form URL
     * encoded, just as a browser posts a form.
     */
    private fun TestApplicationEngine.post(uri: String, vararg form: Pair<String, String>, login: Boolean = true): TestApplicationResponse =
        handleRequest(HttpMethod.Post, "/familyalbum$uri") {
            if (login) addHeader(HttpHeaders.Authorization, auth)
            addHeader(HttpHeaders.ContentType, ContentType.Application.FormUrlEncoded.toString())
            setBody(form.toList().formUrlEncode())
        }.response

    /**
     * A multipart post to addPhoto. The file part is sent only when bytes is not null, and the
     * useYear part only when useYear is true. The ok field is always sent.
     */
    private fun TestApplicationEngine.upload(albumID: Int, name: String, bytes: ByteArray?, useYear: Boolean): TestApplicationResponse =
        handleRequest(HttpMethod.Post, "/familyalbum/addPhoto/$albumID") {
            addHeader(HttpHeaders.Authorization, auth)
            // The boundary in this header has to be the same xyz that is passed to setBody.
            addHeader(HttpHeaders.ContentType, ContentType.MultiPart.FormData.withParameter("boundary", "xyz").toString())
            fun disposition(type: ContentDisposition, field: String) = headersOf(HttpHeaders.ContentDisposition,
                type.withParameter(ContentDisposition.Parameters.Name, field).toString())
            setBody("xyz", listOfNotNull(
                bytes?.let { PartData.FileItem({ it.inputStream().asInput() }, {}, headersOf(HttpHeaders.ContentDisposition,
                    ContentDisposition.File.withParameter(ContentDisposition.Parameters.Name, "file")
                        .withParameter(ContentDisposition.Parameters.FileName, name).toString())) },
                if (useYear) PartData.FormItem("on", {}, disposition(ContentDisposition.Inline, "useYear")) else null,
                PartData.FormItem("Upload", {}, disposition(ContentDisposition.Inline, "ok"))))
        }.response

    /**
     * A 400x300 JPEG; with a year, it carries an EXIF DateTime of that year.
     */
    private fun jpeg(year: Int? = null): ByteArray {
        val out = ByteArrayOutputStream()
        // An all-black 400x300 picture, because only its size and the optional date matter to the
        // tests.
        ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", out)
        val jpg = out.toByteArray()
        if (year == null) return jpg
        // The date text is 19 characters plus a NUL, so 20 bytes, and that count goes into the
        // entry.
        val date = "$year:07:14 10:22:05\u0000".toByteArray()
        // Big-endian TIFF header, one IFD entry (0x0132 DateTime, ASCII) whose text follows at 26.
        val tiff = ByteBuffer.allocate(26 + date.size).put("MM".toByteArray()).putShort(42).putInt(8)
            .putShort(1).putShort(0x0132).putShort(2).putInt(date.size).putInt(26).putInt(0).put(date).array()
        // The length field counts itself plus the six bytes of Exif\0\0 and the TIFF data, but not
        // the two marker bytes. With the 20-byte date the TIFF data is 26 + 20 = 46 bytes, so the
        // length is 54 and the buffer is 56.
        val app1 = ByteBuffer.allocate(10 + tiff.size).putShort(0xFFE1.toShort()).putShort((8 + tiff.size).toShort())
            .put("Exif\u0000\u0000".toByteArray()).put(tiff).array()
        // The segment goes in right after the two-byte start-of-image marker, ahead of the
        // encoder's own segments.
        return jpg.copyOfRange(0, 2) + app1 + jpg.copyOfRange(2, jpg.size)
    }

    /**
     * JobQueue runs jobs one at a time in order, so once this one has run, all queued before it have.
     */
    private fun drainJobs() {
        // A count of one is enough, since this single job's run is the only event waited for.
        val done = CountDownLatch(1)
        JobQueue.add { done.countDown() }
        // After 60 seconds the assertion fails instead of letting the test hang.
        assertTrue(done.await(60, TimeUnit.SECONDS))
    }

    /**
     * The order matters: the album must exist before the upload, the photo and subjects before the
     * tag, and the subjects before the relationship.
     */
    private fun TestApplicationEngine.seed() {
        // The album created here gets id 1, and the sea link in its notes points at family 1.
        assertEquals("/familyalbum/album/1", post("/addAlbum/1", "label" to "Holiday", "notes" to "By the [[family:1|sea]]").headers[HttpHeaders.Location])
        // This upload has no year, and it is answered with the edit page of the new photo 1.
        assertEquals("/familyalbum/editPhoto/1", upload(1, "a.jpg", jpeg(), false).headers[HttpHeaders.Location])
        addSubject("Ann", "Smith", "F", 1)
        addSubject("Bob", "Smith", "M", 1)
        addSubject("Rex", "O'Brien", "?", 2)
        // Ann's tag circle is centred at (100, 100) with radius 40, and it becomes SubjectInPhoto
        // 1.
        post("/tagPhoto/1", "newSubjectID" to "1", "newX" to "100", "newY" to "100", "newRadius" to "40")
        // Bob is Ann's Father
        post("/addRelationship/2", "toSubjectID" to "1", "relationshipTypeID" to "1")
    }

    /**
     * The response is returned so tests can read the error text of a rejected form. Family 1 is
     * the only family.
     */
    private fun TestApplicationEngine.addSubject(name1: String, name2: String, sex: String, type: Int) =
        post("/addSubject/1", "name1" to name1, "name2" to name2, "sex" to sex, "subjectTypeID" to "$type", "notes" to "")

    /**
     * Reading Exposed entities needs a transaction on db. The block's result is handed back to the
     * caller.
     */
    private fun <T> query(block: () -> T): T = transaction(db) { block() }

    @Test
    fun familyPagesAndEditFamily() = albumTest {
        seed()
        // The root page redirects to family 1's list of family members.
        assertEquals("/familyalbum/familyMembers/1", get("/").headers[HttpHeaders.Location])

        val family = get("/family/1").content!!
        // One album holding the single seeded photo.
        assertTrue("<b>1</b> <a href=\"/familyalbum/albums/1\">Photo Albums</a>, containing a total of <b>1</b> photos" in family)
        // Ann and Bob are type 1 and Rex is type 2, so the counts are 2 family members and 1 pet.
        assertTrue("<b>2</b> <a href=\"/familyalbum/familyMembers/1\">" in family && "<b>1</b> <a href=\"/familyalbum/pets/1\">" in family)

        // Without the Authorization header the request never reaches the handler.
        assertEquals(HttpStatusCode.Unauthorized, post("/editFamily/1", "label" to "X", login = false).status())
        // A label of only a space counts as missing, and the form comes back still holding the
        // posted notes.
        val missing = post("/editFamily/1", "label" to " ", "notes" to "kept")
        assertTrue("Label is missing" in missing.content!! && ">kept</textarea>" in missing.content!!)
        // On success the family page redirects, and its notes' album link is rendered on the next
        // view.
        assertEquals("/familyalbum/family/1", post("/editFamily/1", "label" to "Smiths", "notes" to "See [[album:1|the holiday]]").headers[HttpHeaders.Location])
        assertEquals("/familyalbum/family/1", changed.last())
        assertTrue("<a href=\"/familyalbum/album/1\">the holiday</a>" in get("/family/1").content!!)
        // A post that carries cancel saves nothing, so the label stays Smiths.
        post("/editFamily/1", "label" to "Cancelled", "cancel" to "Cancel")
        assertTrue("Smiths" in get("/family/1").content!!)

        val albums = get("/albums/1").content!!
        // The albums title is built from the family's current label, which is now Smiths.
        assertTrue("Smiths : Albums" in albums && "<a href=\"/familyalbum/album/1\">Holiday</a>" in albums)
        assertTrue("/familyalbum/addAlbum/1" in albums)
    }

    @Test
    fun albumPhotoAndImages() = albumTest {
        seed()
        get("/photo/1")
        drainJobs()
        val album = get("/album/1").content!!
        assertTrue("/familyalbum/image/family00001/album00001/.thumbnails/a.jpg" in album)
        assertTrue("<a href=\"/familyalbum/family/1\">sea</a>" in album)

        val photo = get("/photo/1").content!!
        assertTrue("src=\"/familyalbum/image/family00001/album00001/a.jpg\" id=\"photo\"" in photo)
        // Unlike the tag page's script, this one has no space before the name and passes false to
        // showTags.
        assertTrue("addSIP(1, 1, 100, 100, 40,\"Ann Smith\")" in photo && "showTags(\"/familyalbum\", false)" in photo)
        assertTrue("/familyalbum/resources/tagPhoto.js" in photo && "<a href=\"/familyalbum/subject/1\">Smith, Ann</a>" in photo)
        // No year was given at upload, so the heading shows Date Unknown.
        assertTrue("a.jpg (Date Unknown)" in photo)

        // Tag crops are made on first view: the photo page asked for the thumbnail, the subject page the image.
        get("/subject/1")
        drainJobs()
        val crop = File(albumDir, "subjects/a-00001.jpg")
        // The crop is twice the tag radius: 2 × 40 = 80. Its thumbnail is 100x100.
        assertEquals("80x80", commandToString("identify", "-format", "%wx%h", crop.path))
        assertEquals("100x100", commandToString("identify", "-format", "%wx%h", File(albumDir, "subjects/.thumbnails/a-00001.jpg").path))
        assertEquals(HttpStatusCode.OK, get("/image/family00001/album00001/subjects/a-00001.jpg").status())
        // A path that climbs out of the images folder is refused.
        assertEquals(HttpStatusCode.NotFound, get("/image/../familyalbum.db").status())
        assertTrue("function showTags" in get("/resources/tagPhoto.js").content!!)
        assertEquals(HttpStatusCode.OK, get("/resources/sipImage.png").status())

        // A second album gets id 2 and holds no photos.
        assertEquals("/familyalbum/album/2", post("/addAlbum/1", "label" to "Empty").headers[HttpHeaders.Location])
        assertTrue("No photos" in get("/album/2").content!!)
    }

    @Test
    fun subjectsAndSubjectPage() = albumTest {
        seed()
        val members = get("/familyMembers/1").content!!
        // Ann and Bob are listed under the S heading from Smith. Rex is a pet, so he is not on
        // this page.
        assertTrue("id=\"groupBy_S\"" in members && "Smith, Ann" in members && "Smith, Bob" in members && "Rex" !in members)
        assertTrue("title=\"Add Family Member\"" in members)
        assertTrue("id=\"groupBy_B\"" in get("/pets/1").content!!)
        // Ann and Bob are family members, not friends, so no Smith appears here.
        assertTrue("Smith" !in get("/friends/1").content!!)

        // Parents are drawn above the subject, children below.
        val ann = get("/subject/1").content!!
        // indexOf gives -1 when the text is missing, and -1 falls outside 0 until the heading's
        // index, so this also checks that the father link is present.
        assertTrue(ann.indexOf("title=\"Father : Bob Smith\"") in 0 until ann.indexOf("<h2>Ann Smith</h2>"))
        val bob = get("/subject/2").content!!
        // Bob, who is male, is Ann's Father (type 1). Type 1's reverse for a female is 5,
        // Daughter, which is how Ann appears on Bob's page.
        assertTrue(bob.indexOf("title=\"Daughter : Ann Smith\"") > bob.indexOf("<h2>Bob Smith</h2>"))
        assertTrue("/familyalbum/resources/sipImage.png" in bob && "/familyalbum/photo/1" in ann)
    }

    @Test
    fun addEditAndDeleteAlbum() = albumTest {
        seed()
        // An empty label is rejected on add just as on edit.
        assertTrue("Label is missing" in post("/addAlbum/1", "label" to "").content!!)
        // Cancel on add goes back to the albums list without creating anything.
        assertEquals("/familyalbum/albums/1", post("/addAlbum/1", "cancel" to "Cancel").headers[HttpHeaders.Location])
        assertTrue(albumDir.isDirectory)
        // The first change recorded by the seed was the new album's page.
        assertEquals("/familyalbum/album/1", changed.first())

        val form = get("/editAlbum/1", login = true).content!!
        // The edit form has a delete button named after each photo id, plus the hidden default
        // photo field.
        assertTrue("name=\"deletePhoto:1\"" in form && "id=\"defaultPhotoID\"" in form)
        post("/editAlbum/1", "label" to "Summer", "notes" to "", "defaultPhotoID" to "1")
        query { assertEquals("Summer", Album[1].label); assertEquals(1, Album[1].defaultPhoto?.id?.value) }

        // Deleting a photo takes its tags, its file, its thumbnail and its tags' crops with it.
        get("/photo/1"); get("/subject/1"); drainJobs()
        // The photo, its thumbnail and Ann's crop all exist only after the two page views and the
        // drain above.
        val files = listOf("a.jpg", ".thumbnails/a.jpg", "subjects/a-00001.jpg").map { File(albumDir, it) }
        assertTrue(files.all { it.exists() })
        // The deletePhoto button acts even though the posted label is empty, and the form that
        // comes back no longer offers that photo.
        assertTrue("name=\"deletePhoto:1\"" !in post("/editAlbum/1", "label" to "", "deletePhoto:1" to "Delete").content!!)
        // The label stays Summer, so the empty label posted with the delete was not saved.
        query { assertNull(Photo.findById(1)); assertNull(SubjectInPhoto.findById(1)); assertEquals("Summer", Album[1].label) }
        assertTrue(files.none { it.exists() })

        // b.jpg becomes photo 2, giving the album something for the delete confirmation to list.
        upload(1, "b.jpg", jpeg(), false)
        drainJobs()
        assertTrue("These photos will be permanently deleted" in get("/deleteAlbum/1", login = true).content!!)
        // Cancel returns to the album, and a post with ok deletes the album and returns to the
        // albums list.
        assertEquals("/familyalbum/album/1", post("/deleteAlbum/1", "cancel" to "Cancel").headers[HttpHeaders.Location])
        assertEquals("/familyalbum/albums/1", post("/deleteAlbum/1", "ok" to "Delete").headers[HttpHeaders.Location])
        query { assertNull(Album.findById(1)); assertNull(Photo.findById(2)) }
        // The album's whole folder goes, not only the photo rows.
        assertFalse(albumDir.exists())
    }

    @Test
    fun uploadAndEditPhoto() = albumTest {
        seed()
        // With no file part, the upload redirects back to its own form.
        assertEquals("/familyalbum/addPhoto/1", upload(1, "none.jpg", null, true).headers[HttpHeaders.Location])
        // The JPEG carries an EXIF year and useYear is on, so the upload goes straight to the page
        // of the new photo 2.
        assertEquals("/familyalbum/photo/2", upload(1, "exif.jpg", jpeg(1987), true).headers[HttpHeaders.Location])
        // One upload reports two changed pages: the photo first, then its album.
        assertEquals(listOf("/familyalbum/photo/2", "/familyalbum/album/1"), changed.takeLast(2))
        drainJobs()
        // The year read from EXIF is stored with yearAccuracy 0.
        query { assertEquals(1987, Photo[2].year); assertEquals(0, Photo[2].yearAccuracy) }
        assertTrue("Upload a Photo" in get("/addPhoto/1", login = true).content!!)
        // A second a.jpg is stored beside the first, which keeps its image.
        val first = File(albumDir, "a.jpg").readBytes()
        // This a.jpg becomes photo 3, and its file is stored as a-2.jpg.
        upload(1, "a.jpg", jpeg(1990), false)
        assertContentEquals(first, File(albumDir, "a.jpg").readBytes())
        query { assertEquals("family00001/album00001/a-2.jpg", Photo[3].filename) }

        val form = get("/editPhoto/1", login = true).content!!
        assertTrue("name=\"deleteSIP:1\"" in form && "name=\"yearAccuracy\"" in form)
        // Year 1985 with yearAccuracy 2 is shown as 1985 ish.
        post("/editPhoto/1", "year" to "1985", "yearAccuracy" to "2", "notes" to "Beach")
        assertTrue("a.jpg (1985 ish)" in get("/photo/1").content!!)
        get("/subject/1"); drainJobs()
        val crop = File(albumDir, "subjects/a-00001.jpg")
        assertTrue(crop.exists())
        // A deleteSIP post removes the tag and its crop, while the empty year sent with it is not
        // saved.
        assertTrue("name=\"deleteSIP:1\"" !in post("/editPhoto/1", "year" to "", "deleteSIP:1" to "Delete").content!!)
        query { assertNull(SubjectInPhoto.findById(1)); assertEquals(1985, Photo[1].year) }
        assertFalse(crop.exists())
        // Cancel redirects to the photo page and leaves the year at 1985.
        assertEquals("/familyalbum/photo/1", post("/editPhoto/1", "year" to "2000", "cancel" to "Cancel").headers[HttpHeaders.Location])
        query { assertEquals(1985, Photo[1].year) }
    }

    @Test
    fun tagPhoto() = albumTest {
        seed()
        // Ann's first and only tag became her default.
        query { assertEquals(1, Subject[1].defaultSubjectInPhoto?.id?.value) }
        val page = get("/tagPhoto/1", login = true).content!!
        // Each stored tag's hidden fields start at its saved values, here x 100 for tag 1.
        assertTrue("id=\"x_1\" value=\"100\"" in page && "id=\"newRadius\"" in page && "name=\"newSubjectID\"" in page)
        assertTrue("addSIP(1, 1, 100, 100, 40, \"Ann Smith\")" in page && "showTags(\"/familyalbum\", true)" in page)

        // Moving a tag throws away its old crops.
        get("/subject/1"); drainJobs()
        val crop = File(albumDir, "subjects/a-00001.jpg")
        assertTrue(crop.exists())
        // One post both moves tag 1 and adds a new tag for Bob (subject 2) on the same photo.
        post("/tagPhoto/1", "x_1" to "150", "y_1" to "120", "r_1" to "50", "newSubjectID" to "2", "newX" to "300", "newY" to "200", "newRadius" to "30")
        drainJobs()
        query {
            val sip = SubjectInPhoto[1]
            assertEquals(listOf(150, 120, 50), listOf(sip.x, sip.y, sip.radius))
            val bob = Subject[2].defaultSubjectInPhoto!!
            // The new tag is on photo 1 and becomes Bob's default.
            assertEquals(listOf(300, 200, 30, 1), listOf(bob.x, bob.y, bob.radius, bob.photo.id.value))
            // The crop name comes from the subject id, not the tag id: Bob's id 2 is formatted as
            // 00002.
            assertEquals("family00001/album00001/subjects/a-00002.jpg", bob.filename)
        }
        // The crop now matches the new radius: 2 × 50 = 100, where radius 40 gave 80.
        assertEquals("100x100", commandToString("identify", "-format", "%wx%h", crop.path))
        assertEquals("/familyalbum/photo/1", changed.last())
    }

    @Test
    fun addEditAndDeletePerson() = albumTest {
        seed()
        // A forename that is only a space counts as missing.
        assertTrue("Forename is missing" in addSubject(" ", "Jones", "F", 3).content!!)
        // An empty sex is rejected.
        assertTrue("Sex is not specified" in addSubject("Cat", "Jones", "", 3).content!!)
        // The posted sex is chosen again when the form comes back with an error.
        val again = post("/addSubject/1", "name1" to "Cat", "name2" to "Jones", "sex" to "F").content!!
        assertTrue("Choose if this is a Family Member" in again && "value=\"F\" selected=\"selected\"" in again)
        // The new subject is 4, and the redirect points at the subject anchor on its page.
        assertEquals("/familyalbum/subject/4#subject", addSubject("Cat", "Jones", "F", 3).headers[HttpHeaders.Location])
        // Cat is a friend (type 3), so the friends list is reported as changed after her page.
        assertEquals(listOf("/familyalbum/subject/4", "/familyalbum/friends/1"), changed.takeLast(2))
        query { assertEquals("", Subject[4].disambiguation) }

        val form = get("/editSubject/1", login = true).content!!
        // Ann's form offers a delete button for relationship 2 only, and shows tag 1 as her
        // default.
        assertTrue("name=\"deleteRel:1\"" !in form && "name=\"deleteRel:2\"" in form && "id=\"defaultSIP\" value=\"1\"" in form)
        // An empty defaultSIP clears the default tag.
        post("/editSubject/1", "name1" to "Anne", "name2" to "Smith", "sex" to "F", "subjectTypeID" to "1", "defaultSIP" to "")
        query { assertEquals("Anne", Subject[1].name1); assertNull(Subject[1].defaultSubjectInPhoto) }
        // Deleting one direction of a relationship deletes both.
        assertEquals("/familyalbum/editSubject/1", post("/editSubject/1", "deleteRel:2" to "Delete").headers[HttpHeaders.Location])
        query { assertEquals(0, Relationship.all().count()) }

        get("/subject/1"); drainJobs()
        assertTrue("The person will be removed from these photos" in get("/deleteSubject/1", login = true).content!!)
        // A relationship is added again, so the subject delete below can be seen to remove it.
        post("/addRelationship/2", "toSubjectID" to "1", "relationshipTypeID" to "1")
        assertEquals("/familyalbum/subject/1", post("/deleteSubject/1", "cancel" to "Cancel").headers[HttpHeaders.Location])
        assertEquals("/familyalbum/familyMembers/1", post("/deleteSubject/1", "ok" to "Delete").headers[HttpHeaders.Location])
        // Deleting Ann also removes her relationships and her tag.
        query { assertNull(Subject.findById(1)); assertEquals(0, Relationship.all().count()); assertEquals(0, SubjectInPhoto.all().count()) }
        assertFalse(File(albumDir, "subjects/a-00001.jpg").exists())
    }

    @Test
    fun addRelationship() = albumTest {
        seed()
        // Bob (M) may be a Father, never a Mother.
        val form = get("/addRelationship/2", login = true).content!!
        // Bob is male, so the form offers Father (M) and Parent, which is dual use, but not Mother
        // (F).
        assertTrue("label=\"Father\"" in form && "label=\"Parent\"" in form && "label=\"Mother\"" !in form)
        assertTrue("bySurname.set( \"Smith\"" in form && "name=\"toSubjectID\"" in form)

        // Cancel adds nothing. Otherwise the set below would hold extra rows.
        post("/addRelationship/3", "toSubjectID" to "2", "relationshipTypeID" to "16", "cancel" to "Cancel")
        // Rex is Bob's Pet, so Bob is Rex's Owner.
        assertEquals("/familyalbum/editSubject/3", post("/addRelationship/3", "toSubjectID" to "2", "relationshipTypeID" to "16").headers[HttpHeaders.Location])
        // Ann is Rex's Owner, so Rex is Ann's Pet. Bob is Ann's Husband, so Ann (F) is Bob's Wife.
        post("/addRelationship/1", "toSubjectID" to "3", "relationshipTypeID" to "17")
        // Husband is type 10, and its reverse for a female subject is 11, Wife.
        post("/addRelationship/2", "toSubjectID" to "1", "relationshipTypeID" to "10")
        query {
            val rels = Relationship.all().map { Triple(it.fromSubject.id.value, it.toSubject.id.value, it.relationshipType.label) }.toSet()
            // Each of the four posts adds the chosen type plus its reverse, for eight rows. For
            // example, type 16 Pet has reverse 17, Owner, for any sex.
            assertEquals(setOf(
                Triple(2, 1, "Daughter"), Triple(1, 2, "Father"),
                Triple(3, 2, "Owner"), Triple(2, 3, "Pet"),
                Triple(1, 3, "Pet"), Triple(3, 1, "Owner"),
                Triple(2, 1, "Wife"), Triple(1, 2, "Husband")), rels)
        }
    }
}
