/*
 * Builds an Exposed WHERE condition that matches only photos whose albumID column equals the given
 * album ID.
 */
package uk.co.ixrerix.brentwood.familyalbum

import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder
import uk.co.ixrerix.brentwood.familyalbum.model.Photos

class AlbumPhotosFilter(private val albumID: Int) :
    (SqlExpressionBuilder) -> Op<Boolean> {
    override fun invoke(builder: SqlExpressionBuilder): Op<Boolean> = with(builder) {
        Photos.albumID eq albumID
    }

}
