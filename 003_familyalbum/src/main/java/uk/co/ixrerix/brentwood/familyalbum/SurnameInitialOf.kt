/*
 * Gives a subject's grouping character by applying surnameInitial to its name2.
 */
package uk.co.ixrerix.brentwood.familyalbum

import uk.co.ixrerix.brentwood.familyalbum.model.Subject

internal object SurnameInitialOf : (Subject) -> Char {

    override fun invoke(subject: Subject) = surnameInitial(subject.name2)

}
