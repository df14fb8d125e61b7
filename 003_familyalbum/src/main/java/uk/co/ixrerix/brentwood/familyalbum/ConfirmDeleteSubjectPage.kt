/*
 * Builds the confirmation page shown before a subject is deleted. It fills the title and heading
 * slots, then adds a form that posts to the album's deleteSubject route for this subject. The form
 * shows how many photos and relationships the subject has. Below the form, one thumbnail section
 * per affected kind of link lists what the delete will remove.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.FormMethod
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.h2
import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.layout.PageTemplate

internal class ConfirmDeleteSubjectPage(
    private val subject: Subject,
    private val album: FamilyAlbum,
    private val subjectId: Int,
) : (PageTemplate) -> Unit {

    override fun invoke(page: PageTemplate) = with(page) {
        pageTitle(content = DeleteSubjectTitle(subject))
        pageHeading(content = DeleteSubjectHeading(subject))
        content {
            // Keeps the content block as the receiver, so headings added inside later builder
            // lambdas land in the outer content.
            val container = this

            // subjectId is passed separately from subject. For example, 42 posts to webPath +
            // "/deleteSubject/42".
            container.form(action = "${album.webPath}/deleteSubject/$subjectId", method = FormMethod.post) {
                div("form") {
                    h2 { +"${subject.name1} ${subject.name2}" }

                    +"This person currently appears in ${subject.subjectsInPhotos.count()} photos, and has ${subject.relationships.count()} relationships."
                    album.deleteCancelButtons(this)
                }
            }

            // Without relationships this whole section, heading included, is left out.
            if (!subject.relationships.empty()) {
                container.h2 { +"Relationships with the following will be removed" }
                album.layout.thumbnails(container) {
                    RelationshipThumbnails(subject, album)(this)
                }
            }

            // Likewise skipped when the subject appears in no photos.
            if (!subject.subjectsInPhotos.empty()) {
                container.h2 { +"The person will be removed from these photos" }
                album.layout.thumbnails(container) {
                    for (sip in subject.subjectsInPhotos) {
                        album.layout.thumbnail(this, SubjectInPhotoThumbnail(album, sip))
                    }
                }
            }

        }
    }

}
