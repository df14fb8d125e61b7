/*
 * Each function returns a template block built from a photo, its album or its tags. The title
 * joins the album label and the photo name. The heading adds the year text and a jump to the
 * notes. The tools link to the tag and edit pages by photo id.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.A
import kotlinx.html.DIV
import kotlinx.html.FlowContent
import kotlinx.html.TITLE
import org.jetbrains.exposed.sql.SizedIterable
import uk.co.ixrerix.brentwood.familyalbum.model.Album
import uk.co.ixrerix.brentwood.familyalbum.model.Photo
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto

/*
 * The parts of the photo page that PhotoPageBuilder puts into the template.
 */

internal fun photoPageTitle(photo: Photo, album: Album): TITLE.(Placeholder<TITLE>) -> Unit = {
    +"${album.label} : ${photo.name}"
}

internal fun photoPageHeading(photo: Photo, familyAlbum: FamilyAlbum): FlowContent.(Placeholder<FlowContent>) -> Unit = {
    +"${photo.name} (${photo.yearString()})"
    familyAlbum.jumpToNotes(this, photo.notes)
}

/**
 * Both links join webPath and the id, so webPath /familyalbum and id 1 give
 * /familyalbum/tagPhoto/1.
 */
internal fun photoPageTools(familyAlbum: FamilyAlbum, photoID: Int): FlowContent.(Placeholder<FlowContent>) -> Unit = {
    familyAlbum.tagPhoto(this, "${familyAlbum.webPath}/tagPhoto/$photoID")
    familyAlbum.edit(this, "${familyAlbum.webPath}/editPhoto/$photoID", "Edit Photo")
}

internal fun albumLink(album: Album): A.() -> Unit = {
    +album.label
}

/**
 * The people tagged in the photo, each shown as cut from this photo, linking to their own page.
 */
internal fun thumbnailLinks(subjectsInPhoto: SizedIterable<SubjectInPhoto>, familyAlbum: FamilyAlbum): DIV.() -> Unit = {
    for (sip in subjectsInPhoto) {
        // Only the crop is linked here, and the name under it comes from SubjectThumbnailNameBody.
        familyAlbum.layout.thumbnail(
            this,
            { familyAlbum.a(this, sip.subject) { familyAlbum.thumbnail(this, sip) } },
            SubjectThumbnailNameBody(familyAlbum, sip.subject)
        )
    }
}
