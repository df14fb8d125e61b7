/*
 * Crawls web pages from configured origins and keeps a Lucene index of each page's text, title,
 * links and categories. Public calls only queue tasks, and one background thread runs them in
 * turn, so fetching, parsing, index writes and the pending and processed sets are all used on that
 * thread. A full scan drains pending through processURL, which fetches a page, and parseHTML,
 * which extracts its content, stores it and adds newly found links to pending. After the crawl,
 * purge removes documents not rewritten since the scan began, and the writer commits.
 */
package uk.co.ixrerix.brentwood.search

import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.util.ConcurrentModificationException
import java.util.Date
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import org.apache.commons.text.StringEscapeUtils
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.HttpClients
import org.apache.http.client.protocol.HttpClientContext
import org.apache.lucene.document.Document
import org.apache.lucene.document.Field
import org.apache.lucene.document.LongPoint
import org.apache.lucene.document.StoredField
import org.apache.lucene.document.StringField
import org.apache.lucene.document.TextField
import org.apache.lucene.index.DirectoryReader
import org.apache.lucene.index.IndexWriter
import org.apache.lucene.index.IndexWriterConfig
import org.apache.lucene.index.MultiBits
import org.apache.lucene.index.Term
import org.htmlcleaner.ContentNode
import org.htmlcleaner.HtmlCleaner
import org.htmlcleaner.HtmlNode
import org.htmlcleaner.TagNode

class Spider(private val config: SearchConfiguration) {

    /**
     * Unbounded, so put never waits, and tasks run strictly in the order they were queued.
     */
    private val queue: BlockingQueue<Runnable> = LinkedBlockingQueue()
    /**
     * Set on the caller's thread before a scan is queued and cleared by the worker when it ends,
     * so a second fullScan call during a scan does nothing.
     */
    var isRunning = false
        private set

    var isPurging = false
        private set

    /**
     * URLs found but not yet fetched in the current scan; as a set, a link seen on many pages is
     * queued once.
     */
    private val pending = HashSet<URL>()
    /**
     * URLs already fetched, checked before a link is added to pending so no page is fetched twice
     * in a scan.
     */
    private val processed = HashSet<URL>()
    /**
     * Counts pages parsed and stored since construction; nothing resets it.
     */
    var documentsAdded = 0
        private set

    private val writer: IndexWriter
    private val thread: Thread
    // One client, and so one connection pool, for every page fetched.
    private val httpclient = HttpClients.createDefault()

    init {
        val directory = config.directory

        val writerConfig = IndexWriterConfig(config.analyzer)
        // Opens the existing index if there is one and otherwise creates it, so documents persist
        // between runs.
        writerConfig.openMode = IndexWriterConfig.OpenMode.CREATE_OR_APPEND
        writer = IndexWriter(directory, writerConfig)
        // take blocks until a task is queued; tasks run one after another, never concurrently.
        thread = Thread(Runnable {
            while (true) {
                val task = queue.take()
                task.run()
            }
        })
        thread.setName("SpiderThread")
        // Daemon, so this endless loop does not keep the JVM alive.
        thread.isDaemon = true
        thread.start()
    }

    /**
     * Indexes one URL in the background. Links found on it are not followed; a fullScan starts
     * afresh from the origins.
     */
    fun singlePage(url: String) {
        queue.put(Runnable {
            try {
                processURL(URL(url))
            } finally {
                // Runs even if processing throws, so whatever was stored is committed.
                writer.commit()
                config.closeReader()
            }
        })

    }

    /**
     * Declared because queue.put may be interrupted.
     */
    @Throws(InterruptedException::class)
    fun fullScan() {
        if (isRunning) {
            return
        }

        isRunning = true

        queue.put(Runnable {
            try {

                // Every document stored from here on has a lastUpdate at or after this time, which
                // purge relies on.
                val startTime = Date().time

                // Pages processed by an earlier scan must be read again, or purge would delete
                // them.
                processed.clear()
                pending.clear()
                pending.addAll(config.origins)

                // Each pass takes a fresh iterator, because parsing a page adds links to pending
                // and invalidates the old one.
                while (pending.isNotEmpty()) {
                    val i = pending.iterator()
                    while (i.hasNext()) {
                        try {
                            val url = i.next()
                            // Removed before processURL runs, because once it adds links the
                            // iterator is no longer valid and remove would throw.
                            i.remove()
                            try {
                                processURL(url)
                            } catch (e: Exception) {
                                System.err.println("** Error while scanning $url")
                                e.printStackTrace()
                            }
                        } catch (e: ConcurrentModificationException) {
                            // processURL adds new links to pending, so start iterating again.
                            break
                        }
                    }
                }

                // Set only for the purge step, so callers can tell crawling from cleaning up.
                this.isPurging = true
                // Example: a scan starting at 1000 that stores page A again at 1005 but never
                // reaches page B, last stored at 900, keeps A and deletes B.
                purge(startTime)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                this.isPurging = false
                // Commit and reset run even if the crawl or purge fails, so isRunning is always
                // cleared and a later fullScan can start.
                writer.commit()
                config.closeReader()
                this.isRunning = false
            }
        })
    }

    /**
     * Fetches one URL and hands the body of a 200 text/html response to parseHTML; any error is
     * printed and swallowed so the caller goes on. Other statuses and content types store nothing,
     * so an earlier document for that URL is later removed by purge.
     */
    private fun processURL(url: URL) {
        try {
            // Marked before fetching, so links back to this page found while parsing it are not
            // queued.
            processed.add(url)

            val get = HttpGet(url.toString())

            val context = HttpClientContext.create()
            // use closes the response, freeing its pooled connection, on every path including the
            // early returns.
            httpclient.execute(get, context).use { response ->
                val redirectURIs = context.redirectLocations

                // The client has followed redirects; the page is fetched again under the last
                // location, so it is indexed and marked processed under that URL rather than the
                // one linked.
                if (redirectURIs != null && redirectURIs.isNotEmpty()) {
                    val uri = redirectURIs[redirectURIs.size - 1]
                    processURL(uri.toURL())
                    return
                }

                if ( response.statusLine.statusCode != 200 ) {
                    return
                }
                val entity = response.entity ?: throw IllegalStateException("No Entity for $url")

                val contentType = entity.contentType
                if (contentType != null) {
                    // Drops parameters, e.g. "text/html; charset=UTF-8" becomes "text/html".
                    val mimeType = contentType.value.split(";")[0].trim()
                    if (mimeType == "text/html") {
                        val input = entity.content
                        try {
                            parseHTML(url, input)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            throw IllegalStateException("Failed to read/store $url")
                        } finally {
                            input.close()
                        }
                    }
                }
            }
        } catch( e : Exception ) {
            System.err.println("Error processing $url\n    $e")
        }
    }

    /**
     * Cleans the HTML into a tree, then collects title, text and links in one walk before storing
     * the page and queueing new links. Text and links count as content only while inside an
     * element whose id is a content ID and outside any element with an ignored id or class.
     */
    private fun parseHTML(url: URL, input: InputStream) {
        val contentIDs = config.contentID
        val ignoredIDs = config.ignoredIDs
        val ignoredCssClass = config.ignoredCssClass

        val buffer = StringBuilder()
        val links = LinkedHashSet<URL>()
        val contentLinks = LinkedHashSet<URL>()
        var title = ""

        // With no content IDs the whole page counts as content. Example: with content ID main and
        // ignored class nav, in <div id=main><p>a</p><div class=nav>b</div></div> the text a is
        // kept and b is skipped.
        var inContentCount = if (contentIDs.isEmpty()) 1 else 0
        var inIgnoredCount = 0


        val rootNode = HtmlCleaner().clean(input)

        // The first lambda runs on leaving an element and undoes the counts the second raised on
        // entering it, so the counters track nesting depth.
        walk(rootNode,
                { _, htmlNode ->
                    if (htmlNode is TagNode) {
                        val id = htmlNode.getAttributeByName( "id" )
                        if (contentIDs.contains(id)) {
                            inContentCount--
                        }
                        if (ignoredIDs.contains(id)) {
                            inIgnoredCount--
                        }
                        if ( ignoredCssClass != null ) {
                            val attributeByName = htmlNode.getAttributeByName( "class" )
                            if ( attributeByName != null ) {
                                // Split on single spaces; the ignored class must equal one token
                                // exactly.
                                val cssClasses = attributeByName.split(" ")
                                if (cssClasses.contains(ignoredCssClass)) {
                                    inIgnoredCount--
                                }
                            }
                        }
                    }
                },
                { parentNode, htmlNode ->
                    if (htmlNode is TagNode) {
                        val id = htmlNode.getAttributeByName( "id" )
                        if (contentIDs.contains(id)) {
                            inContentCount++
                        }
                        if (ignoredIDs.contains(id)) {
                            inIgnoredCount++
                        }
                        if ( ignoredCssClass != null ) {
                            val attributeByName = htmlNode.getAttributeByName( "class" )
                            if ( attributeByName != null ) {
                                val cssClasses = attributeByName.split(" ")
                                if (cssClasses.contains(ignoredCssClass)) {
                                    inIgnoredCount++
                                }
                            }
                        }

                        val tagName = htmlNode.name

                        if ("a" == tagName) {
                            var href = tidyHTML(htmlNode.getAttributeByName("href"))

                            // Drops a fragment, e.g. "page.html#top" becomes "page.html"; a bare
                            // "#top" is kept here and skipped below.
                            val hash = href.indexOf('#')
                            if (hash > 0) {
                                href = href.substring(0, hash)
                            }

                            if (href.isNotBlank() && ! href.startsWith("#")) {
                                // A link whose scheme URL doesn't know, e.g. "tel:", is passed over.
                                val linkURL = try { URL(url, href) } catch (e: MalformedURLException) { null }
                                // Resolved against the page URL, so relative links work; every
                                // accepted link is crawled, but only those in the content region
                                // are stored with the page.
                                if (linkURL != null && config.urlFilter.accept(linkURL)) {

                                    links.add(linkURL)
                                    if (inContentCount > 0 && inIgnoredCount == 0) {
                                        contentLinks.add(linkURL)
                                    }
                                }
                            }

                        }
                    } else if (htmlNode is ContentNode) {
                        // Text directly inside title sets the title; a later title text replaces
                        // an earlier one.
                        if ("title" == parentNode.name) {
                            title = tidyHTML(htmlNode.content)
                        } else {
                            if (inContentCount > 0 && inIgnoredCount == 0) {
                                buffer.append(" ")
                                buffer.append(tidyHTML(htmlNode.content))
                            }
                        }
                    }
                })

        // Collapses whitespace runs, e.g. "a", a newline and spaces, then "b" becomes "a b".
        val content = buffer.toString().replace("\\s\\s+".toRegex(), " ")
        store(url, title, content, contentLinks)

        for (link in links) {
            // Already fetched pages are skipped, and pending being a set removes repeats.
            if (!processed.contains(link)) {
                pending.add(link)
            }
        }
        documentsAdded++
    }

    /**
     * Null becomes empty; otherwise the text is trimmed and HTML entities such as &amp; become
     * characters.
     */
    internal fun tidyHTML(html: String?): String = if (html == null) "" else StringEscapeUtils.unescapeHtml3(html.trim())

    /**
     * Replaces any earlier document carrying the same url term, so storing a page again does not
     * duplicate it.
     */
    private fun store(url: URL, title: String, content: String, links: Set<URL>) {
        val doc = Document()
        val urlString = url.toString()
        doc.add(TextField("title", title, Field.Store.YES))
        doc.add(TextField("content", content, Field.Store.YES))
        doc.add(StringField("url", urlString, Field.Store.YES))
        // lastUpdate is indexed for purge's range query but not stored; the stored field keeps the
        // same time readable in results.
        doc.add(LongPoint("lastUpdate", Date().time))
        doc.add(StoredField("lastUpdateStoreField", Date().time))
        for (link in links) {
            doc.add(StringField("link", link.toString(), Field.Store.YES))
        }

        // A page gets one category field for each category whose filter accepts its URL, so it may
        // have several or none.
        for (category in config.categories) {
            if (category.filter.accept(url)) {
                doc.add(StringField("category", category.id, Field.Store.YES))
            }
        }

        writer.updateDocument(Term("url", urlString), doc)
    }

    /**
     * Runs after a crawl to drop documents the crawl did not refresh.
     */
    private fun purge(time: Long) {

        try {
            // A reader opened from the writer sees this scan's updates even before commit.
            DirectoryReader.open(writer).use { reader ->
                val liveDocs = MultiBits.getLiveDocs(reader)
                for (i in 0 until reader.maxDoc()) {
                    // Null liveDocs means nothing is deleted, so every slot is checked; otherwise
                    // deleted slots are skipped.
                    if (liveDocs != null && !liveDocs.get(i)) continue
                    val urlStr = reader.document(i).get("url")
                    // Documents without a url can never be replaced by updateDocument, so they are
                    // removed here.
                    if (urlStr == null || urlStr.isBlank()) {
                        writer.tryDeleteDocument(reader, i)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Covers lastUpdate from 0 up to one before the scan start, so it matches each page
            // not stored again during this scan.
            val query = LongPoint.newRangeQuery("lastUpdate", 0, time - 1)
            writer.deleteDocuments(query)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Depth-first: visitor sees each element on entry and each text node in document order, and
     * endVisitor sees each element after its children. The root itself is passed to neither, and
     * nodes other than elements and text are not visited.
     */
    private fun walk(node: TagNode, endVisitor: (parent: TagNode, child: HtmlNode) -> Unit, visitor: (parent: TagNode, child: HtmlNode) -> Unit) {
        if ( node.parent != null ) {
            visitor(node.parent, node)
        }
        for (child in node.allChildren) {
            if (child is TagNode) {
                walk(child, endVisitor, visitor)
            } else if (child is ContentNode) {
                visitor(node, child)
            }
        }

        if ( node.parent != null ) {
            endVisitor(node.parent, node)
        }
    }
}
