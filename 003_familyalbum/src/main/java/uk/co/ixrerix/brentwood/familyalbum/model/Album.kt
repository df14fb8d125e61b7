/*
 * Exposed DAO entity for one album row in Albums, with a required family, an optional default
 * photo, label, directory and notes, and its photos found through Photos.albumID.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.Entity
import org.jetbrains.exposed.dao.EntityClass
import org.jetbrains.exposed.dao.id.EntityID

class Album(id: EntityID<Int>) : Entity<Int>(id) {

    companion object : EntityClass<Int, Album>(Albums)

    var family by Family referencedOn Albums.familyID

    var defaultPhoto by Photo optionalReferencedOn Albums.defaultPhotoID

    var label by Albums.label
    var directory by Albums.directory
    var notes by Albums.notes

    val photos by Photo referrersOn Photos.albumID
}
