package uk.co.ixrerix.brentwood.wiki

import kotlin.jvm.internal.Ref
import uk.co.ixrerix.brentwood.layout.PageTemplate
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * Builds the edit page: sets the title and hands the body to EditContent, passing the same refs
 * through.
 */
class EditPage(
    private val pageName: PageName,
    private val wiki: Wiki,
    private val line: Ref.ObjectRef<Int?>,
    private val column: Ref.ObjectRef<Int?>,
    private val caretOffset: Ref.IntRef,
    private val source: Ref.ObjectRef<String?>,
    private val message: Ref.ObjectRef<String?>,
    private val preview: Ref.BooleanRef,
    private val rootNode: Node? // From a preview or null

) {

    /**
     * The title shows the page name, so the user can see which page is being edited.
     */
    operator fun invoke(page: PageTemplate) {
        page.pageTitle {
            +"Edit : $pageName"
        }
        page.content(
            "",
            EditContent(wiki, pageName, line, column, caretOffset, source, message, preview, rootNode)::invoke
        )

    }
}
