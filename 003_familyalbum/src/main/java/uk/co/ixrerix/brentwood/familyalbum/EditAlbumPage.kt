package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.http.Parameters
import kotlinx.html.FormMethod
import kotlinx.html.InputType
import kotlinx.html.br
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.id
import kotlinx.html.input
import kotlinx.html.p
import uk.co.ixrerix.brentwood.familyalbum.model.Album
import uk.co.ixrerix.brentwood.layout.PageTemplate

/**
 * The form for a new album (album is null) or an existing one. Posted values win over the stored
 * ones, so the form shown again after an error keeps what was typed.
 */
internal fun PageTemplate.editAlbumPage(
    titleText: String,
    familyAlbum: FamilyAlbum,
    familyID: Int,
    error: String?,
    isNew: Boolean,
    albumID: Int,
    album: Album?,
    parameters: Parameters
) {
    pageTitle(content = EditAlbumTitle(titleText))
    pageHeading(content = EditAlbumHeading(titleText))
    preContent(content = EditAlbumSecondaryNavigation(familyAlbum, familyID))
    content {
        with(familyAlbum) {
            if (error != null) {
                div("error") { p { +error } }
            }
            val action = if (isNew) "$webPath/addAlbum/$familyID" else "$webPath/editAlbum/$albumID"
            form(action = action, method = FormMethod.post) {
                div("form") {
                    +"Label"
                    input(type = InputType.text, name = "label") {
                        autoFocus = true
                        value = parameters["label"] ?: album?.label ?: ""
                    }

                    +"Notes"
                    notesTextArea(this, parameters["notes"] ?: album?.notes ?: "")

                    if (album != null) {
                        +"Default Photo"
                        br()
                        // EditAlbumThumbnails' onClick writes to these two ids.
                        thumbnail(this, album, "defaultThumbnail")
                        input(type = InputType.hidden, name = "defaultPhotoID") {
                            id = "defaultPhotoID"
                            value = parameters["defaultPhotoID"] ?: album.defaultPhoto?.id?.value?.toString() ?: ""
                        }
                    }

                    saveCancelButtons(this)
                }
                // Inside the form, so each photo's deletePhoto: button posts it.
                if (album != null) {
                    layout.thumbnails(this, content = EditAlbumThumbnails(album, familyAlbum))
                }
            }
        }
    }
}
