/*
 * Fills the photo edit page's title, heading, navigation and content, each from its own part. Only
 * the content form receives the error and the posted parameters.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.http.Parameters
import uk.co.ixrerix.brentwood.familyalbum.model.Photo
import uk.co.ixrerix.brentwood.layout.PageTemplate

internal fun PageTemplate.editPhotoPage(familyAlbum: FamilyAlbum, photo: Photo, error: String?, photoID: Int, parameters: Parameters) {
    pageTitle(content = EditPhotoTitle)
    pageHeading(content = EditPhotoText)
    preContent(content = EditPhotoNavigation(familyAlbum, photo))
    content(content = EditPhotoForm(familyAlbum, photo, error, photoID, parameters))
}
