/*
 * Serves a software section: a home page listing configured projects by category, a readme page
 * for each project, and file-browsing routes over each project's files, API and download
 * directories. All routes are registered once by route, from the categories in the configuration.
 * The home page and project pages share the tools helper, which builds each project's row of
 * links. The files, API and download routes all hand off to fileOrDirectory, each with its own
 * FilesConfig.
 */
package uk.co.ixrerix.brentwood.software

import io.ktor.application.ApplicationCall
import io.ktor.request.uri
import io.ktor.routing.Route
import io.ktor.routing.get
import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.base
import kotlinx.html.div
import kotlinx.html.h2
import kotlinx.html.h3
import kotlinx.html.img
import kotlinx.html.style
import kotlinx.html.unsafe
import uk.co.ixrerix.brentwood.LayoutComponent
import uk.co.ixrerix.brentwood.files.Files
import uk.co.ixrerix.brentwood.files.FilesConfig
import uk.co.ixrerix.brentwood.files.fileOrDirectory
import uk.co.ixrerix.brentwood.layout.Layout
import uk.co.ixrerix.brentwood.layout.PageTemplate
import uk.co.ixrerix.brentwood.util.respondHtmlTemplate
import uk.co.ixrerix.brentwood.util.safePathParts
import uk.co.ixrerix.brentwood.util.staticResources

/**
 * Layout component mounted at webPath, "/software" by default, whose pages and routes are driven
 * entirely by the SoftwareConfiguration passed in.
 */
class Software(
    layout: Layout, webPath: String = "/software",
    private val config: SoftwareConfiguration
) :
    LayoutComponent(layout, webPath) {

    override fun route(route: Route) {

        route.get("/") {
            softwareHome(context)
        }

        // Static resources are looked up in the package of the Files class and served under
        // "/resources". The FilesConfig values below point pages at them through
        // "$webPath/resources".
        val packageName = Files::class.java.getPackageName()
        route.staticResources("/resources", packageName)

        // Projects from every category are merged into one set, so entries that are equal are
        // registered only once; otherwise the same route path would be added twice.
        val projects = mutableSetOf<SoftwareProject>()
        config.categories.forEach { category ->
            projects.addAll(category.projects)
        }

        projects.forEach { project ->

            route.get("/${project.id}") {
                project(context, project)
            }

            // Every project gets a files route, for example "/software/<id>/files/src/Main.kt"
            // with the default webPath. The path segments are checked by safePathParts before they
            // are resolved under the project's files directory.
            route.get("/${project.id}/files/{path...}") {

                val pathParts = context.safePathParts("path")
                val config = FilesConfig(
                    "$webPath/${project.id}/files", project.filesDirectory, project.label,
                    "$webPath/${project.id}", false, "$webPath/resources"
                )

                fileOrDirectory(context, layout, config, pathParts)
            }

            // The API and download routes below are only registered when the project enables them.
            // Otherwise those URLs are not routed by this component.
            if (project.hasAPI) {
                route.get("/${project.id}/api/{path...}") {
                    val pathParts = context.safePathParts("path")

                    val config = FilesConfig(
                        "$webPath/${project.id}/api", project.apiDirectory, project.label,
                        "$webPath/${project.id}", resourcesPath = "$webPath/resources"
                    )

                    fileOrDirectory(context, layout, config, pathParts)
                }
            }

            if (project.hasDownloads) {
                route.get("/${project.id}/download/{path...}") {
                    val pathParts = context.safePathParts("path")

                    val config = FilesConfig(
                        "$webPath/${project.id}/download", project.downloadDirectory, project.label,
                        "$webPath/${project.id}", resourcesPath = "$webPath/resources"
                    )

                    fileOrDirectory(context, layout, config, pathParts)
                }
            }
        }
    }

    /**
     * Builds the listing page. The navigation and content sections each apply the same deprecated
     * filter on their own, so a category is left out of both when no visible projects remain.
     */
    private suspend fun softwareHome(call: ApplicationCall) {
        // Deprecated projects are only listed when the "deprecated" parameter is present.
        val showDeprecated = call.parameters["deprecated"] != null

        // Not full width, unlike the project page.
        call.respondHtmlTemplate(layout.createTemplate(fullWidth = false, uri = call.request.uri)) {

            pageTitle { +"Software" }
            pageHeading { +"Software" }
            pageTools {
                // The tool links back to the other state: "?deprecated=1" shows all projects, and
                // the bare path hides the deprecated ones again.
                if (showDeprecated) {
                    with(layout) { textTool("$webPath/") { +"Hide Old Projects" } }
                } else {
                    with(layout) { textTool("$webPath/?deprecated=1") { +"Show All" } }
                }
            }

            navigation {
                config.categories.forEach { category ->
                    val projects = if (showDeprecated) category.projects else category.projects.filter { !it.deprecated }
                    if (projects.isNotEmpty()) {
                        h2 {
                            style = "font-size: 16px;"
                            +category.label
                        }

                        div(classes = "menu") {
                            projects.forEach { project ->
                                a(href = "$webPath/${project.id}") {
                                    +project.label
                                }
                            }
                        }
                    }

                }
            }

            content {
                config.categories.forEach { category ->
                    val projects = if (showDeprecated) category.projects else category.projects.filter { !it.deprecated }
                    if (projects.isNotEmpty()) {
                        h2 {
                            +category.label
                        }

                        projects.forEach { project ->
                            h3 {
                                a(href = "$webPath/${project.id}") {
                                    +project.label
                                }
                            }
                            div(classes = "editSection editSection2") {
                                tools(project)
                            }

                            // The thumbnail is only shown when the file exists on disk, and the
                            // image is requested through the project's files route.
                            if (project.thumbnailFile.exists()) {
                                div(classes = "floatLeft") {
                                    a(href = "$webPath/${project.id}") {
                                        img(src = "$webPath/${project.id}/files/thumbnail.png", alt = "thumbnail")
                                    }
                                }
                            }

                            div(classes = "markdown") {
                                // The summary's markdown output is inserted as raw HTML, without
                                // escaping.
                                unsafe {
                                    +project.summary(config.markdownFlavour)
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Renders one project's readme at full width under the project's title and tool links.
     */
    private suspend
    fun project(call: ApplicationCall, project: SoftwareProject) {

        call.respondHtmlTemplate(layout.createTemplate(fullWidth = true, uri = call.request.uri)) {

            extraHeader {
                // The base element makes relative links and images in the readme resolve against
                // the files route. For example, "docs/a.png" loads from
                // "/software/<id>/files/docs/a.png".
                base {
                    href = "$webPath/${project.id}/files/"
                }
            }

            pageTitle { +project.label }
            pageHeading { +project.label }

            pageTools(project)

            content {
                div(classes = "markdown") {
                    unsafe { +project.readme(config.markdownFlavour) }
                }
            }

        }
    }

    /**
     * Adds the project's tool links, used both on the home page and in the project page's tools
     * area. Only the files link is always present; the others depend on the project's settings.
     */
    private fun FlowContent.tools(project: SoftwareProject) {
        with(layout) {
            textTool("$webPath/${project.id}/files/") { +"files" }
            if (project.hosted != null) {
                textTool(project.hosted) {
                    // Any hosted URL that does not contain "github" is labelled "gitlab".
                    if (project.hosted.contains("github")) {
                        +"github"
                    } else {
                        +"gitlab"
                    }
                }
            }

            if (project.hasAPI) {
                // The API link opens the directory named by latestVersion, not the API root.
                textTool("$webPath/${project.id}/api/${project.latestVersion}") { +"api" }
            }
            if (project.hasDownloads) {
                textTool("$webPath/${project.id}/download/") { +"download" }
            }
        }
    }

    /**
     * Puts the project's tool links into the template's pageTools slot.
     */
    private fun PageTemplate.pageTools(project: SoftwareProject) {
        pageTools {
            tools(project)
        }
    }

}
