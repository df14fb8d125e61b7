/*
 * Exposed table for relationship rows, keyed by relationshipID, linking two Subjects rows by
 * foreign key and pointing at one RelationshipTypes row.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.id.IntIdTable

object Relationships : IntIdTable("relationship", "relationshipID") {

    /**
     * Both subject columns get indexes; the type column has none.
     */
    val fromSubjectID = reference("fromSubjectID", Subjects).index()
    val toSubjectID = reference("toSubjectID", Subjects).index()

    val relationshipTypeID = reference("relationshipTypeID", RelationshipTypes)

}
