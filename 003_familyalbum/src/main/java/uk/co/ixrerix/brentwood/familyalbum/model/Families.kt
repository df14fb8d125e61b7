/*
 * Exposed table for family rows keyed by familyID, with a short label and free text notes.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.id.IntIdTable
import org.jetbrains.exposed.sql.Column

object Families : IntIdTable("family", "familyID") {
    val label: Column<String> = varchar("label", 100)
    val notes: Column<String> = text("notes")
}
