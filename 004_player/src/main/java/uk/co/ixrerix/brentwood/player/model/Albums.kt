/*
 * Album table: integer id, indexed name, availability flag, nullable image path and a required
 * artist reference.
 */
package uk.co.ixrerix.brentwood.player.model

import org.jetbrains.exposed.dao.id.IntIdTable

object Albums : IntIdTable("album") {
    val name = varchar("name", 100).index()
    val isAvailable = bool("isAvailable")
    val imagePath = varchar("imagePath", 500).nullable()
    val artist = reference("artist", Artists)
}
