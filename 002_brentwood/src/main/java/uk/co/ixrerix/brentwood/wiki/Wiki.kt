package uk.co.ixrerix.brentwood.wiki

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.features.NotFoundException
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.http.content.MultiPartData
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.content.streamProvider
import io.ktor.request.receive
import io.ktor.request.uri
import io.ktor.response.respondFile
import io.ktor.response.respondRedirect
import io.ktor.response.respondText
import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.route

import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.h2
import kotlinx.html.li
import kotlinx.html.ul

import uk.co.ixrerix.brentwood.DoNothingPageListener
import uk.co.ixrerix.brentwood.LayoutComponent
import uk.co.ixrerix.brentwood.PageListener
import uk.co.ixrerix.brentwood.layout.Layout
import uk.co.ixrerix.brentwood.search.Search
import uk.co.ixrerix.brentwood.util.JobQueue
import uk.co.ixrerix.brentwood.util.optionalAuthenticate
import uk.co.ixrerix.brentwood.util.requiredStringParameter
import uk.co.ixrerix.brentwood.util.respondHtmlTemplate
import uk.co.ixrerix.brentwood.util.staticResources
import uk.co.ixrerix.brentwood.wiki.tree.AutoParagraphBlock
import uk.co.ixrerix.brentwood.wiki.tree.HeadingNode
import uk.co.ixrerix.brentwood.wiki.tree.HorizontalRuleNode
import uk.co.ixrerix.brentwood.wiki.tree.NewParagraphNode
import uk.co.ixrerix.brentwood.wiki.tree.Node
import uk.co.ixrerix.brentwood.wiki.tree.ParentNode
import uk.co.ixrerix.brentwood.wiki.tree.PlainText
import kotlin.math.max
import kotlin.math.min

/**
 * @param authenticate A list of user's name or roles, or null for anybody can edit the wiki.
 */
class Wiki(
        layout: Layout,
        webPath: String = "/wiki",
        val wikiEngine: WikiEngine,
        private val pageListener: PageListener = DoNothingPageListener(),
        val search: Search?,
        private val authenticate: List<String>? = null)

    : LayoutComponent(layout, webPath) {

    /**
     * The title of the wiki-page which provides extra navigation.
     * By default, the name is "navigation", but you can set this attribute to change this.
     */
    var navigationPageTitle = "navigation"

    /**
     * Construction fails unless the engine's URL factory is a DefaultURLFactory. Its extra rename
     * and pageNameFromURL methods are used below.
     */
    val urlFactory = wikiEngine.urlFactory as DefaultURLFactory

    override fun route(route: Route) {
        val packageName = this.javaClass.packageName

        route.staticResources("/resources", packageName)

        route.get("/view/{namespace}/{title...}") { view(call, parsePageName(call)) }
        // A missing or non-numeric "slide" parameter shows the first slide.
        route.get("/slides/{namespace}/{title...}") { val slide = call.parameters["slide"]?.toIntOrNull() ?: 1; slide(call, parsePageName(call), slide) }

        route.get("/info/{namespace}/{title...}") { info(call, parsePageName(call)) }
        route.get("/raw/{namespace}/{title...}") { raw(call, parsePageName(call)) }
        route.get("/media/{namespace}/{title...}") { media(call, parsePageName(call)) }

        // Only editing, deleting and renaming are guarded; a null list lets anybody use them.
        route.optionalAuthenticate(authenticate) {
            route("/edit/{namespace}/{title...}", EditRoutesBlock(this@Wiki))
            route("/delete/{namespace}/{title...}", DeleteRoutes(this@Wiki))
            route("/rename/{namespace}/{title...}", RenameRoutes(this@Wiki))
        }
    }

    /**
     * Extract a [PageName] from the [ApplicationCall]. Note, this is specific to the paths defined in the [route] method.
     */
    fun parsePageName(call: ApplicationCall): PageName {
        val nameSpaceOrTitle = call.requiredStringParameter("namespace")
        val title = call.parameters["title"]
        val versionString = call.parameters["version"]
        // A version that isn't a number is treated as absent, the same as no version at all.
        val version = if (versionString == null) null else versionString.toIntOrNull()

        // With no title segments, the single segment is the title within the default namespace.
        return if (title == null) {
            parsePageName(wikiEngine.defaultNamespace, nameSpaceOrTitle, version)
        } else {
            parsePageName(wikiEngine.safeNamespace(nameSpaceOrTitle), title, version)
        }
    }

    /**
     * A title ending in "}" carries a relation after the last "{". For example, "Foo{bar}" gives
     * title "Foo" and relation "bar"; "Foo}", with no "{", is a plain title. The version is passed
     * on only for titles without a relation.
     */
    private fun parsePageName(namespace: Namespace, titleAndRelation: String, version: Int?): PageName {
        if (titleAndRelation.endsWith('}') && titleAndRelation.contains('{')) {
            val start = titleAndRelation.lastIndexOf('{')
            return PageName(namespace, titleAndRelation.substring(0, start), titleAndRelation.substring(start + 1, titleAndRelation.length - 1), version)
        } else {
            return PageName(namespace, titleAndRelation, version = version)
        }
    }

    /**
     * Parse the [source], and return a [ParserDetails] and optionally a [WikiException]
     * (if there was an error - usually a syntax error)
     */
    fun parseWithError(pageName: PageName, source: String): Pair<ParserDetails, WikiException?> {
        val details: ParserDetails
        try {
            details = wikiEngine.parser.parse(pageName, source)
        } catch (e: WikiException) {
            return Pair(e.details, e)
        }

        return Pair(details, null)
    }

    /**
     * Responds with an HTML web page of the content of the WikiPage.
     * If the page doesn't exist, the response has a "Not Found" status.
     */
    private suspend fun view(call: ApplicationCall, pageName: PageName) {
        val exists = pageName.exists()
        val status = if (exists) HttpStatusCode.OK else HttpStatusCode.NotFound
        // A missing page is parsed from an empty source, so the layout still renders with a Not
        // Found status.
        val source = if (exists) pageName.load() else ""
        val (details, error) = parseWithError(pageName, source)

        val node = details.rootNode
        val fullWidth = details.customData["fullWidth"] == true

        call.respondHtmlTemplate(
                layout.createTemplate(fullWidth, call.request.uri),
                status,
                WikiViewTemplateBlock(fullWidth, pageName, this, exists, node, error))
    }

    /**
     * Splits only the top-level children into slides. A horizontal rule ends a slide and is
     * dropped. A level 1 heading ends a slide and becomes the first child of the next one. Empty
     * slides are never added, so an empty page gives an empty list.
     */
    private fun split(parent: ParentNode): List<ParentNode> {
        val result = mutableListOf<ParentNode>()

        fun addSlide(currentParent: AutoParagraphBlock): AutoParagraphBlock {
            if (currentParent.children.isNotEmpty()) {
                result.add(currentParent)
            }
            return AutoParagraphBlock(0, 0)
        }

        fun add(currentParent: AutoParagraphBlock, node: Node): AutoParagraphBlock {
            val text = node as? PlainText
            if (currentParent.children.isEmpty()) {
                // Blank text and paragraph breaks are skipped only while the slide is still empty,
                // so a rule followed by blank lines doesn't open the slide with empty space.
                if (node is NewParagraphNode || (text != null && text.text.isBlank())) {
                    // Skip blank content at the start of a slide
                    return currentParent
                }
            }
            currentParent.children.add(node)
            return currentParent
        }

        var currentParent = AutoParagraphBlock(0, 0)
        for (node in parent.children) {
            when {
                node is HorizontalRuleNode -> {
                    currentParent = addSlide(currentParent)
                }
                node is HeadingNode && node.level == 1 -> {
                    currentParent = addSlide(currentParent)
                    currentParent.children.add(node)
                }
                else -> currentParent = add(currentParent, node)
            }
        }
        // The returned block is discarded; this call only flushes the last slide.
        addSlide(currentParent)
        return result
    }

    /**
     * Responds with an HTML web page breaking the WikiPage into slides.
     * A new slide begins at each horizontal rule and at each level 1 heading.
     * If the page doesn't exist, the response has a "Not Found" status.
     */
    private suspend fun slide(call: ApplicationCall, pageName: PageName, pageNumber: Int) {
        val exists = pageName.exists()
        val status = if (exists) HttpStatusCode.OK else HttpStatusCode.NotFound
        val source = if (exists) pageName.load() else ""
        val (details, error) = parseWithError(pageName, source)

        val fullWidth = true

        val rootNode = details.rootNode as ParentNode
        val slides = split(rootNode)

        // Clamps the 1-based slide number to the slides that exist. With 3 slides, 0 or less gives
        // index 0 and 7 gives index 2. With no slides this is -1, and the whole root node is shown
        // instead.
        val slideIndex = min(max(0, pageNumber - 1), slides.size - 1)
        val slide = if (slides.isEmpty()) rootNode else slides[slideIndex]

        call.respondHtmlTemplate(
                layout.createTemplate(fullWidth, call.request.uri),
                status,
                WikiSlideTemplate(slide, slideIndex, this, pageName, slides, exists, pageNumber, error))
    }

    private suspend fun info(call: ApplicationCall, pageName: PageName) {
        call.respondHtmlTemplate(
                layout.createTemplate(true, call.request.uri),
                body = InfoTemplateBlock(pageName, this))
    }

    private suspend fun raw(call: ApplicationCall, pageName: PageName) {
        val source = pageName.load()

        // The content type follows the page's extension so CSS and JavaScript pages can be served
        // directly; anything else is plain text.
        val contentType = when (pageName.extension()) {
            "css" -> ContentType.Text.CSS
            "js" -> ContentType.Text.JavaScript
            else -> ContentType.Text.Plain
        }

        call.respondText(source, contentType)
    }

    /**
     * Shows the edit form, and handles its submission (via a POST request).
     * "Cancel" redirects to the view page. "Save" saves the source (if it has no syntax errors),
     * and redirects to the view page. Otherwise the edit form is shown again, and changes to the source are preserved.
     *
     * If "line" and "column" URL parameters are set (e.g. `?line=1&column=3`), then
     * the cursor will be put in the source text area at the correct place.
     */
    suspend fun edit(call: ApplicationCall, pageName: PageName, isPost: Boolean) {

        var source = if (pageName.exists()) pageName.load() else ""
        var preview = false
        var cancel = false
        var save = false

        var line = call.parameters["line"]?.toIntOrNull()
        var column = call.parameters["column"]?.toIntOrNull()

        if (isPost) {
            val multipart = call.receive<MultiPartData>()
            multipart.forEachPart { part ->
                if (part is PartData.FormItem) {
                    // Form values override the line and column from the query string. Any other
                    // field is ignored.
                    when (part.name) {
                        "source" -> source = part.value
                        "preview" -> preview = true
                        "cancel" -> cancel = true
                        "save" -> save = true
                        "line" -> line = part.value.toIntOrNull()
                        "column" -> column = part.value.toIntOrNull()
                    }
                } else if (part is PartData.FileItem && save && !part.originalFileName.isNullOrEmpty()) {
                    // The media of a media page, stored only when "save" came before it. A file
                    // input left empty sends a part with no file name, which keeps the media.
                    part.streamProvider().use { input ->
                        pageName.namespace.storage.saveMedia(pageName, input)
                    }
                }
                // Every part is disposed.
                part.dispose()
            }
        }

        // Cancel is checked first, so it wins even when "save" was also sent.
        if (!cancel) {
            val (details, error) = parseWithError(pageName, source)
            val node = details.rootNode

            // Source with a syntax error is never saved. The form is shown again with the
            // submitted text and the error.
            if (save && error == null) {
                pageName.namespace.storage.save(pageName, source)
                val url = wikiEngine.urlFactory.view(pageName)
                // The redirect is sent before the listener job is queued, so indexing doesn't
                // delay the response.
                call.respondRedirect(url, permanent = false)
                updateSearch(pageName)
                return
            }

            // Put the cursor at the line/column if needed.
            var errorMessage: String? = ""
            var cursorOffset = -1
            // Cursor priority: the parse error position, then explicit line and column, then the
            // first deprecated node.
            if (error != null) {
                // There was an error, so put the cursor here.
                errorMessage = error.message
                cursorOffset = calcOffset(source, error.line, error.column)
            } else {
                if (line != null && column != null) {
                    cursorOffset = calcOffset(source, line!!, column!!)

                } else {
                    var deprecatedNode = details.deprecatedNode
                    if (deprecatedNode != null) {
                        // Adds 1 to line and column for display, while calcOffset receives the
                        // stored values.
                        errorMessage = "Deprecated syntax @ ${deprecatedNode.line + 1},${deprecatedNode.column + 1} : ${deprecatedNode.javaClass.simpleName}"
                        cursorOffset = calcOffset(source, deprecatedNode.line, deprecatedNode.column)
                    }

                }
            }


            val template = layout.createFullScreenTemplate()

            call.respondHtmlTemplate(
                    template,
                    body = editContent(pageName, this, line, column, cursorOffset, source, errorMessage, preview, node))
        } else {
            val url = wikiEngine.urlFactory.view(pageName)
            call.respondRedirect(url, permanent = false)
        }
    }

    suspend fun deleteForm(call: ApplicationCall, pageName: PageName) {
        val uri = call.request.uri
        if (!pageName.exists()) {
            throw NotFoundException()
        }
        val source = pageName.load()
        val details = parseWithError(pageName, source).first
        val node = details.rootNode
        call.respondHtmlTemplate(
                layout.createTemplate(true, uri),
                body = WikiDeleteFormTemplate(pageName, node, this)
        )
    }

    suspend fun delete(call: ApplicationCall, pageName: PageName) {
        val formParameters = call.receive<Parameters>()

        // The absence of a "cancel" field is taken as confirmation.
        if (formParameters["cancel"] == null) {
            if (!pageName.exists()) {
                throw NotFoundException()
            }
            pageName.namespace.storage.delete(pageName)
            call.respondHtmlTemplate(
                    layout.createTemplate(true, call.request.uri),
                    body = WikiDeleteTemplate)
        } else {
            val url = wikiEngine.urlFactory.view(pageName)
            call.respondRedirect(url, permanent = false)
        }

    }

    suspend fun renameForm(call: ApplicationCall, pageName: PageName) {
        call.respondHtmlTemplate(
                layout.createTemplate(true, call.request.uri),
                body = RenameFormBlock(pageName, this)
        )
    }

    suspend fun rename(call: ApplicationCall, pageName: PageName) {
        val formParameters = call.receive<Parameters>()

        if (formParameters["cancel"] == null) {
            val newTitle = formParameters["newName"]
            // Without a new name, the user is sent back to the rename form.
            if (newTitle == null) {
                val url = urlFactory.rename(pageName)
                call.respondRedirect(url, permanent = false)
            } else {
                // The renamed page stays in the same namespace, and only the new name is passed to
                // the listener.
                val newPageName = PageName(pageName.namespace, newTitle)
                pageName.namespace.storage.rename(pageName, newTitle)
                val url = urlFactory.view(newPageName)
                call.respondRedirect(url, permanent = false)
                updateSearch(newPageName)
            }
        } else {
            val url = urlFactory.view(pageName)
            call.respondRedirect(url, permanent = false)
        }
    }

    /**
     * Responds with the media file, or throws [NotFoundException] if it doesn't exist.
     */
    private suspend fun media(call: ApplicationCall, pageName: PageName) {
        // Returns 404 through NotFoundException when the page has no media file.
        if (pageName.mediaExists()) {
            val file = pageName.mediaFile()
            call.respondFile(file)
        } else {
            throw NotFoundException("$pageName")
        }
    }

    fun backLinks(parent: FlowContent, pageName: PageName) {
        val fullURL = urlFactory.view(pageName, true)
        // Looks up the absolute form of the view URL; with no search component there are no back
        // links.
        val backLinks = search?.backLinks(fullURL) ?: emptyList()
        // Drops URLs that don't map to a page of this wiki, and drops hidden pages.
        val names = backLinks.mapNotNull { urlFactory.pageNameFromURL(it, wikiEngine) }.filter { !it.isHidden() }

        if (names.isNotEmpty()) {
            with(parent) {
                h2 { +"Referenced by :" }

                ul("infoList") {
                    for (backName in names) {
                        li {
                            a(href = urlFactory.view(backName)) {
                                // Asks crawlers not to follow these generated links.
                                rel = "nofollow"
                                +backName.title
                            }
                        }
                        +" "
                    }
                }
            }
        }
    }

    /**
     * Adds a job to the [JobQueue] so that the [pageListener] is notified of the change.
     */
    private fun updateSearch(pageName: PageName) {
        // Runs later on the job queue rather than on the request.
        JobQueue.add {
            pageListener.pageChanged(urlFactory.view(pageName))
        }
    }


    /**
     * Walks to the line-th newline (at index i) and returns i + column - line + 1. For
     * "ab\ncd\nef" with line 2 and column 1, the second newline is at 5, giving 5 + 1 - 2 + 1 = 5.
     * Line 0 gives column. If the source has fewer than line newlines, the result is source.length.
     */
    private fun calcOffset(source: String, line: Int, column: Int): Int {
        if (line == 0) {
            return column
        }
        var lines = line
        for (i in 0 until source.length) {
            if (source[i] == '\n') {
                if (--lines == 0) {
                    return i + column - line + 1
                }
            }
        }
        return source.length
    }

}
