/*
 * Orders subject-in-photo entries by the year of their photo, earliest first, so that entries with
 * no year sort last.
 */
package uk.co.ixrerix.brentwood.familyalbum

import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto

class EditSubjectYearComparator : Comparator<SubjectInPhoto> {
    override fun compare(a: SubjectInPhoto, b: SubjectInPhoto): Int {
        // A null year counts as 3000, so 1950 against null compares 1950 with 3000 and puts 1950
        // first.
        val value1 = a.photo.year ?: 3000
        val value2 = b.photo.year ?: 3000
        return value1.compareTo(value2)
    }

}
