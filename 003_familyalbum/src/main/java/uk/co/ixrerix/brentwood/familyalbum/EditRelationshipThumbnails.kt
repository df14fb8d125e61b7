/*
 * Adds one thumbnail per relationship of the subject to a DIV. Each thumbnail pairs the related
 * subject's picture with its own submit button, so the enclosing form can tell which relationship
 * was picked for deletion.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import kotlinx.html.InputType
import kotlinx.html.input
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

internal class EditRelationshipThumbnails(
        private val subject: Subject,
        private val album: FamilyAlbum
    ) : (DIV) -> Unit {
        override fun invoke(container: DIV) {
            container.apply {
                // A subject without relationships adds nothing to the container.
                for (rel in subject.relationships) {
                    album.layout.thumbnail(this,
                        {
                            album.thumbnail(this, rel.toSubject)
                        },
                        {
                            // The button's name carries the id of the relationship to delete
                            input(type = InputType.submit, name = "deleteRel:${rel.id.value}") {
                                value = "Delete"
                            }
                        })
                }
            }
        }
    }
