/*
 * Keeps boolean player options in memory, one enum entry each, and mirrors them to Setting rows
 * keyed by the entry name. load(db) must run first to fill the values from the database; until
 * then every value is false. Per-entry load and save and the companion update use Exposed DAO
 * calls without opening a transaction themselves, so callers need one open.
 */
package uk.co.ixrerix.brentwood.player

import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.transactions.transaction

import uk.co.ixrerix.brentwood.player.model.Setting

enum class CachedSettings(val humanName: String, val label: String) {

    RANDOM_PLAY("Random Play", "Play random tracks when the playlist is empty"),
    PLAY_INTERRUPTS("Interrupt", "Interrupt the current song, when playing a new one"),
    REMOVE_ON_PLAY("Remove", "Remove the current song when adding a song/album"),
    SHUFFLE("Shuffle", "Pick from the playlist randomly"),
    LOOP("Loop", "Loop back to the top of the playlist");

    var value = false

    fun load() {
        // A missing row keeps the current value, so the default false stands until the entry is
        // first saved.
        val setting = Setting.findById(this.name)
        if (setting != null) {
            value = setting.value
        }
    }

    fun save() {
        val setting = Setting.findById(this.name)
        // The first save creates the row; later saves only change its value.
        if (setting == null) {
            Setting.new(this.name) {
                this.value = this@CachedSettings.value
            }
        } else {
            setting.value = value
        }
    }

    companion object {
        fun update( name : String, value : Boolean) {
            // valueOf throws IllegalArgumentException for an unknown name, before any value is
            // changed or saved.
            val cachedSettings = CachedSettings.valueOf(name)
            cachedSettings.value = value
            cachedSettings.save()
        }

        fun load( db : Database) {
            transaction(db) {
                values().forEach {
                    it.load()
                }
                // Delete any settings which are no longer used
                Setting.all().forEach {
                    try {
                        // valueOf serves only as a membership test here; the exception it throws
                        // for an id matching no entry is what marks the row for removal.
                        CachedSettings.valueOf(it.id.value)
                    } catch( e: Exception) {
                        it.delete()
                    }
                }
            }
        }
    }
}
