/*
 * Renders the body of the add-relationship page as an HTML form that posts to the album's
 * addRelationship route for the given subject. Inside a "form" div, a heading names the subject. A
 * picker lists allSubjects and a choice lists relationshipTypes. Save and cancel buttons labelled
 * Create follow the div.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import kotlinx.html.FormMethod
import kotlinx.html.br
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.h3
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

class AddRelationshipForm(
        val familyAlbum: FamilyAlbum,
        val subjectId: Int,
        val allSubjects: List<Subject>,
        val subject: Subject,
        val relationshipTypes: List<Pair<Int, String>>) : Function2<FlowContent, Placeholder<FlowContent>, Unit> {


    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(familyAlbum) {
            // The subject id in the action path tells the post handler which subject the
            // relationship starts from. The chosen values arrive as toSubjectID and
            // relationshipTypeID.
            content.form(action = "${familyAlbum.webPath}/addRelationship/$subjectId", method = FormMethod.post) {

                div("form") {

                    h3 {
                        +"${subject.name1} ${subject.name2} is related to ..."
                    }
                    br { }
                    br { }
                    familyAlbum.chooseName(this, allSubjects, "toSubjectID")

                    +("Relationship Type. "
                            + "${subject.name1} ${subject.name2} is their ...")

                    choice(this, "relationshipTypeID", 0, relationshipTypes, "relationshipTypes")
                }

                saveCancelButtons(this, "Create")

            }
        }
    }
}
