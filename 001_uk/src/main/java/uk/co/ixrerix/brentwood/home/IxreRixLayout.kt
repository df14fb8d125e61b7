/*
 * Renders the site's shared page chrome with kotlinx.html: a tab bar, an index of group initials,
 * a numbered pager and one heading per group. The tab to highlight is chosen by matching the
 * request uri against each tab's regexes. Index links and headings share the "groupBy_X" id
 * scheme, which the inline keyboard script also relies on. The pager script finds its targets
 * through the "prev" and "next" classes. Both scripts look up elements only when a key is pressed,
 * so they work wherever in the page they are inlined.
 */
package uk.co.ixrerix.brentwood.home

import kotlinx.html.DIV
import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.accessKey
import kotlinx.html.classes
import kotlinx.html.div
import kotlinx.html.h2
import kotlinx.html.id
import kotlinx.html.li
import kotlinx.html.span
import kotlinx.html.ul
import uk.co.ixrerix.brentwood.layout.Layout
import uk.co.ixrerix.brentwood.util.GroupBy
import uk.co.ixrerix.brentwood.util.Pager
import uk.co.ixrerix.brentwood.util.addParameter
import uk.co.ixrerix.brentwood.util.inlineScript

/**
 * A tab link, selected when any of the patterns matches the whole uri.
 */
fun DIV.tab(uri: String, label: String, href: String, accessKey: String?, vararg patterns: Regex) {
    a(href = href) {
        // matches needs the whole uri to match. For example, "/wiki/view/Home" matches
        // "/wiki/view/[^/]*", but "/wiki/view/recipe/Cake" does not, so only the Recipes tab is
        // selected on recipe pages.
        if (patterns.any { it.matches(uri) }) classes = setOf("selected")
        // A null key leaves the accesskey attribute off the link.
        accessKey?.let { this.accessKey = it }
        +label
    }
}

/**
 * Typing an initial jumps to its "#groupBy_X" heading (see groupByAnchor).
 */
const val GROUP_BY_INITIALS_JS = """
window.addEventListener("keydown", function(event) {
    var tag = event.target.tagName;
    if (event.ctrlKey || event.altKey || event.metaKey || tag == "INPUT" || tag == "TEXTAREA" || tag == "SELECT") return;
    if (event.key.length == 1 && document.getElementById("groupBy_" + event.key.toUpperCase()) != null) {
        window.location.hash = "groupBy_" + event.key.toUpperCase();
    }
});
"""

/**
 * "," and "." follow the pager's Previous and Next links.
 */
const val PAGER_SHORTCUTS_JS = """
window.addEventListener("keydown", function(event) {
    var tag = event.target.tagName;
    if (event.ctrlKey || event.altKey || event.metaKey || tag == "INPUT" || tag == "TEXTAREA" || tag == "SELECT") return;
    var link = event.key == "," ? document.querySelector(".pager a.prev") : event.key == "." ? document.querySelector(".pager a.next") : null;
    if (link != null) window.location.href = link.href;
});
"""

open class IxreRixLayout : Layout {

    override fun createTemplate(fullWidth: Boolean, uri: String): IxreRixTemplate {
        return IxreRixTemplate(this, fullWidth, false, false, uri)
    }

    override fun createFullScreenTemplate(): FullScreenTemplate {
        return FullScreenTemplate()
    }

    /**
     * Open, so a subclass can supply a different set of tabs.
     */
    open fun DIV.tabs(uri: String) {
        div {
            id = "tabs"

            this.tab(uri, "Wiki", "/wiki/view/Home", "w", Regex("/wiki/view/[^/]*"))
            this.tab(uri, "Photos", "/images/photos", "p", Regex("/images.*"))
            this.tab(uri, "Family Album", "/familyalbum", "f", Regex("/familyalbum.*"))
            this.tab(uri, "Software", "/software", null, Regex("/software.*"))
            // Games has two patterns, so it is selected on "/games" pages and on wiki pages under
            // "game/".
            this.tab(uri, "Games", "/wiki/view/game/Games", null, Regex("/games.*"), Regex("/wiki/view/game/.*"))
            this.tab(uri, "3D", "/3d", null, Regex("/3d.*"))
            this.tab(uri, "Recipes", "/wiki/view/recipe/Recipes", "r", Regex("/wiki/view/(recipe|ingredient)/.*"))
            this.tab(uri, "Garden", "/wiki/view/garden/Garden", "g", Regex("/wiki/view/garden/.*"))
        }
    }

    override fun groupByInitials(parent: FlowContent, groupBy: GroupBy<*>) {
        parent.div("noSearch groupByInitials") {
            ul("infoList") {
                groupBy.allInitials().forEach { initial ->
                    li {
                        // Unused initials are plain text, so no link points at a heading that was
                        // never written. The script's getElementById check also skips them.
                        if (groupBy.isUsed(initial)) {
                            a(href = "#groupBy_${initial}") {
                                id = "groupByInitial_$initial"
                                +initial.toString()
                            }
                        } else {
                            +initial.toString()
                        }
                    }
                    +" "
                }
            }
            // The script uppercases the typed key, so it only reaches headings whose initial is an
            // uppercase letter.
            inlineScript(GROUP_BY_INITIALS_JS)
        }
    }

    override fun pager(parent: FlowContent, pager: Pager<*>, pageNumber: Int) {
        // With zero or one page, nothing is emitted, not even the script.
        if (pager.pageCount() > 1) {
            parent.div("pager") {
                // On page 3 of 5, this writes Previous to page 3 - 1 = 2, and the block at 121
                // writes Next to page 4. Page 1 gets no Previous link and page 5 gets no Next
                // link.
                if (pageNumber > 1) {
                    a(href = addParameter(pager.href, "${pager.pageParameter}=${pageNumber - 1}"), classes = "prev") {
                        accessKey = ","
                        +"Previous Page"
                    }
                    +" "
                }
                for (it in 1..pager.pageCount()) {
                    if (it == pageNumber) {
                        span("currentPage") { +"$it" }
                    } else {
                        // The page parameter is added to pager.href for every page link, including
                        // page 1.
                        a(href = addParameter(pager.href, "${pager.pageParameter}=$it")) { +"$it" }
                    }
                    +" "
                }
                if (pageNumber < pager.pageCount()) {
                    a(href = addParameter(pager.href, "${pager.pageParameter}=${pageNumber + 1}"), classes = "next") {
                        accessKey = "."
                        +"Next Page"
                    }
                }
                inlineScript(PAGER_SHORTCUTS_JS)
            }
        }
    }

    override fun groupByAnchor(parent: FlowContent, groupBy: GroupBy<*>, initial: Char) {
        parent.h2 {
            // This id must match the "#groupBy_" href written by groupByInitials and the id the
            // script looks up.
            id = "groupBy_$initial"
            +initial.toString()
        }
    }

}
