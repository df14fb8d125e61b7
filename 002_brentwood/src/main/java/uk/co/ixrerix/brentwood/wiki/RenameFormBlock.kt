/*
 * Fills a page template with a rename form for one wiki page. The title and heading both name the
 * page, and the form posts a new name to the page's rename URL.
 */
package uk.co.ixrerix.brentwood.wiki

import kotlinx.html.FormMethod
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.submitInput
import kotlinx.html.textInput
import uk.co.ixrerix.brentwood.layout.PageTemplate

class RenameFormBlock(

        private val pageName: PageName,
        private val wiki: Wiki

) : (PageTemplate) -> Unit {

    override fun invoke(template: PageTemplate) {
        with(template) {
            pageTitle {
                +"Rename $pageName"
            }
            pageHeading {
                +"Rename $pageName"
            }
            content {
                div("form") {
                    // The action comes from the wiki's urlFactory for this page name, so the
                    // submitted fields go to the address built for this page.
                    form(method = FormMethod.post, action = wiki.urlFactory.rename(pageName)) {
                        +"New Name : "
                        textInput(name = "newName") {
                            autoFocus = true
                            // Prefilled with the page's current title, so the field starts from
                            // the existing name.
                            value = pageName.title
                        }

                        div("buttons") {
                            // Both buttons submit the form, and a browser sends only the clicked
                            // button's name, so the server can tell rename from cancel.
                            submitInput(name = "rename", classes = "button ok") { value = "Rename" }
                            submitInput(name = "cancel", classes = "button cancel") { value = "Cancel" }
                        }
                    }
                }
            }
        }
    }

}
