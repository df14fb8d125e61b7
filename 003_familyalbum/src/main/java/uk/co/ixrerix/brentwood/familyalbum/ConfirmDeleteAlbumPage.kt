/*
 * Fills a PageTemplate with the page that confirms deleting an album: title, heading and a content
 * area. The content holds a form showing the album label and FamilyAlbum's delete and cancel
 * buttons, followed by the photos that would be lost.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.FormMethod
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.h2
import kotlinx.html.h3

import uk.co.ixrerix.brentwood.familyalbum.model.Album
import uk.co.ixrerix.brentwood.layout.PageTemplate

internal class ConfirmDeleteAlbumPage(
        private val familyAlbum: FamilyAlbum,
        private val albumId: Int,
        private val album: Album) : (PageTemplate) -> Unit {

    override fun invoke(template: PageTemplate) {

        template.apply {

            pageTitle(content = ConfirmDeleteAlbumTitle)

            pageHeading(content = ConfirmDeleteAlbumHeading)

            content {
                // The form posts to webPath/deleteAlbum/albumId, so albumId must match the album
                // shown; for example, id 7 targets deleteAlbum/7.
                form(action = "${familyAlbum.webPath}/deleteAlbum/$albumId", method = FormMethod.post) {
                    div("form") {
                        h3 { +album.label }
                        familyAlbum.deleteCancelButtons(this)
                    }
                }

                // The warning and thumbnail grid are written only when album.photos.empty()
                // returns false; otherwise the page shows just the form.
                if (!album.photos.empty()) {
                    h2 { +"These photos will be permanently deleted"}
                    familyAlbum.layout.thumbnails(this) { ConfirmDeleteAlbumThumbnails(album, familyAlbum)(this) }
                }
            }
        }
    }
}
