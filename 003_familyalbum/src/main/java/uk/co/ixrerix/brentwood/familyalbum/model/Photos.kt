package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.id.EntityID
import org.jetbrains.exposed.dao.id.IntIdTable
import org.jetbrains.exposed.sql.Column

object Photos : IntIdTable("photo", "photoID") {
    /**
     * Not nullable, so a photo's album must be inserted first.
     */
    val albumID: Column<EntityID<Int>> = reference("albumId", Albums)

    /**
     * Relative path with directories. Photo splits it at the last '/' and then the last '.'.
     */
    val filename: Column<String> = varchar("filename", 200)

    val notes: Column<String> = text("notes")

    /**
     * Not all photos have a year (these are stored as null.).
     * Also see [yearAccuracy]
     */
    val year: Column<Int?> = integer("year").nullable()

    /**
     * How accurately [year] is known. Values of 2 or more are shown as approximate.
     */
    val yearAccuracy: Column<Int?> = integer("yearAccuracy").nullable()
}
