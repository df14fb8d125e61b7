/*
 * Assembles an album page by filling each PageTemplate slot with a renderer object: title,
 * pre-content navigation, heading, tools and main content. The caller supplies the album, its ID
 * and its photo query, and each is handed on unchanged.
 */
package uk.co.ixrerix.brentwood.familyalbum

import org.jetbrains.exposed.sql.SizedIterable
import uk.co.ixrerix.brentwood.familyalbum.model.Album
import uk.co.ixrerix.brentwood.familyalbum.model.Photo
import uk.co.ixrerix.brentwood.layout.PageTemplate

class AlbumPage(
    private val album: Album,
    private val familyAlbum: FamilyAlbum,
    private val albumID: Int,
    private val photos: SizedIterable<Photo>
) : (PageTemplate) -> Unit {

    override fun invoke(template: PageTemplate) {

        template.pageTitle(content = AlbumTitle(album))

        template.preContent(content = AlbumSecondaryNav(familyAlbum, album))

        template.pageHeading(content = AlbumHeading(album, familyAlbum))

        // albumID is passed separately rather than read from album, and the tools build their
        // action paths from it.
        template.pageTools(content = AlbumPageTools(familyAlbum, albumID))

        template.content(content =
            AlbumContent(photos, familyAlbum, album)
        )

    }
}
