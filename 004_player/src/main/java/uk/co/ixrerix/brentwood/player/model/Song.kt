/*
 * Maps song rows to Exposed entities, with bracket-splitting helpers over the name, a File view of
 * the stored path, scan and play timestamps, and a link to an album.
 */
package uk.co.ixrerix.brentwood.player.model

import java.io.File
import java.time.LocalDateTime
import java.util.Random

import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass
import org.jetbrains.exposed.dao.id.EntityID

class Song(id: EntityID<Int>) : IntEntity(id) {

    companion object : IntEntityClass<Song>(Songs)

    var trackNumber by Songs.trackNumber
    var seconds by Songs.seconds
    var name by Songs.name

    /**
     * The name up to (but excluding) the first '['.
     */
    val truncatedName: String
        get() {
            // For "Intro [Live]" the bracket sits at 6, giving "Intro " with its trailing space
            // kept, while nameExtra returns "[Live]"; a name without '[' comes back whole.
            val bracket = name.indexOf('[')
            return if (bracket < 0) name else name.substring(0, bracket)
        }

    /**
     * The part of the name from the first '[' onwards, or [default] if there is none.
     */
    fun nameExtra(default: String): String {
            val bracket = name.indexOf('[')
            return if (bracket < 0) default else name.substring(bracket)
    }

    var path by Songs.path
    var file: File
        get() = File(path)
        set(v) {
            // Stores the absolute form, so a relative File is resolved against the working
            // directory at the moment it is set.
            path = v.absolutePath
        }

    var lastScanned: LocalDateTime by Songs.lastScanned
    var lastModified: LocalDateTime by Songs.lastModified
    var lastPlayed: LocalDateTime? by Songs.lastPlayed

    var isAvailable by Songs.isAvailable
    var randomOrder by Songs.randomOrder

    var album by Album referencedOn Songs.album

    fun resetRandomOrder() {
        // The bound makes the new key range from 0 to Int.MAX_VALUE - 1, never negative.
        randomOrder = Random().nextInt(Int.MAX_VALUE)
    }

}
