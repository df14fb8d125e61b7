package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.id.IntIdTable

/**
 * To locate a particular subject in a particular photo.
 */
object SubjectsInPhotos : IntIdTable("subjectInPhoto", "subjectInPhotoID") {
    val subjectID = reference("subjectID", Subjects)
    val photoID = reference("photoID", Photos)

    val filename = varchar("filename", 300)
    /**
     * The subject is marked by a circle centred at (x, y) with this radius.
     */
    val x = integer("x")
    val y = integer("y")
    val radius = integer("radius")
}
