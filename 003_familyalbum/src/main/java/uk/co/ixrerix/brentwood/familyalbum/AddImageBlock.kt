/*
 * Fills a kotlinx.html link with the given hover title and an add icon whose URL is the album's
 * web path plus /resources/add.png.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.A
import kotlinx.html.img
import kotlinx.html.title

internal class AddImageBlock(private val aTitle: String, private val familyAlbum: FamilyAlbum) : (A) -> Unit {
    override fun invoke(imageTool: A) {
        imageTool.title = aTitle
        imageTool.img(src = familyAlbum.webPath + "/resources/add.png", alt = "add")
    }

}
