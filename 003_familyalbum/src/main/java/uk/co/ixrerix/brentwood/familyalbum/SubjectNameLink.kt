/*
 * Writes a subject's link text as name2, a comma, then name1, for example "Smith, Ann".
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.A
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

internal class SubjectNameLink(private val subject: Subject) : (A) -> Unit {
    override fun invoke(link: A) {
        with(link) { +"${subject.name2}, ${subject.name1}" }
    }
}
