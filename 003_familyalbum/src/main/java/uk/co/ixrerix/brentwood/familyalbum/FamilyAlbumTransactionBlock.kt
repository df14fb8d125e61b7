package uk.co.ixrerix.brentwood.familyalbum

import org.jetbrains.exposed.sql.Transaction

/**
 * Wraps a suspending block so that it can be run as a suspending function of a Transaction.
 * The transaction itself is not passed to the block.
 */
internal class FamilyAlbumTransactionBlock( val block: suspend () -> Any ) {

    /**
     * tx is unused, and the block's result is returned unchanged.
     */
    suspend operator fun invoke(tx: Transaction): Any {
        return block()
    }

}
