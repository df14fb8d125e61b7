/*
 * Fills a PageTemplate with the page for one photo: its title, heading, tools, album navigation,
 * the image, thumbnails of its subjects and its notes. The head loads tagPhoto.js through
 * TagPhotoHeadScript. The content ends with an inline script that runs on window load, after that
 * head script has loaded. It registers each tagged subject with addSIP and then calls showTags.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.div
import kotlinx.html.h3
import kotlinx.html.id
import kotlinx.html.img
import org.jetbrains.exposed.sql.SizedIterable
import uk.co.ixrerix.brentwood.familyalbum.model.Album
import uk.co.ixrerix.brentwood.familyalbum.model.Photo
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto
import uk.co.ixrerix.brentwood.layout.PageTemplate
import uk.co.ixrerix.brentwood.util.inlineScript
import uk.co.ixrerix.brentwood.util.javascriptString

internal class PhotoPageBuilder(

    private val photo: Photo,
    private val album: Album,
    private val familyAlbum: FamilyAlbum,
    private val photoID: Int,
    private val subjectsInPhoto: SizedIterable<SubjectInPhoto>

) : (PageTemplate) -> Unit {

    override fun invoke(template: PageTemplate) {
        template.pageTitle(content = photoPageTitle(photo, album))
        template.extraHeader(content = TagPhotoHeadScript(familyAlbum))
        template.pageHeading(content = photoPageHeading(photo, familyAlbum))

        template.pageTools(content = photoPageTools(familyAlbum, photoID))

        template.preContent(content = AlbumSecondaryNav(familyAlbum, album))

        // ---- Content ----
        template.content {
            h3 {
                +"In Album : "
                familyAlbum.a(this, album, albumLink(album))
            }

            div("images") {
                div("imageContainer") {
                    // An empty <div id="glass">, placed alongside the photo.
                    div {
                        id = "glass"
                    }
                    // photo.image() is an extension declared inside FamilyAlbum, so it needs
                    // familyAlbum as receiver, hence the with block.
                    img(src = with(familyAlbum) { photo.image() }, alt = photo.name) {
                        id = "photo"
                    }
                }
            }

            // The thumbnail links come from the subjectsInPhoto passed to the constructor, while
            // the script below loops over photo.subjectsInPhoto.
            familyAlbum.layout.thumbnails(this, true, thumbnailLinks(subjectsInPhoto, familyAlbum))

            familyAlbum.notesSection(this, photo.notes)

            // Once the page has loaded, calls addSIP for each subject in the photo, and then showTags.
            val builder = StringBuilder()
            builder.append("\n")
            builder.append("window.addEventListener( 'load', function() {\n")
            // With no subjects, no addSIP lines are written and the handler only calls showTags.
            for (sip in photo.subjectsInPhoto) {
                // Each call passes the tag id, subject id, x, y and radius, then both names joined
                // by one space and escaped by javascriptString. Tag 7 for subject 3 at (120, 80)
                // with radius 40 begins addSIP(7, 3, 120, 80, 40, then the quoted name.
                builder.append(
                    "addSIP(" +
                            sip.id.value + ", " +
                            sip.subject.id.value + ", " +
                            sip.x + ", " +
                            sip.y + ", " +
                            sip.radius + "," +
                            javascriptString(sip.subject.name1 + " " + sip.subject.name2) +
                            ");\n"
                )
            }
            // Written after the loop, so showTags runs only once every addSIP call has registered
            // its tag.
            builder.append("showTags(" + javascriptString(familyAlbum.webPath) + ", false);\n")
            builder.append("} );\n")
            builder.append("\n")

            val js = builder.toString()
            inlineScript(this, js)
        }
    }
}
