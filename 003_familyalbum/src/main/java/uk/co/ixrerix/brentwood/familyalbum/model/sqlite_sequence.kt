/*
 * Maps SQLite's own sqlite_sequence table, where each row pairs a table name with its last
 * AUTOINCREMENT value.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.sql.Table

/*
   Used by SQLite internally
 */
object sqlite_sequence : Table() {

    val name = text("name")
    val seq = integer("seq")

    override val primaryKey = PrimaryKey(name)

}
