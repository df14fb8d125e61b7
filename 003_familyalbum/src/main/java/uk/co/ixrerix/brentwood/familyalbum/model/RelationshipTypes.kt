/*
 * Exposed table definition for relationshipType, keyed by an auto-incrementing Int column
 * relationshipTypeID.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.id.IntIdTable

object RelationshipTypes : IntIdTable("relationshipType", "relationshipTypeID") {

    val label = varchar( "label", 50)

    val sex = char("sex")

    val dualUse = bool("dualUse")

    /**
     * The column is named reverseUnspecifiedID, not after the property; all three reverse columns
     * are non-nullable foreign keys into this same table.
     */
    val reverseUnspecifiedSexID = reference("reverseUnspecifiedID", RelationshipTypes)
    val reverseMaleID = reference("reverseMaleID", RelationshipTypes)
    val reverseFemaleID = reference("reverseFemaleID", RelationshipTypes)


}
