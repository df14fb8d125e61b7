/*
 * Exposed DAO entity for a subject row, mapping Subjects columns to properties and loading linked
 * Family, SubjectInPhoto and Relationship rows through the companion EntityClass.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.Entity
import org.jetbrains.exposed.dao.EntityClass
import org.jetbrains.exposed.dao.id.EntityID

class Subject(id: EntityID<Int>) : Entity<Int>(id) {

    companion object : EntityClass<Int, Subject>(Subjects)

    var family by Family referencedOn Subjects.familyID
    var name1 by Subjects.name1
    var name2 by Subjects.name2
    var disambiguation by Subjects.disambiguation
    var notes by Subjects.notes
    var sex by Subjects.sex

    var defaultSubjectInPhoto: SubjectInPhoto? by SubjectInPhoto optionalReferencedOn Subjects.defaultSubjectInPhotoID

    var subjectTypeID by Subjects.subjectTypeID

    val subjectsInPhotos by SubjectInPhoto referrersOn SubjectsInPhotos.subjectID

    /**
     * Links run both ways: this lists rows naming the subject as from, and backRelationships lists
     * those naming it as to.
     */
    val relationships by Relationship referrersOn Relationships.fromSubjectID
    val backRelationships by Relationship referrersOn Relationships.toSubjectID

}
