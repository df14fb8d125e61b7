/*
 * Renders a page's info view by applying this object to a PageTemplate. The title, heading and
 * tool slots are filled by InfoTitle, InfoHeading and InfoLinks, while the content slot gets a
 * table of the page's versions followed by its back links.
 */
package uk.co.ixrerix.brentwood.wiki

import kotlinx.html.a
import kotlinx.html.h2
import kotlinx.html.table
import kotlinx.html.td
import kotlinx.html.th
import kotlinx.html.tr
import uk.co.ixrerix.brentwood.layout.PageTemplate

class InfoTemplateBlock(
        private val pageName: PageName,
        private val wiki: Wiki
) : (PageTemplate) -> Unit {
    override fun invoke(template: PageTemplate) {
        with(template) {
            pageTitle { InfoTitle(pageName)(this, it) }
            pageHeading { InfoHeading(pageName)(this, it) }
            pageTools { InfoLinks(wiki, pageName)(this, it) }
            content {
                h2 { +"Versions" }
                val versions = pageName.versions()

                table {
                    tr {
                        th { +"Version" }
                        th { +"Date" }
                        th { +"View" }
                        th { +"Raw" }
                    }
                    // Rows come out in the reverse of the order that versions() returns them.
                    for (version in versions.reversed()) {
                        tr {
                            // A version with no number is labelled "current", and numbered
                            // versions show their number.
                            td("right") { +(version.version?.toString() ?: "current") }
                            td { +version.date().toString() }
                            td {
                                a(href = wiki.urlFactory.view(version)) { +"view" }
                            }
                            td {
                                a(href = wiki.urlFactory.raw(version)) { +"raw" }
                            }
                        }
                    }
                }

                // Back links are written after the table, inside the same content block.
                wiki.backLinks(this, pageName)
            }
        }
    }
}
