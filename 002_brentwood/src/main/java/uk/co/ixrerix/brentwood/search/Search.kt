/*
 * Serves a Lucene-backed site search as a layout component, with a public results page and admin
 * pages behind basic authentication. A search request reads the q, category and page parameters
 * and builds a BooleanQuery over the content and title fields. When categories are given, that
 * query is ANDed with a category query. An IndexSearcher and the query are then handed to
 * SearchPager, and the page is rendered through SearchPage. Spider state lives on the
 * configuration, so starting or checking the spider goes through config.spider.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.auth.authenticate
import io.ktor.request.uri
import io.ktor.response.respondRedirect
import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.route
import java.io.StringReader
import java.util.StringTokenizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.lucene.analysis.TokenStream
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute
import org.apache.lucene.index.Term
import org.apache.lucene.search.BooleanClause
import org.apache.lucene.search.BooleanQuery
import org.apache.lucene.search.IndexSearcher
import org.apache.lucene.search.Query
import org.apache.lucene.search.TermQuery
import uk.co.ixrerix.brentwood.BrentwoodException
import uk.co.ixrerix.brentwood.LayoutComponent
import uk.co.ixrerix.brentwood.layout.Layout
import uk.co.ixrerix.brentwood.util.escapeURLParam
import uk.co.ixrerix.brentwood.util.respondHtmlTemplate

/**
 * The layout and webPath go to LayoutComponent, and webPath also prefixes the spider redirect and
 * the pager's links.
 */
class Search(

    layout: Layout,
    webPath: String = "/search",

    internal val config: SearchConfiguration

) : LayoutComponent(layout, webPath) {

    /**
     * The configuration's Spider, shared by every Search on it.
     */
    internal val spiderInstance get() = config.spider


    /**
     * "/" is open to anyone, while info, debug, list and every spider path need the "auth-basic"
     * provider.
     */
    override fun route(route: Route) {

        route.get("/") {
            search(call)
        }

        route.authenticate("auth-basic") {

            get("/info") {
                info(call)
            }

            get("/debug") {
                debug(call)
            }

            get("/list") {
                list(call)
            }

            route("/spider") {
                // SearchSpiderRoutes gets this Search and is applied to the nested route, so its
                // paths sit under "/spider".
                SearchSpiderRoutes(this@Search)(this)
            }

        }

    }

    /**
     * Reads isRunning at render time, showing the start form when the spider is idle and the
     * running page otherwise.
     */
    suspend fun spiderForm(call: ApplicationCall) {

        call.respondHtmlTemplate(layout.createTemplate(true, call.request.uri)) {

            pageTitle(content = SpiderFormTitle)

            if (!spiderInstance.isRunning) {

                pageHeading(content = SpiderFormHeading)

                content(content = SpiderFormBody(this@Search))

            } else {

                pageHeading(content = SpiderRunningHeading)

                content(content = SpiderRunningBody(this@Search))

            }
        }
    }

    fun scanSinglePage(url: String) = spiderInstance.singlePage(url)

    /**
     * Starts the spider running a full scan.
     */
    suspend fun startSpider(call: ApplicationCall) {
        // Throwing here ends the call without the redirect, so a second start leaves the running
        // scan alone.
        if (spiderInstance.isRunning) {
            throw BrentwoodException("The Spider is already running")
        }

        spiderInstance.fullScan()

        // With the default webPath this redirects to "/search/spider".
        call.respondRedirect("${webPath}/spider")
    }


    private suspend fun search(call: ApplicationCall) {

        val currentURL = call.request.uri
        val queryString = call.parameters["q"]
        val categoryIDs = call.parameters.getAll("category") ?: emptyList()
        // A missing or non-numeric page, such as "page=abc", falls back to 1.
        val page = call.parameters["page"]?.toIntOrNull() ?: 1

        // These terms go only to SearchPage. Splitting "foo  bar" on whitespace runs gives foo and
        // bar, and words the analyzer drops are filtered out.
        val queryTerms = if (queryString == null) {
            listOf()
        } else {
            queryString.split(Regex("\\s+"))
                .map { config.analyzeWord(it) ?: "" }
                .filter { it.isNotBlank() }
        }

        // With no q parameter there is no pager and no index is opened, but an empty q is still
        // searched.
        val pager = if (queryString == null) null else {
            withContext(Dispatchers.IO) {
                val indexSearcher = IndexSearcher(config.reader())
                val query = createQuery(queryString, categoryIDs)
                // The base link holds the escaped q and each category but no page. For example,
                // categories x and y give "/search?q=…&category=x&category=y".
                SearchPager(
                    indexSearcher,
                    query,
                    config.resultsPerPage,
                    webPath + "?q=" + queryString.escapeURLParam() + categoryIDs.joinToString("") { "&category=" + it.escapeURLParam() },
                    page
                )
            }
        }

        val template = layout.createTemplate(true, currentURL)
        call.respondHtmlTemplate(template) {
            SearchPage(
                this@Search,
                queryString,
                pager,
                categoryIDs,
                page,
                queryTerms
            )(this)
        }

    }

    /**
     * Builds the response on the IO dispatcher, which suits blocking work.
     */
    suspend fun info(call: ApplicationCall) {
        withContext(Dispatchers.IO) {
            InfoResponse(this@Search, call).respond()
        }
    }


    suspend fun list(call: ApplicationCall) {
        withContext(Dispatchers.IO) {
            ListResponse(this@Search, call).respond()
        }
    }

    suspend fun debug(call: ApplicationCall) {
        val currentURL = call.request.uri

        val page = call.parameters["page"]?.toIntOrNull() ?: 1
        // With 10 results per page, page 3 covers rows 20 to 30, and lastRow shrinks to maxDoc
        // when the index holds fewer. Deleted documents within the rows are skipped.
        val firstRow = (page - 1) * config.resultsPerPage
        val lastRow = minOf(firstRow + config.resultsPerPage, config.reader().maxDoc())

        withContext(Dispatchers.IO) {
            searchDebugHandler(call, this@Search, currentURL, firstRow, lastRow, page)
        }

    }

    /**
     * With categories, a hit must match both the text query and at least one category.
     */
    private fun createQuery(queryString: String, categoryIDs: List<String>): Query {
        return if (categoryIDs.isNotEmpty()) {
            andQuery(createTextQuery(queryString), createCategoryQuery(categoryIDs))
        } else {
            createTextQuery(queryString)
        }
    }

    /**
     * Builds a query from the words of [queryString].
     * A leading '-' excludes a word, a leading '+' requires it.
     */
    private fun createTextQuery(queryString: String): Query {

        val queryBuilder = BooleanQuery.Builder()

        val st = StringTokenizer(queryString)

        // StringTokenizer with no delimiters given splits on spaces, tabs and line breaks.
        while (st.hasMoreTokens()) {
            var word = st.nextToken()
            var occur = BooleanClause.Occur.SHOULD
            if (word.startsWith("-")) {
                occur = BooleanClause.Occur.MUST_NOT
                // A bare "-" or "+" leaves an empty word, which becomes a clause only if the
                // analyzer yields a token for it.
                word = word.substring(1)
            } else if (word.startsWith("+")) {
                occur = BooleanClause.Occur.MUST
                word = word.substring(1)
            }

            val keyword = analyzeWord(word)

            // Words the analyzer yields no token for, or fails on, add no clause.
            if (keyword != null) {

                queryBuilder.add(
                    TermQuery(Term("content", keyword)),
                    occur
                )

                // MUST means that the word has to appear in the content, but doesn't have to be in the title.
                val titleOccur = if (occur == BooleanClause.Occur.MUST) BooleanClause.Occur.SHOULD else occur
                // For example, "+java" gives content MUST and title SHOULD, "-java" gives MUST_NOT
                // on both, and "java" gives SHOULD on both.
                queryBuilder.add(
                    TermQuery(Term("title", keyword)),
                    titleOccur
                )
            }
        }

        // With no clauses, or only MUST_NOT clauses, a Lucene BooleanQuery matches no documents.
        return queryBuilder.build()

    }

    /**
     * With only SHOULD clauses, a document needs at least one of the listed categories.
     */
    private fun createCategoryQuery(categoryIDs: List<String>): Query {

        val queryBuilder = BooleanQuery.Builder()
        for (categoryCode in categoryIDs) {
            queryBuilder.add(TermQuery(Term("category", categoryCode)), BooleanClause.Occur.SHOULD)
        }

        return queryBuilder.build()
    }

    /**
     * Every query is added as MUST, so a hit has to match all of them.
     */
    private fun andQuery(vararg queries: Query): BooleanQuery {

        val builder = BooleanQuery.Builder()
        for (q in queries) {
            builder.add(q, BooleanClause.Occur.MUST)
        }
        return builder.build()
    }


    /**
     * Runs the word through the configured analyzer, returning its first token, or null if there is none.
     */
    private fun analyzeWord(word: String): String? {
        val reader = StringReader(word)
        var tokenStream: TokenStream? = null
        try {
            tokenStream = config.analyzer.tokenStream("content", reader)
            val charTermAttribute = tokenStream.addAttribute(CharTermAttribute::class.java)
            // The TokenStream contract requires reset before incrementToken, and end then close
            // after use, which the finally block does even on failure.
            tokenStream.reset()
            if (tokenStream.incrementToken()) {
                // Only the first token is kept, so a word the analyzer splits into several tokens
                // is searched by its first one alone.
                return charTermAttribute.toString()
            }
            return null
        } catch (e: Exception) {
            // The error is printed and the word treated as having no token, so a failing word is
            // silently dropped from the query.
            e.printStackTrace()
            return null
        } finally {
            if (tokenStream != null) {
                tokenStream.end()
                tokenStream.close()
            }
            reader.close()
        }
    }

    /**
     * Finds up to maxResults documents whose "link" field holds fromURL and returns their "url"
     * values in Lucene's hit order.
     */
    fun backLinks(fromURL: String, maxResults: Int = 100): List<String> {

        val query = TermQuery(Term("link", fromURL))

        val indexSearcher = IndexSearcher(config.reader())
        val topDocs = indexSearcher.search(query, maxResults)

        val result = mutableListOf<String>()
        topDocs.scoreDocs.forEach { scoreDoc ->
            val doc = indexSearcher.doc(scoreDoc.doc)
            result.add(doc.get("url"))
        }
        return result
    }
}
