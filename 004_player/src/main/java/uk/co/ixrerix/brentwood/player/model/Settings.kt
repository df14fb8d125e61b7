/*
 * Declares the setting table, keyed by a string id of up to 30 characters and holding one boolean.
 */
package uk.co.ixrerix.brentwood.player.model

import org.jetbrains.exposed.dao.id.IdTable

object Settings : IdTable<String>("setting") {

    override val id = varchar("id", 30).entityId()
    override val primaryKey = PrimaryKey(id)

    val value = bool("value")
}
