/*
 * Exposed DAO entity for one RelationshipTypes row: a label, a single-character sex code, a
 * dualUse flag, and three references back into the same table.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.Entity
import org.jetbrains.exposed.dao.EntityClass
import org.jetbrains.exposed.dao.id.EntityID

class RelationshipType(id: EntityID<Int>) : Entity<Int>(id) {

    companion object : EntityClass<Int, RelationshipType>(RelationshipTypes)

    var label: String by RelationshipTypes.label

    var sex: Char by RelationshipTypes.sex
    var dualUse : Boolean by RelationshipTypes.dualUse

    /**
     * All three reverse properties are non-null references, so reading one loads another
     * RelationshipType row, which may be this one.
     */
    var reverseUnspecifiedSex: RelationshipType by RelationshipType referencedOn RelationshipTypes.reverseUnspecifiedSexID
    var reverseMale: RelationshipType by RelationshipType referencedOn RelationshipTypes.reverseMaleID
    var reverseFemale: RelationshipType by RelationshipType referencedOn RelationshipTypes.reverseFemaleID

}
