package uk.co.ixrerix.brentwood.familyalbum

import uk.co.ixrerix.brentwood.familyalbum.model.Subject

class SubjectNameComparator : Comparator<Subject> {

    /**
     * Orders by name1 alone, so subjects sharing a name1 compare as equal.
     */
    override fun compare(a: Subject, b: Subject): Int {
        return compareValues(a.name1, b.name1)
    }
}
