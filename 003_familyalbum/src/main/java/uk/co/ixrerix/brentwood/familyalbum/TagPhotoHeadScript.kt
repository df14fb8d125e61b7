/*
 * Adds one script element to a page's head that loads tagPhoto.js from under the album's web path,
 * making its functions available to inline scripts.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.HEAD
import kotlinx.html.script

// Adds the tagPhoto.js script to the <head>
internal class TagPhotoHeadScript(

    private val familyAlbum: FamilyAlbum

) : (HEAD, Placeholder<HEAD>) -> Unit {

    override fun invoke(head: HEAD, placeholder: Placeholder<HEAD>) {
        head.script(type = "text/javascript", src = "${familyAlbum.webPath}/resources/tagPhoto.js") {}
    }

}
