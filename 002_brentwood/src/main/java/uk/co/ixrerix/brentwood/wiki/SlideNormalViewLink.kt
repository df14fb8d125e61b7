/*
 * Stateless anchor-body builder that writes the text Normal View into a link.
 */
package uk.co.ixrerix.brentwood.wiki

import kotlinx.html.A

internal object SlideNormalViewLink : (A) -> Unit {
    override fun invoke(a: A) {
        with(a) { +"Normal View" }
    }
}
