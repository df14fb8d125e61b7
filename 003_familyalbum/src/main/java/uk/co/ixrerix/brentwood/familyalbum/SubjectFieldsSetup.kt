/*
 * Copies the submitted form values onto a subject record so that new and existing subjects are
 * filled in the same way.
 */
package uk.co.ixrerix.brentwood.familyalbum

import uk.co.ixrerix.brentwood.familyalbum.model.Family
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

internal class SubjectFieldsSetup(
        private val family: Family,
        private val name1: String,
        private val name2: String,
        private val sex: String,
        private val subjectTypeID: Int,
        private val notes: String) : (Subject) -> Unit {

    override fun invoke(subject: Subject) {
        subject.family = family
        subject.name1 = name1
        subject.name2 = name2
        // Disambiguation is not taken from the caller, and each call sets it to the same fixed
        // value.
        subject.disambiguation = ""
        // Only the first character is kept, so "Male" is stored as 'M'; an empty sex string makes
        // first() throw.
        subject.sex = sex.first()
        subject.subjectTypeID = subjectTypeID
        subject.notes = notes
    }
}
