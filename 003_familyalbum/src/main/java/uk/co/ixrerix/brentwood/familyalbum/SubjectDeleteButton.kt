/*
 * Adds a Delete submit button to one subject's thumbnail. A post from the enclosing form then
 * names the chosen link; for example, id 42 gives deleteSIP:42.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import kotlinx.html.InputType
import kotlinx.html.input
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto

class SubjectDeleteButton(private val subjectInPhoto: SubjectInPhoto) : (DIV) -> Unit {

    override fun invoke(thumbnail: DIV) {
        with(subjectInPhoto) {
            // The button's name carries the id of the SubjectInPhoto to delete.
            thumbnail.input(type = InputType.submit) {
                value = "Delete"
                name = "deleteSIP:${subjectInPhoto.id.value}"
            }
        }
    }

}
