/*
 * Orders subjects by name1 alone; compareValues puts any null name before non-null ones.
 */
package uk.co.ixrerix.brentwood.familyalbum

import java.util.Comparator
import kotlin.comparisons.compareValues
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

internal class SubjectNameComparator : Comparator<Subject> {

    override fun compare(a: Subject, b: Subject) = compareValues(a.name1, b.name1)

}
