package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectType

internal class AddSubjectTool(
    private val familyAlbum: FamilyAlbum,
    private val familyId: Int,
    private val subjectType: SubjectType
) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        // With webPath "/album" and familyId 3, the link goes to "/album/addSubject/3". The label
        // uses the type's label, not its plural.
        familyAlbum.add(content, "${familyAlbum.webPath}/addSubject/$familyId", "Add ${subjectType.label}")
    }
}
