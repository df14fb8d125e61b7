/*
 * Orders subject-in-photo entries by photo year in the same way as EditSubjectYearComparator.
 */
package uk.co.ixrerix.brentwood.familyalbum

import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto

class SubjectYearComparator : Comparator<SubjectInPhoto> {
    override fun compare(a: SubjectInPhoto, b: SubjectInPhoto): Int {
        // A null year becomes 3000, so two entries with no year compare as equal and keep no
        // defined order between them.
        val valueA = a.photo.year ?: 3000
        val valueB = b.photo.year ?: 3000

        return valueA.compareTo(valueB)
    }

}
