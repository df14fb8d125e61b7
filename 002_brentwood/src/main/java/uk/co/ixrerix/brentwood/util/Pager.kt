/*
 * Splits items into numbered pages. ListPager slices an in-memory list, and pager hands drawing
 * the page links to the Layout.
 */
package uk.co.ixrerix.brentwood.util

import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.layout.Layout

/**
 * Splits items into pages, numbered from 1. A page's link is [href] plus "[pageParameter]=n".
 */
interface Pager<T> {
    val href: String
    val pageParameter: String

    fun pageCount(): Int

    fun pageItems(pageNumber: Int): List<T>
}

class ListPager<T>(
    override val href: String,
    private val items: List<T>,
    private val pageSize: Int,
    override val pageParameter: String = "page"
) : Pager<T> {

    /**
     * Rounds up, e.g. 10 items with a page size of 4 give (10 + 3) / 4 = 3 pages; pageSize must be
     * above 0.
     */
    override fun pageCount() = (items.size + pageSize - 1) / pageSize

    override fun pageItems(pageNumber: Int): List<T> {
        // A page past the end starts at items.size and gives an empty list, while page 0 or below
        // clamps to 0 and gives the first page.
        val from = ((pageNumber - 1) * pageSize).coerceIn(0, items.size)
        return items.subList(from, minOf(from + pageSize, items.size))
    }
}

fun pager(parent: FlowContent, pager: Pager<*>, layout: Layout, pageNumber: Int) = layout.pager(parent, pager, pageNumber)
