package uk.co.ixrerix.brentwood.player.model

import org.jetbrains.exposed.dao.id.IntIdTable

object Playlists : IntIdTable("playlist") {

    /**
     * The column holds at most 100 characters.
     */
    val name = varchar("name", 100)
    val isActive = bool("isActive")
    val isPermanent = bool("isPermanent")
    val loop = bool("loop")
}
