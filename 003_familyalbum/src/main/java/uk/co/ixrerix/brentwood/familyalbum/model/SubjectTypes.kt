/*
 * Exposed table subjectType, keyed by integer subjectTypeID, holding label and plural of up to 30
 * characters.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.id.IntIdTable

object SubjectTypes : IntIdTable(name = "subjectType", columnName = "subjectTypeID") {

    val label = varchar(name = "label", length = 30)
    val plural = varchar(name = "plural", length = 30)

}
