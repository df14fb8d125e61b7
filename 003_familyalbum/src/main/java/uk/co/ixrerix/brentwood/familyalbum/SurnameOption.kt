/*
 * Turns a subject into option text from its id value and name1; id 7 with name1 Smith gives
 * {value:7, text:"Smith" }.
 */
package uk.co.ixrerix.brentwood.familyalbum

import uk.co.ixrerix.brentwood.familyalbum.model.Subject

object SurnameOption : Function1<Subject, CharSequence> {

    override fun invoke(subject: Subject): CharSequence {
        return "{value:${subject.id.value}, text:\"${subject.name1}\" }"
    }

}
