/*
 * Sets up a relationship record in the opposite direction to ForwardRelationshipSetup, from the
 * related subject back to the page's subject.
 */
package uk.co.ixrerix.brentwood.familyalbum

import uk.co.ixrerix.brentwood.familyalbum.model.Relationship
import uk.co.ixrerix.brentwood.familyalbum.model.RelationshipType
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

/**
 * @param   relationshipType The reverse relationship
 */
internal class ReverseRelationshipSetup(
        private val toSubject: Subject,
        private val subject: Subject,
        private val relationshipType: RelationshipType) : (Relationship) -> Unit {

    /**
     * With subject A and toSubject B, the record becomes B to A with the given type.
     */
    override fun invoke(rel: Relationship) {
        rel.fromSubject = toSubject
        rel.toSubject = subject
        rel.relationshipType = relationshipType
    }
}
