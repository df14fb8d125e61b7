/*
 * Exposed DAO entity for a family row, whose label and notes write through to Families, while
 * albums and subjects are read-only lookups by their familyID columns.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.Entity
import org.jetbrains.exposed.dao.EntityClass
import org.jetbrains.exposed.dao.id.EntityID

class Family(id: EntityID<Int>) : Entity<Int>(id) {
    companion object : EntityClass<Int, Family>(Families)

    var label by Families.label
    var notes by Families.notes

    val albums by Album referrersOn Albums.familyID
    val subjects by Subject referrersOn Subjects.familyID
}
