package uk.co.ixrerix.brentwood.player.model

import org.jetbrains.exposed.dao.id.IntIdTable
import org.jetbrains.exposed.sql.javatime.datetime

object Songs : IntIdTable("song") {

    val name = varchar("name", 100).index()
    val trackNumber = integer("trackNumber")
    val seconds = integer("seconds")
    val path = varchar("path", 500)
    val lastScanned = datetime("lastScanned")
    val lastModified = datetime("lastModified")
    /**
     * The only nullable timestamp, so a song can exist with no play time.
     */
    val lastPlayed = datetime("lastPlayed").nullable()
    val isAvailable = bool("isAvailable")

    /**
     * A per-song number used to give songs a shuffled order.
     * It is indexed, so that the next song in that order can be found quickly.
     */
    val randomOrder = integer("randomOrder").index()
    /**
     * Not nullable, so every song row must reference an existing album row.
     */
    val album = reference("album", Albums)

}
