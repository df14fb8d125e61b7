package uk.co.ixrerix.brentwood.search

import java.net.URL
import org.apache.lucene.analysis.Analyzer
import org.apache.lucene.analysis.standard.StandardAnalyzer
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute
import org.apache.lucene.index.DirectoryReader
import org.apache.lucene.index.IndexReader
import org.apache.lucene.index.MultiReader
import org.apache.lucene.store.Directory

fun interface URLFilter {
    fun accept(url: URL): Boolean
}

/**
 * Pages whose URL [filter] accepts get this category, which searches can be limited to.
 */
class SearchCategory(val id: String, val title: String, val filter: URLFilter)

/**
 * The index in [directory] holds the pages the spider reaches from [origins], following links
 * that [urlFilter] accepts (by default, those below an origin).
 */
class SearchConfiguration(
    val directory: Directory,
    val origins: List<URL>,
    val categories: List<SearchCategory> = listOf(),
    val urlFilter: URLFilter = URLFilter { url -> origins.any { url.toString().startsWith(it.toString()) } }
) {
    var analyzer: Analyzer = StandardAnalyzer()

    /**
     * Only the text and links within elements with these ids are indexed; all of it when empty.
     */
    var contentID: List<String> = listOf()
    var ignoredIDs: List<String> = listOf()
    var ignoredCssClass: String? = null

    var resultsPerPage = 10

    /**
     * A result's summary keeps this many words around each matched word.
     */
    var wordsBeforeMatch = 8
    var wordsAfterMatch = 8
    var separator = " … "

    /**
     * Only built the first time a spider route or scan needs it; one per index, as each holds its
     * IndexWriter.
     */
    val spider by lazy { Spider(this) }

    private var reader: IndexReader? = null

    /**
     * The index as last committed; empty until the spider first commits.
     */
    @Synchronized
    fun reader(): IndexReader {
        reader?.let { return it }
        if (!DirectoryReader.indexExists(directory)) {
            return MultiReader()
        }
        return DirectoryReader.open(directory).also { reader = it }
    }

    /**
     * Called after the index changes, so that the next [reader] sees the changes. The old reader is
     * left to the garbage collector rather than closed, as a request may still be reading it.
     */
    @Synchronized
    fun closeReader() {
        reader = null
    }

    /**
     * The word as it is indexed (e.g. lower case), or null if the analyzer drops it.
     */
    fun analyzeWord(word: String): String? {
        analyzer.tokenStream("content", word).use { tokenStream ->
            val term = tokenStream.addAttribute(CharTermAttribute::class.java)
            tokenStream.reset()
            val result = if (tokenStream.incrementToken()) term.toString() else null
            tokenStream.end()
            return result
        }
    }
}
