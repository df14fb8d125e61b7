/*
 * Replaces the inherited tab bar with just two tabs, Music and Player, each given the request uri
 * and a path pattern.
 */
package uk.co.ixrerix.brentwood.home

import kotlinx.html.DIV
import kotlinx.html.div
import kotlinx.html.id

/**
 * A layout with just tabs for the music section.
 */
open class MusicOnlyLayout : IxreRixLayout() {

    override fun createTemplate(fullWidth: Boolean, uri: String) : IxreRixTemplate {
        // Passes fullWidth and uri through unchanged, with the other two flags fixed.
        return IxreRixTemplate(this, fullWidth, false, true, uri)
    }

    override fun DIV.tabs(uri: String) {

        div {
            id = "tabs"

            tab(uri, "Music", "/music", "m", Regex("/music.*"))
            tab(uri, "Player", "/player", "y", Regex("/player.*"))

        }

    }

}
