/*
 * Maps rows of the playlist table to Exposed DAO entities, each column a delegated property, with
 * entries loaded from rows whose playlist column refers back here.
 */
package uk.co.ixrerix.brentwood.player.model

import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass
import org.jetbrains.exposed.dao.id.EntityID
import org.jetbrains.exposed.sql.SizedIterable

class Playlist(id: EntityID<Int>) : IntEntity(id) {

    companion object : IntEntityClass<Playlist>(Playlists) {
        /**
         * Returns the active playlist, creating a default one if none is active.
         */
        fun findCurrent(): Playlist {
            // With several active rows the first one yielded wins, since no order is set; with
            // none, an active default is inserted and returned.
            return find { Playlists.isActive eq true }.firstOrNull() ?: new {
                name = "Default"
                isActive = true
                isPermanent = false
                loop = false
            }
        }
    }

    var name by Playlists.name
    var isActive by Playlists.isActive
    var isPermanent by Playlists.isPermanent
    var loop by Playlists.loop

    val entries: SizedIterable<Entry> by Entry referrersOn Entries.playlist

}
