/*
 * Exposed table mapping for album rows keyed by albumID, linking each album to a family row and,
 * optionally, to one photo row.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.id.EntityID
import org.jetbrains.exposed.dao.id.IntIdTable
import org.jetbrains.exposed.sql.Column

object Albums : IntIdTable("album", "albumID") {
    val familyID: Column<EntityID<Int>> = reference("familyID", Families)
    /**
     * Null means the album has no default photo.
     */
    val defaultPhotoID: Column<EntityID<Int>?> = reference("defaultPhotoID", Photos).nullable()
    val label: Column<String> = varchar("label", 100)
    val directory: Column<String> = varchar("directory", 200)
    val notes: Column<String> = text("notes")
}
