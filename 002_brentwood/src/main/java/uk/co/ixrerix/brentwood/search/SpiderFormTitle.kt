/*
 * Writes the fixed title text for the spider form page, leaving the placeholder unused.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.html.Placeholder

import kotlinx.html.TITLE

internal object SpiderFormTitle : Function2<TITLE, Placeholder<TITLE>, Unit> {

    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        title.run { +"Search Spider" }
    }

}
