/*
 * Exposed DAO entity linking one Subject to one Photo, holding a filename plus a position x, y and
 * radius stored in SubjectsInPhotos.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.Entity
import org.jetbrains.exposed.dao.EntityClass
import org.jetbrains.exposed.dao.id.EntityID

class SubjectInPhoto(id: EntityID<Int>) : Entity<Int>(id) {

    companion object : EntityClass<Int, SubjectInPhoto>(SubjectsInPhotos)

    var subject by Subject referencedOn SubjectsInPhotos.subjectID
    var photo by Photo referencedOn SubjectsInPhotos.photoID
    var filename by SubjectsInPhotos.filename
    var x by SubjectsInPhotos.x
    var y by SubjectsInPhotos.y
    var radius by SubjectsInPhotos.radius

}
