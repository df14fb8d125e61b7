/*
 * Builds a confirmation page for deleting a wiki page, as a function that fills a PageTemplate's
 * title, heading and content slots. The content holds a form that posts to the URL the wiki's
 * urlFactory gives for this page's delete action, with two submit buttons named "delete" and
 * "cancel". Below the form, the page's root node is rendered through the wiki engine.
 */
package uk.co.ixrerix.brentwood.wiki

import kotlinx.html.FormMethod
import kotlinx.html.InputType
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.h3
import kotlinx.html.input

import uk.co.ixrerix.brentwood.layout.PageTemplate
import uk.co.ixrerix.brentwood.wiki.tree.Node

class WikiDeleteFormTemplate(

        private val pageName: PageName,
        private val rootNode: Node,
        private val wiki: Wiki

) : (PageTemplate) -> Unit {

    override fun invoke(template: PageTemplate) {

        template.pageTitle { +"Delete : ${pageName}" }

        template.pageHeading {
            +pageName.title
        }
        template.content {
            div("form") {
                form(action = wiki.urlFactory.delete(pageName), method = FormMethod.post) {
                    h3 { +"Are you sure you want to delete this page?" }

                    div("buttons") {
                        // Both buttons submit the same form, so the POST carries only the clicked
                        // button's name and value, which tells a deletion apart from a
                        // cancellation.
                        input(
                                type = InputType.submit,
                                name = "delete",
                                classes = "button delete") {
                            value = "Delete"
                        }

                        input(
                                type = InputType.submit,
                                name = "cancel",
                                classes = "button cancel") {
                            value = "Cancel"
                        }
                    }
                }
            }

            // The page being deleted is shown below the confirmation form.
            rootNode.render(this, wiki.wikiEngine)
        }
    }
}
