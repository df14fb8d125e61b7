/*
 * Exposed DAO entity for a subjectType row, exposing its label and plural text as properties.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.Entity
import org.jetbrains.exposed.dao.EntityClass
import org.jetbrains.exposed.dao.id.EntityID

class SubjectType(id: EntityID<Int>) : Entity<Int>(id) {

    companion object : EntityClass<Int, SubjectType>(SubjectTypes)

    var label by SubjectTypes.label
    var plural by SubjectTypes.plural

}
