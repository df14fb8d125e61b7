/*
 * Builds the tag-photo page by filling each PageTemplate slot with its own block: head script,
 * title, a heading from the photo, the tools and the main content.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import uk.co.ixrerix.brentwood.familyalbum.model.Photo
import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.layout.PageTemplate

internal class TagPhotoTemplateBlock(
        private val familyAlbum: FamilyAlbum,
        private val photo: Photo,
        private val photoID: Int,
        private val allSubjects: List<Subject>
) : Function1<PageTemplate, Unit> {


    override fun invoke(pageTemplate: PageTemplate) {
        with(pageTemplate) {
            extraHeader(content = TagPhotoHeadScript(familyAlbum))
            pageTitle(content = TagPhotoTitle)
            pageHeading(content = TagPhotoText(photo))
            pageTools(content = TagPhotoPageToolsBlock(familyAlbum))
            // Only the content block gets the photo ID and the full subject list as well as the
            // photo.
            content(content = TagPhotoContentBlock(familyAlbum, photoID, photo, allSubjects))
        }
    }
}
