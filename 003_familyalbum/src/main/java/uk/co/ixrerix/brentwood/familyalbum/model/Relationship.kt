/*
 * Exposed DAO entity for one relationship row, directed from one Subject to another and typed by a
 * RelationshipType; each property resolves its foreign key to the referenced entity.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.Entity
import org.jetbrains.exposed.dao.EntityClass
import org.jetbrains.exposed.dao.id.EntityID

class Relationship(id: EntityID<Int>) : Entity<Int>(id) {

    companion object : EntityClass<Int, Relationship>(Relationships)

    var fromSubject: Subject by Subject referencedOn Relationships.fromSubjectID
    var toSubject: Subject by Subject referencedOn Relationships.toSubjectID
    var relationshipType: RelationshipType by RelationshipType referencedOn Relationships.relationshipTypeID

}
