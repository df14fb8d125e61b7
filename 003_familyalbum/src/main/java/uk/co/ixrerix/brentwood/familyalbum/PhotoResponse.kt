/*
 * Handles the web pages for a single photo: showing it, editing its year and notes, uploading a
 * new one into an album, and placing subject tags on it. Each handler is an extension on
 * FamilyAlbum that reads an ID from the call and loads entities inside suspendTransaction. It then
 * either renders a template or writes changes and redirects. Saving details, uploads and tag edits
 * call pageListener with the affected page paths once their transaction has finished. An upload is
 * streamed to disk under baseDir before its Photo row is created, and may queue a background job
 * that sets the year from the image's EXIF date.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.features.NotFoundException
import io.ktor.http.Parameters
import io.ktor.http.content.MultiPartData
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.content.streamProvider
import io.ktor.request.receive
import io.ktor.request.uri
import io.ktor.response.respondRedirect

import java.io.File
import java.util.Date

import org.jetbrains.exposed.sql.transactions.transaction
import uk.co.ixrerix.brentwood.familyalbum.model.Album
import uk.co.ixrerix.brentwood.familyalbum.model.Photo
import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto
import uk.co.ixrerix.brentwood.util.JobQueue
import uk.co.ixrerix.brentwood.util.commandToString
import uk.co.ixrerix.brentwood.util.parameterID
import uk.co.ixrerix.brentwood.util.respondHtmlTemplate

suspend fun FamilyAlbum.photo(call: ApplicationCall) {
    val photoID = parameterID("photoID", call)

    // The page is rendered inside the transaction block, so the photo's album and tags are read
    // while it is still open.
    suspendTransaction {
        val photo = Photo.findById(photoID)
                ?: throw NotFoundException("Photo $photoID")

        val album = photo.album
        val subjects = photo.subjectsInPhoto

        val template = layout.createTemplate(true, call.request.uri)

        call.respondHtmlTemplate(template) {
            PhotoPageBuilder(photo, album, this@photo, photoID, subjects)(this)
        }
    }
}

/**
 * The received form parameters go on to the edit page along with any error message, so a
 * redisplayed form can use what was submitted.
 */
suspend fun FamilyAlbum.editPhoto(call: ApplicationCall, parameters: Parameters, error: String? = null) {
    val photoID = parameterID("photoID", call, parameters)

    suspendTransaction {
        val photo = Photo.findById(photoID)
                ?: throw NotFoundException("Photo $photoID not found")

        val template = layout.createTemplate(true, call.request.uri)

        call.respondHtmlTemplate(template) {
            editPhotoPage(this@editPhoto, photo, error, photoID, parameters)
        }
    }
}

suspend fun FamilyAlbum.savePhoto(call: ApplicationCall, parameters: Parameters) {
    val photoID = parameterID("photoID", call, parameters)

    // Cancel redirects back to the photo page and saves nothing.
    if (parameters["cancel"] != null) {
        call.respondRedirect("$webPath/photo/$photoID")
        return
    }

    // Delete buttons are named "deleteSIP:<id>"; the prefix is 10 characters, so "deleteSIP:42"
    // yields tag 42. Only the first name with a numeric ID is acted on, and that request returns
    // without saving year or notes.
    for (name in parameters.names()) {
        if (name.startsWith("deleteSIP:")) {
            // Delete a tag
            val subjectInPhotoID = name.substring(10).toIntOrNull()
            if (subjectInPhotoID != null) {
                suspendTransaction {
                    SubjectInPhoto.findById(subjectInPhotoID)?.let { deleteImages(it); it.delete() }
                }
                editPhoto(call, parameters) // Edit the page again, so that this tag is not shown.
                return
            }
        }
    }

    // A missing or non-numeric year or accuracy becomes null and clears the stored value; missing
    // notes become an empty string.
    val year = parameters["year"]?.toIntOrNull()
    val yearAccuracy = parameters["yearAccuracy"]?.toIntOrNull()
    val notes = parameters["notes"] ?: ""

    suspendTransaction {
        val photo = Photo.findById(photoID)
                ?: throw NotFoundException("Photo $photoID not found")

        photo.year = year
        photo.yearAccuracy = yearAccuracy
        photo.notes = notes
    }
    pageListener.pageChanged("$webPath/photo/$photoID")

    call.respondRedirect("$webPath/photo/$photoID")
}

suspend fun FamilyAlbum.addPhoto(call: ApplicationCall) {
    val albumID = parameterID("albumID", call)

    val template = layout.createTemplate(true, call.request.uri)
    call.respondHtmlTemplate(template) {
        pageTitle(content = AddPhotoTitle)
        pageHeading(content = AddPhotoText)
        content(content = AddPhotoForm(this@addPhoto, albumID))
    }
}

suspend fun FamilyAlbum.uploadPhoto(call: ApplicationCall) {
    val albumID = parameterID("albumID", call)
    // We need to know the albumID BEFORE we agreed to upload the photo.
    // i.e. it can't be a parameter passed to saveAlbum, since that will be AFTER it has been uploaded.

    var albumDirectory = ""
    // The directory is read in its own short transaction, before the request body is received.
    suspendTransaction {
        val album = Album.findById(albumID) ?: throw NotFoundException("Album : $albumID")
        albumDirectory = album.directory
    }

    val multipart = call.receive<MultiPartData>()
    var filename = ""
    var useYear = false
    multipart.forEachPart { part ->
        if (part is PartData.FileItem) {
            // Reduced to the final path component, with a fallback for blank or dot names.
            val originalFileName = uploadFileName(part.originalFileName)
            part.streamProvider().use { inputStream ->
                filename = "$albumDirectory/$originalFileName"
                // A name already in the album gets a number, e.g. "cat-2.jpg", so the older photo
                // keeps its image.
                val name = File(originalFileName)
                var copy = 1
                // The counter starts at 1 and is pre-incremented, so the first renamed copy is
                // "-2"; a name without an extension gets no trailing dot, e.g. "scan" becomes
                // "scan-2".
                while (File(baseDir, filename).exists()) {
                    filename = "$albumDirectory/${name.nameWithoutExtension}-${++copy}" + if (name.extension.isEmpty()) "" else ".${name.extension}"
                }
                val file = File(baseDir, filename)
                file.outputStream().buffered().use { out ->
                    inputStream.copyTo(out)
                }
            }
        }
        // Only the presence of a "useYear" field counts; its value is never read.
        if (part is PartData.FormItem) {
            if (part.name == "useYear") {
                useYear = true
            }
        }
        // Each part is disposed after use. If several file parts arrive, each is written but
        // filename keeps only the last one.
        part.dispose()
    }

    // An empty filename means no file part was received.
    if (filename == "") {
        // No file was uploaded, so go back to the upload form.
        call.respondRedirect("$webPath/addPhoto/$albumID")
        return
    }

    var photoID: Int = 0

    suspendTransaction {
        val album = Album.findById(albumID) ?: throw NotFoundException("Album : $albumID")
        // The stored filename is relative to baseDir, and the thumbnail is generated inside the
        // same transaction as the new row.
        val photo = Photo.new(UploadPhotoInit(album, filename))
        photoID = photo.id.value

        photo.thumbnail()
    }

    if (useYear) {
        JobQueue.add {
            // The job runs later, outside this request, so it opens its own transaction on db. The
            // first four characters of the EXIF date are parsed as the year; output of four
            // characters or fewer, or non-numeric, leaves the year unset.
            val year = commandToString("identify", "-format", "%[EXIF:DateTime]", "$baseDir/$filename")
            if (year.length > 4) {
                val yearInt = year.substring(0, 4).toIntOrNull()
                if (yearInt != null) {
                    transaction(db, SetPhotoYearTransaction(photoID, yearInt))
                }
            }
        }
        // Go to the photo page, and once the job has finished, the year should have been set,
        // and the page will change.
        call.respondRedirect("$webPath/photo/$photoID")
    } else {
        // Go straight into editing the details for the new photo.
        call.respondRedirect("$webPath/editPhoto/$photoID")
    }
    // Both the photo page and its album page are reported as changed, after the redirect has been
    // sent.
    pageListener.pageChanged("$webPath/photo/$photoID")
    pageListener.pageChanged("$webPath/album/$albumID")
}

/**
 * Keeps only the final component of the name sent by the browser, so that the file lands in the album's directory.
 */
private fun uploadFileName(originalFileName: String?): String {
    // Both forward and back slashes are stripped, so names sent from either style of path keep
    // only the file part.
    val name = originalFileName?.substringAfterLast('/')?.substringAfterLast('\\')
    // Blank, "." or ".." names are replaced by the current date's text plus ".jpg".
    return if (name.isNullOrBlank() || name == "." || name == "..") "${Date()}.jpg" else name
}

suspend fun FamilyAlbum.tagPhoto(call: ApplicationCall) {
    val photoID = parameterID("photoID", call)

    suspendTransaction {
        val photo = Photo.findById(photoID) ?: throw NotFoundException("Photo $photoID")
        // All subjects, sorted by name, are passed to the tagging form.
        val subjects = Subject.all().sortedWith(SubjectNameComparator())

        val template = layout.createTemplate(true, call.request.uri)

        call.respondHtmlTemplate(template) {
            TagPhotoTemplateBlock(this@tagPhoto, photo, photoID, subjects)(this)
        }
    }
}

suspend fun FamilyAlbum.savePhotoTags(call: ApplicationCall) {
    val photoID = parameterID("photoID", call)

    val parameters = call.receive<Parameters>()

    suspendTransaction {
        val photo = Photo.findById(photoID) ?: throw NotFoundException("Photo $photoID")

        // Each tag's fields are named by its ID, e.g. "x_7", "y_7" and "r_7". A tag changes only
        // when all three parse and at least one differs; otherwise its images are left alone.
        photo.subjectsInPhoto.forEach {
            val x = parameters["x_${it.id.value}"]?.toIntOrNull()
            val y = parameters["y_${it.id.value}"]?.toIntOrNull()
            val radius = parameters["r_${it.id.value}"]?.toIntOrNull()

            if (x != null && y != null && radius != null) {
                if (x != it.x || y != it.y || radius != it.radius) {
                    it.x = x
                    it.y = y
                    it.radius = radius

                    // Remove the old images, and regenerate the thumbnail.
                    File(baseDir, it.thumbnailPath()).delete()
                    File(baseDir, it.filename).delete()

                    it.thumbnail()

                    // The full-size image is regenerated only when this tag is its subject's
                    // default, compared by ID.
                    if (it.subject.defaultSubjectInPhoto?.id?.value == it.id.value) {
                        // If the subject's profile image is from this photo, regenerate the full sized image.
                        it.image()
                    }
                }
            }
        }

        // A new tag is created only when the subject exists and newX, newY and newRadius all
        // parse; otherwise it is silently skipped.
        val newSubjectID = parameters["newSubjectID"]?.toIntOrNull()
        if (newSubjectID != null) {
            val newSubject = Subject.findById(newSubjectID)
            val newX = parameters["newX"]?.toIntOrNull()
            val newY = parameters["newY"]?.toIntOrNull()
            val newRadius = parameters["newRadius"]?.toIntOrNull()
            if (newSubject != null && newX != null && newY != null && newRadius != null) {
                SubjectInPhoto.new(SubjectInPhotoSetup(photo, newSubject, this@savePhotoTags, newSubjectID, newX, newY, newRadius)).also { sip ->
                    if (newSubject.defaultSubjectInPhoto == null) {
                        newSubject.defaultSubjectInPhoto = sip
                    }
                }
            }
        }
    }
    // The photo page is reported as changed after the transaction commits.
    pageListener.pageChanged("$webPath/photo/$photoID")

    call.respondRedirect("$webPath/photo/$photoID")
}
