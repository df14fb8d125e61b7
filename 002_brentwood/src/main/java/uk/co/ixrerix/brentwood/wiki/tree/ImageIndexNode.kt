/*
 * Renders a block that shows every visible image page in a namespace as thumbnails, grouped by the
 * first character of each title. The filtered pages go into a GroupBy. The layout first writes an
 * index of the initials in use. Then, for each initial, it writes an anchor and a thumbnail grid.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.img
import uk.co.ixrerix.brentwood.util.GroupBy
import uk.co.ixrerix.brentwood.wiki.Namespace
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class ImageIndexNode(line: Int, column: Int, val namespace: Namespace)
    : SimpleNode(line, column) {

    override fun isBlock() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {
        val names = namespace.list().filter { it.isMedia() && engine.imageExtensions.contains(it.extension()) && !it.isRelation() && !it.isHidden() }

        // The grouping key is the title's first Char, so every page lands in exactly one group.
        val groupBy = GroupBy(names) { it.title.first() }
        engine.layout.groupByInitials(parent, groupBy)

        for (initial in groupBy.usedInitials()) {
            engine.layout.groupByAnchor(parent, groupBy, initial)

            engine.layout.thumbnails(parent)
            {
                for (imagePageName in groupBy.itemsForInitial(initial)) {

                    // The scaled version of the image, shown as the thumbnail.
                    val renderImagePageName = engine.thumbnailScaler.scale(imagePageName, false)

                    // Each thumbnail has two parts: the scaled image and the title as text. Both
                    // parts link to the view of the original, unscaled image page.
                    engine.layout.thumbnail(this, {
                        a(engine.urlFactory.view(imagePageName)) {
                            img(alt = imagePageName.title, src = engine.urlFactory.media(renderImagePageName))
                        }
                    }, {
                        a(engine.urlFactory.view(imagePageName)) {
                            +imagePageName.title
                        }
                    })
                }
            }

        }// for each initial
    }
}
