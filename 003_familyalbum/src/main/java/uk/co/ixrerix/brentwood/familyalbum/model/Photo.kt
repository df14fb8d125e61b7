/*
 * Exposed DAO entity for a photo row that belongs to one album. It splits the stored filename path
 * at the last slash and dot to give directory, name, name without extension and extension.
 * yearString turns the nullable year and yearAccuracy columns into display text.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import org.jetbrains.exposed.dao.Entity
import org.jetbrains.exposed.dao.EntityClass
import org.jetbrains.exposed.dao.id.EntityID

class Photo(id: EntityID<Int>) : Entity<Int>(id) {
    companion object : EntityClass<Int, Photo>(Photos)

    var album by Album referencedOn Photos.albumID
    var filename by Photos.filename
    var notes by Photos.notes
    var year by Photos.year
    var yearAccuracy by Photos.yearAccuracy

    val subjectsInPhoto by SubjectInPhoto referrersOn SubjectsInPhotos.photoID

    val directory: String
        get() {
            val slash = filename.lastIndexOf('/')
            // A slash at index 0, or no slash at all, gives "/", so "photos/2019/dart.png" gives
            // "photos/2019" and "dart.png" gives "/".
            return if (slash > 0) filename.substring(0, slash) else "/"
        }

    val name: String
        get() {
            val slash = filename.lastIndexOf('/')
            return if (slash > 0) filename.substring(slash + 1) else filename
        }

    /**
     * Excludes the final period and the extension.
     * e.g. "photos/2019/dart.png" -> "dart"
     */
    val nameWithoutExtension: String
        get() {
            val name = this.name
            val dot = name.lastIndexOf('.')
            // Because dot must be above 0, a name such as ".hidden" stays whole here and gets an
            // empty extension below.
            return if (dot > 0) name.substring(0, dot) else name
        }

    /**
     * e.g. "photos/2019/dart.png" -> "png"
     */
    val extension: String
        get() {
            val name = this.name
            val dot = name.lastIndexOf('.')
            return if (dot > 0) name.substring(dot + 1) else ""
        }


    /**
     * Creates a human-readable string describing the year this photo was taken.
     */
    fun yearString(): String {
        if (year == null) {
            return "Date Unknown"
        } else {
            val ya = yearAccuracy
            // Null accuracy counts as exact: year 1990 with accuracy null or 1 gives "1990", and
            // accuracy 2 gives "1990 ish".
            if (ya != null && ya >= 2) {
                // Approximate year
                return "$year ish"
            } else {
                return year.toString()
            }
        }
    }


}
