package uk.co.ixrerix.brentwood.search

import org.apache.lucene.document.Document
import org.apache.lucene.search.IndexSearcher
import org.apache.lucene.search.Query
import uk.co.ixrerix.brentwood.util.Pager

/**
 * The hits of [query], [pageSize] to a page. The hit count and the documents of [page] are read
 * when it is made.
 */
class SearchPager(
    private val searcher: IndexSearcher,
    private val query: Query,
    private val pageSize: Int,
    override val href: String,
    private val page: Int
) : Pager<Document> {

    override val pageParameter = "page"

    private val hitCount = searcher.count(query)

    private val currentItems = loadItems(page)

    override fun pageCount() = (hitCount + pageSize - 1) / pageSize

    override fun pageItems(pageNumber: Int) = if (pageNumber == page) currentItems else loadItems(pageNumber)

    private fun loadItems(pageNumber: Int): List<Document> {
        if (pageNumber < 1) return listOf()
        val topDocs = searcher.search(query, pageNumber * pageSize)
        return topDocs.scoreDocs.drop((pageNumber - 1) * pageSize).map { searcher.doc(it.doc) }
    }
}
