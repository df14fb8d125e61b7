/*
 * Builds an Exposed condition matching subject rows of one family and one subject type.
 */
package uk.co.ixrerix.brentwood.familyalbum

import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder
import org.jetbrains.exposed.sql.and
import uk.co.ixrerix.brentwood.familyalbum.model.Subjects

internal class FamilySubjectsFilter(private val familyId: Int, private val subjectTypeId: Int) :
    (SqlExpressionBuilder) -> Op<Boolean> {

    /**
     * Infix calls group left to right, so the parentheses keep the type test whole before
     * combining.
     */
    override fun invoke(builder: SqlExpressionBuilder) =
        builder.run { Subjects.familyID eq familyId and (Subjects.subjectTypeID eq subjectTypeId) }
}
