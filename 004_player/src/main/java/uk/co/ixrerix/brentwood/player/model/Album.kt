/*
 * Exposed entity for one album row, with its columns, its artist and the songs that reference it.
 */
package uk.co.ixrerix.brentwood.player.model

import java.io.File
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass
import org.jetbrains.exposed.dao.id.EntityID

class Album(id: EntityID<Int>) : IntEntity(id) {
    var name by Albums.name
    var isAvailable by Albums.isAvailable
    var imagePath by Albums.imagePath
    /**
     * Derived from imagePath: assigning null clears the column, and any other file stores its
     * absolute path.
     */
    var imageFile: File?
        get() = if (imagePath == null) null else File(imagePath!!)
        set(v) {
            imagePath = v?.absolutePath
        }

    var artist by Artist referencedOn Albums.artist

    val songs by Song referrersOn Songs.album

    companion object : IntEntityClass<Album>(Albums)
}
