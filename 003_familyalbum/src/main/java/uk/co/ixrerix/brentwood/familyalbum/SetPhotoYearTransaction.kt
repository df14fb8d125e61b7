/*
 * Updates one photo's year inside an Exposed transaction, returning null when no photo has the
 * given ID.
 */
package uk.co.ixrerix.brentwood.familyalbum

import org.jetbrains.exposed.sql.Transaction
import uk.co.ixrerix.brentwood.familyalbum.model.Photo

/**
 * Exposed DB transaction, which sets a photo's year.
 */
internal class SetPhotoYearTransaction(private val photoID: Int, private val year: Int) : Function1<Transaction, Unit?> {

    override fun invoke(transaction: Transaction): Unit? {
        return Photo.findById(photoID)?.let {
            it.year = year
            // Every explicitly set year also resets yearAccuracy to 0.
            it.yearAccuracy = 0
        }
    }
}
