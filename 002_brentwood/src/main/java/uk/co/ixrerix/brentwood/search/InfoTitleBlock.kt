/*
 * Builds the browser title for one document's info page by putting a fixed label in front of that
 * document's title.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.html.Placeholder
import kotlinx.html.TITLE
import org.apache.lucene.document.Document

class InfoTitleBlock(private val document: Document)

    : (TITLE, Placeholder<TITLE>) -> Unit {

    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        title.run {
            +"Search Info : ${document.title()}"
        }
    }
}
