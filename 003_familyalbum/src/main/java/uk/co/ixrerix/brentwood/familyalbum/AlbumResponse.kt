/*
 * Ktor handlers, written as extension functions on FamilyAlbum, list a family's albums, show one
 * album, create or edit an album, and confirm or carry out its deletion. Each handler reads its ID
 * with parameterID and does its database work inside suspendTransaction. It then either renders a
 * template from layout or redirects under webPath. saveAlbum reads the posted form once and hands
 * those parameters to editAlbum, so the form is shown again with the values the user entered.
 * Image files are removed with deleteImages alongside the matching rows.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.features.NotFoundException
import io.ktor.http.Parameters
import io.ktor.request.receive
import io.ktor.request.uri
import io.ktor.response.respondRedirect

import java.io.File

import uk.co.ixrerix.brentwood.familyalbum.model.Album
import uk.co.ixrerix.brentwood.familyalbum.model.Family
import uk.co.ixrerix.brentwood.familyalbum.model.Photo
import uk.co.ixrerix.brentwood.util.parameterID
import uk.co.ixrerix.brentwood.util.respondHtmlTemplate

suspend fun FamilyAlbum.albums(call: ApplicationCall) {
    val familyID = parameterID("familyID", call)

    suspendTransaction {

        val family = Family.findById(familyID) ?: throw NotFoundException("Family $familyID")
        val albums = Album.find(albumsQuery(familyID))

        val template = layout.createTemplate(true, call.request.uri)
        call.respondHtmlTemplate(template) {
            albumsPage(family, this@albums, familyID, albums)
        }
    }
}

suspend fun FamilyAlbum.album(call: ApplicationCall) {
    val albumID = parameterID("albumID", call)

    suspendTransaction {

        val album = Album.findById(albumID)
            ?: throw NotFoundException("Album $albumID")

        val photos = Photo.find(AlbumPhotosFilter(albumID))

        val template = layout.createTemplate(true, call.request.uri)
        call.respondHtmlTemplate(template) {
            AlbumPage(album, this@album, albumID, photos)(this)
        }
    }
}

suspend fun FamilyAlbum.editAlbum(isNew: Boolean, call: ApplicationCall, parameters: Parameters = call.parameters, error: String? = null) {
    // A new album has no row yet, so 0 fills the ID slot.
    val albumID = if (isNew) 0 else parameterID("albumID", call, parameters)

    suspendTransaction {
        // The elvis belongs to the else branch only, so a new album yields null without throwing.
        val album = if (isNew) null else Album.findById(albumID)
            ?: throw NotFoundException("Album $albumID not found")

        // An existing album supplies its own family; a new album takes familyID from the form.
        val familyID = album?.family?.id?.value ?: parameterID("familyID", call, parameters)

        val pageTitle = if (isNew) "New Photo Album" else "Edit Photo Album"

        val template = layout.createTemplate(true, call.request.uri)
        call.respondHtmlTemplate(template) {
            editAlbumPage(pageTitle, this@editAlbum, familyID, error, isNew, albumID, album, parameters)
        }
    }
}

suspend fun FamilyAlbum.saveAlbum(isNew: Boolean, call: ApplicationCall) {

    val parameters = call.receive<Parameters>()
    var albumID = if (isNew) 0 else parameterID("albumID", call, parameters)
    val defaultPhotoID = parameters["defaultPhotoID"]?.toIntOrNull()


    // Any value for "cancel" means the cancel button was pressed.
    if (parameters["cancel"] == null) {

        if (!isNew) {
            // Each photo's delete button is named "deletePhoto:<photoID>".
            for (delete in parameters.names()) {
                if (delete.startsWith("deletePhoto:")) {
                    // 12 is the length of "deletePhoto:", so "deletePhoto:57" gives 57; a
                    // non-numeric suffix gives null and the name is skipped.
                    val photoID = delete.substring(12).toIntOrNull()
                    if (photoID != null) {
                        suspendTransaction {
                            Photo.findById(photoID)?.let { photo ->
                                for (sip in photo.subjectsInPhoto) {
                                    deleteImages(sip)
                                    sip.delete()
                                }
                                deleteImages(photo)
                                photo.delete()
                            }
                        }
                        // Only the first matching delete button is handled. Label and notes are
                        // not saved here; the form is shown again with the posted values.
                        return editAlbum(isNew, call, parameters)
                    }
                }
            }
        }

        val label = parameters["label"]
        val notes = parameters["notes"] ?: ""
        // A missing or blank label shows the form again with an error and keeps what was entered.
        if (label == null || label.isBlank()) {
            return editAlbum(isNew, call, parameters, "Label is missing")

        } else {
            suspendTransaction {
                if (isNew) {
                    val familyID = parameterID("familyID", call, parameters)
                    val family = Family.get(familyID)
                    // The directory starts empty because its path needs the generated album ID,
                    // which exists only after new.
                    val album = Album.new {
                        this.label = label
                        this.notes = notes
                        this.family = family
                        this.directory = ""
                    }
                    albumID = album.id.value
                    // The path joins the family ID and album ID, each formatted by idNumberFormat,
                    // and is created under baseDir.
                    album.directory = "family${idNumberFormat.format(familyID)}/album${idNumberFormat.format(albumID)}"
                    File(baseDir, album.directory).mkdirs()

                } else {
                    Album.findById(albumID)?.let { album ->
                        album.label = label
                        album.notes = notes
                        // A missing, non-numeric or unknown defaultPhotoID clears the default
                        // photo.
                        album.defaultPhoto = if (defaultPhotoID == null) null else Photo.findById(defaultPhotoID)
                    } ?: throw NotFoundException("Album $albumID not found")
                }
            }
            // The listener is told of the album page change before the browser is redirected to
            // it.
            pageListener.pageChanged("$webPath/album/$albumID")
            call.respondRedirect("$webPath/album/$albumID")
            return
        }
    } else {
        if (isNew) {
            // Cancelling a new album returns to the family's album list, since there is no album
            // page to show.
            call.respondRedirect("$webPath/albums/${parameterID("familyID", call, parameters)}")
        } else {
            call.respondRedirect("$webPath/album/$albumID")
        }
    }
}

suspend fun FamilyAlbum.confirmDeleteAlbum(call: ApplicationCall) {
    val albumID = parameterID("albumID", call)

    suspendTransaction {

        val album = Album.findById(albumID)
            ?: throw NotFoundException("Album $albumID")

        val template = layout.createTemplate(true, call.request.uri)
        call.respondHtmlTemplate(template) {
            ConfirmDeleteAlbumPage(this@confirmDeleteAlbum, albumID, album)(this)
        }
    }
}

suspend fun FamilyAlbum.deleteAlbum(call: ApplicationCall) {

    val parameters = call.receive<Parameters>()
    val albumID = parameterID("albumID", call, parameters)

    // Without "ok" the deletion was declined, so nothing is removed.
    if (parameters["ok"] == null) {
        return call.respondRedirect("$webPath/album/$albumID")
    }

    suspendTransaction {
        Album.findById(albumID)?.let { album ->
            val familyID = album.family.id.value

            // Each photo's subject rows and images are removed first, then the photo, then the
            // album row, then the album's images.
            for (photo in album.photos) {
                for (sip in photo.subjectsInPhoto) {
                    deleteImages(sip)
                    sip.delete()
                }
                deleteImages(photo)
                photo.delete()
            }
            album.delete()
            deleteImages(album)

            // The redirect happens inside the transaction because familyID was read from the album
            // there.
            return@suspendTransaction call.respondRedirect("$webPath/albums/$familyID")
        } ?: throw NotFoundException("Album $albumID")
    }
}
