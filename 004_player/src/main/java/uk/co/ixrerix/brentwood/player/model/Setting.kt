/*
 * Maps a setting row, keyed by its string id, to a DAO entity whose value is one boolean.
 */
package uk.co.ixrerix.brentwood.player.model

import org.jetbrains.exposed.dao.Entity
import org.jetbrains.exposed.dao.EntityClass
import org.jetbrains.exposed.dao.id.EntityID

class Setting(id: EntityID<String>) : Entity<String>(id) {
    companion object : EntityClass<String, Setting>(Settings)

    var value by Settings.value
}
