/*
 * Fills a photo's anchor with the photo's name as its only text.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.A
import uk.co.ixrerix.brentwood.familyalbum.model.Photo

class PhotoNameLink(private val photo: Photo) : (A) -> Unit {
    override fun invoke(link: A) {
        with(link) {
            +photo.name
        }
    }
}
