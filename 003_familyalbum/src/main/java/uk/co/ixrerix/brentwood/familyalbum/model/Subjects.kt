/*
 * Exposed table for subject rows, keyed by integer subjectID.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.id.IntIdTable

object Subjects : IntIdTable(name = "subject", columnName = "subjectID") {

    val familyID = reference("familyID", Families)
    val name1 = varchar("name1", 100)
    val name2 = varchar("name2", 100)
    val disambiguation = varchar("disambiguation", 100)
    val notes = text("notes")
    val sex = char("sex")
    /**
     * This is a plain integer with no foreign key, unlike familyID, so Subject exposes it as a raw
     * number.
     */
    val subjectTypeID = integer("subjectTypeID")

    val defaultSubjectInPhotoID = reference("defaultSubjectInPhotoID", SubjectsInPhotos).nullable()

}
