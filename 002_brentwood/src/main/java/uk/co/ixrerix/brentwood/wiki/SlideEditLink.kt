/*
 * Stateless anchor-body builder that writes the text Edit into a link.
 */
package uk.co.ixrerix.brentwood.wiki

import kotlinx.html.A

internal object SlideEditLink : (A) -> Unit {
    override fun invoke(a: A) {
        with(a) { +"Edit" }
    }
}
