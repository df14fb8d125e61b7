/*
 * Exposed entity for one artist row, where albums yields the album rows whose artist column holds
 * this artist's id.
 */
package uk.co.ixrerix.brentwood.player.model

import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass
import org.jetbrains.exposed.dao.id.EntityID

class Artist(id: EntityID<Int>) : IntEntity(id) {
    var name by Artists.name
    var isAvailable by Artists.isAvailable

    val albums by Album referrersOn Albums.artist

    companion object : IntEntityClass<Artist>(Artists)
}
