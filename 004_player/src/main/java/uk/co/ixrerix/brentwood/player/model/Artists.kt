/*
 * Artist table: integer id, indexed name of up to 100 characters, and an availability flag.
 */
package uk.co.ixrerix.brentwood.player.model

import org.jetbrains.exposed.dao.id.IntIdTable

object Artists : IntIdTable("artist") {
    val name = varchar("name", 100).index()
    val isAvailable = bool("isAvailable")
}
