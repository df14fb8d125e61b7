/*
 * Builds this layout's page template and draws its tab bar. Each tab call takes the current uri, a
 * label, a link, a short string or null, and one or more Regex patterns.
 */
package uk.co.ixrerix.brentwood.home

import kotlinx.html.DIV
import kotlinx.html.div
import kotlinx.html.id

class GiddyservLayout : IxreRixLayout() {

    override fun createTemplate(fullWidth: Boolean, uri: String): IxreRixTemplate {
        // Passes this layout, fullWidth and uri through, while the two Boolean flags in between
        // are fixed.
        return IxreRixTemplate(this, fullWidth, true, false, uri)
    }

    override fun DIV.tabs(uri: String) {
        div {
            id = "tabs"
            tab(uri, "Wiki", "/wiki/view/Home", "w", Regex("/wiki/view/[^/]*"))
            tab(uri, "Photos", "/images/photos", "p", Regex("/images/photos.*"))
            tab(uri, "Music", "/music", "m", Regex("/music.*"))
            tab(uri, "Player", "/player", "y", Regex("/player.*"))
            tab(uri, "Software", "/software", null, Regex("/software.*"))
            // Games gives two patterns, one for /games paths and one for wiki pages under
            // /wiki/view/game/, and its link points into the wiki.
            tab(uri, "Games", "/wiki/view/game/Games", null, Regex("/games.*"), Regex("/wiki/view/game/.*"))
            tab(uri, "3D", "/3d", null, Regex("/3d.*"))
            // One pattern accepts both the recipe and the ingredient wiki paths.
            tab(uri, "Recipes", "/wiki/view/recipe/Recipes", "r", Regex("/wiki/view/(recipe|ingredient)/.*"))
            tab(uri, "Garden", "/wiki/view/garden/Garden", "g", Regex("/wiki/view/garden/.*"))
        }
    }
}
