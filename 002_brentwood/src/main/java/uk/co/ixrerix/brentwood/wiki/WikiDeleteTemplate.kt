/*
 * Fills any PageTemplate with a fixed "Deleted" title and heading, and leaves the content slot
 * empty.
 */
package uk.co.ixrerix.brentwood.wiki

import uk.co.ixrerix.brentwood.layout.PageTemplate

object WikiDeleteTemplate : (PageTemplate) -> Unit {

    override fun invoke(template: PageTemplate) {
        template.pageTitle { +"Deleted" }
        template.pageHeading { +"Deleted" }
        template.content {}
    }

}
