/*
 * Exposed entity for one playlist entry: a song placed in a playlist at a position, with a played
 * flag.
 */
package uk.co.ixrerix.brentwood.player.model

import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass
import org.jetbrains.exposed.dao.id.EntityID

class Entry(id: EntityID<Int>) : IntEntity(id), Comparable<Entry> {
    var playlist by Playlist referencedOn Entries.playlist
    var song by Song referencedOn Entries.song
    var orderNumber by Entries.orderNumber
    var played by Entries.played

    /**
     * Sorts entries by ascending orderNumber; for example, 3 against 5 gives -2.
     */
    override fun compareTo(other: Entry) = orderNumber - other.orderNumber

    companion object : IntEntityClass<Entry>(Entries)
}
