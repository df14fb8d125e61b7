/*
 * Stateless anchor-body builder that writes the text Info into a link.
 */
package uk.co.ixrerix.brentwood.wiki

import kotlinx.html.A

internal object SlideInfoLink : (A) -> Unit {
    override fun invoke(a: A) {
        with(a) { +"Info" }
    }
}
