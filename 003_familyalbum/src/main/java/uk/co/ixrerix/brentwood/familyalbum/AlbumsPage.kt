/*
 * Builds the query and the page that list one family's albums. albumsQuery gives a condition on
 * Albums.familyID for a caller's select. albumsPage fills the template from the family, then draws
 * one thumbnail per album, with the image and the label both linking to that album.
 */
package uk.co.ixrerix.brentwood.familyalbum

import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SizedIterable
import org.jetbrains.exposed.sql.SqlExpressionBuilder
import uk.co.ixrerix.brentwood.familyalbum.model.Album
import uk.co.ixrerix.brentwood.familyalbum.model.Albums
import uk.co.ixrerix.brentwood.familyalbum.model.Family
import uk.co.ixrerix.brentwood.layout.PageTemplate

internal fun albumsQuery(familyID: Int): SqlExpressionBuilder.() -> Op<Boolean> = { Albums.familyID eq familyID }

/**
 * The photo albums of one family, as a grid of album thumbnails, each linking to its album.
 */
internal fun PageTemplate.albumsPage(family: Family, familyAlbum: FamilyAlbum, familyID: Int, albums: SizedIterable<Album>) {
    pageTitle(content = FamilyAlbumsTitle(family))
    pageHeading(content = FamilyAlbumsHeading(family))
    pageTools(content = AddAlbumButton(familyAlbum, familyID))
    preContent { familyAlbum.secondaryNavigation(this, familyID) }
    content {
        familyAlbum.layout.thumbnails(this) {
            for (album in albums) {
                with(familyAlbum) {
                    // this@thumbnails is needed because inside with(familyAlbum) a plain this
                    // means familyAlbum.
                    layout.thumbnail(this@thumbnails, { a(this, album) { thumbnail(this, album) } }, { a(this, album) { +album.label } })
                }
            }
        }
    }
}
