/*
 * Entry table linking a playlist to a song, with a position number and a played flag.
 */
package uk.co.ixrerix.brentwood.player.model

import org.jetbrains.exposed.dao.id.IntIdTable

object Entries : IntIdTable("entry") {
    val playlist = reference("playlist", Playlists)
    val song = reference("song", Songs)
    val orderNumber = integer("orderNumber")
    val played = bool("played")

}
