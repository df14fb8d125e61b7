/*
 * Renders a subject's page body into the given FlowContent, taking its relationships already
 * grouped under the keys Parents, Partners, Siblings, Children, Friends and Other. Each group goes
 * to subjectRelationships, while the album builds image markup, notes, links and thumbnails. The
 * page is ordered as a family block, optional Friends and Pets sections, the notes, and then the
 * photos the subject appears in.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.div
import kotlinx.html.h2
import kotlinx.html.id
import kotlinx.html.img
import kotlinx.html.title
import org.jetbrains.exposed.sql.SizedIterable
import uk.co.ixrerix.brentwood.familyalbum.model.Relationship
import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto

/**
 * Implements the two-argument function type, so an instance can be passed wherever a FlowContent
 * and Placeholder renderer is expected.
 */
internal class SubjectContent(
    val groupedRelationships: Map<String, List<Relationship>>,
    val album: FamilyAlbum,
    val subject: Subject,
    val subjectsInPhoto: SizedIterable<SubjectInPhoto>,
    val defaultSip: SubjectInPhoto?
) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(content) {
            div("family") {
                id = "subject"
                div("center") {
                    // An absent key passes null on to subjectRelationships; the four family groups
                    // are rendered either way, unlike Friends and Other below.
                    subjectRelationships(this, album, groupedRelationships["Parents"])
                }
                div("generation") {
                    div("subject") {
                        div("center") {
                            // Without a default photo, a fixed image from the album's web path is
                            // shown instead.
                            if (defaultSip == null) {
                                img(alt = "no photo", src = "${album.webPath}/resources/sipImage.png", classes = "sip")
                            } else {
                                album.image(this, defaultSip)
                            }
                            h2 { +"${subject.name1} ${subject.name2}" }
                        }
                    }
                    div("partners") {
                        subjectRelationships(this, album, groupedRelationships["Partners"])
                    }
                    div("siblings") {
                        subjectRelationships(this, album, groupedRelationships["Siblings"])
                    }
                }
                div("center") {
                    subjectRelationships(this, album, groupedRelationships["Children"])
                }
            }

            // A missing or empty group skips both the heading and the list.
            if (groupedRelationships["Friends"]?.isNotEmpty() == true) {
                h2 { +"Friends" }
                subjectRelationships(this, album, groupedRelationships["Friends"])
            }

            if (groupedRelationships["Other"]?.isNotEmpty() == true) {
                // Relationships grouped under "Other" are shown with the heading "Pets".
                h2 { +"Pets" }
                subjectRelationships(this, album, groupedRelationships["Other"])
            }

            album.notesSection(this, subject.notes)

            h2 { +"Appearances in Photos" }

            // Sorting copies the photos into a new list in SubjectYearComparator order.
            subjectsInPhoto.sortedWith(SubjectYearComparator()).forEach {
                // Each appearance links to its photo, and hovering shows that photo's year string.
                a(href = album.href(it.photo), target = null, classes = null) {
                    title = it.photo.yearString()
                    album.thumbnail(this, it)
                }
            }
        }
    }

}
