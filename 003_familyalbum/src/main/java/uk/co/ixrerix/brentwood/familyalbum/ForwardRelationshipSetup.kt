/*
 * Sets up a relationship record so that it points from the subject shown on the page to the
 * related subject. The type assigned is the one passed in as reverse.
 */
package uk.co.ixrerix.brentwood.familyalbum

import uk.co.ixrerix.brentwood.familyalbum.model.Relationship
import uk.co.ixrerix.brentwood.familyalbum.model.RelationshipType
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

internal class ForwardRelationshipSetup(

        /**
         * The subject displayed on this page
         */
        private val subject: Subject,

        /**
         * The subject related to [subject].
         */
        private val toSubject: Subject,

        private val reverse: RelationshipType

) : (Relationship) -> Unit {

    /**
     * Overwrites all three fields, so any earlier direction or type on rel is lost.
     */
    override fun invoke(rel: Relationship) {
            rel.fromSubject = subject
            rel.toSubject = toSubject
            rel.relationshipType = reverse
    }
}
