package uk.co.ixrerix.brentwood.home

import io.ktor.html.insert
import kotlinx.html.HTML
import kotlinx.html.FormMethod
import kotlinx.html.InputType
import kotlinx.html.a
import kotlinx.html.accessKey
import kotlinx.html.body
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.h1
import kotlinx.html.head
import kotlinx.html.id
import kotlinx.html.input
import kotlinx.html.link
import kotlinx.html.meta
import kotlinx.html.title
import uk.co.ixrerix.brentwood.layout.PageTemplate
import uk.co.ixrerix.brentwood.util.escapeURLParam
import uk.co.ixrerix.brentwood.util.script

/**
 * uri is the address of the page being rendered. It feeds the tabs, the info link and ntcURI.
 */
class IxreRixTemplate(val layout: IxreRixLayout, val fullWidth: Boolean, val isPrivate: Boolean, val isMusicOnly: Boolean, val uri: String) : PageTemplate() {

    // The address of the same page on the public site. A uri starting with "/" is a path, whatever
    // colons its path or query hold.
    private fun ntcURI(): String {
        var colon = uri.indexOf(':')
        if (colon < 0 || uri.startsWith("/")) return "http://homepage.example" + uri
        // Skip the "//" which follows the scheme, so that the host is replaced too.
        val slash = uri.indexOf('/', colon + 3)
        if (slash < 0) return uri
        return "http://homepage.example" + uri.substring(slash)
    }

    override fun HTML.apply() {

        head {
            title {
                insert(pageTitle)
            }
            meta(name = "viewport", content = "width=device-width, initial-scale=1")
            link(href = "/style/style.css", rel = "stylesheet", type = "text/css")
            link(href = "/style/icon.png", rel = "icon")

            insert(extraHeader)
        }
        // The body class is the only place the public or private choice shows outside the header
        // links.
        val classes = if (isPrivate) {
            "private"
        } else {
            "public"
        }
        body(classes = classes) {
            script("/resources/ntc.js")

            // An href of "#" keeps the browser on the current page when the link is clicked.
            a(href = "#") { // normal Full Width View
                id = "normalView"
                title = "Exit Plain View (Alt+F11)"
                +"Exit Full View"
            }

            div {
                id = "whole"
                div {
                    id = "header"

                    if (isPrivate && !isMusicOnly) {

                        div(classes = "serverName") {
                            a(href = ntcURI()) { +"ntc" }
                            +" "
                            // The uri is escaped as a parameter value, so its own "?", "&" and "="
                            // stay inside url instead of splitting the info request's query.
                            a(href = "/search/info?url=${escapeURLParam(uri)}") { +"(i)" }
                        }
                    }

                    a(href = "#") { // full width View
                        id = "plainView"
                        title = "Remove Clutter (Alt+F11)"
                        +"Full View"
                    }
                    if (!isMusicOnly) {

                        form(action = "/search", method = FormMethod.get) {
                            id = "search"
                            // Submitting sends GET /search?q=<text>.
                            input(type = InputType.text, name = "q") {
                                id = "searchText"
                                size = "15"
                                placeholder = "search"
                                title = "Search (shortcut S)"
                            }
                            input(type = InputType.submit) {
                                id = "searchSubmit"
                                value = "\u00bb" // "&raquo;"
                                accessKey = "s"
                            }
                        }
                    }

                    // with(layout) puts the layout's tabs extension in scope, and the tabs are
                    // written inside the header div.
                    with(layout) { tabs(uri) }
                    div {
                        id = "belowTabs"
                    }
                }

                div {
                    id = "main"

                    div {
                        id = "preContent"
                        insert(preContent)
                    } // preContent

                    // Both branches build the same content div. Only the wrapper id differs, and
                    // the navigation placeholder is rendered only in the columns branch, so
                    // full-width pages never show it.
                    if (fullWidth) {

                        div {
                            id = "full"

                            div {
                                id = "content"
                                div(classes = "noSearch tools") { insert(pageTools) }
                                h1 { insert(pageHeading) }
                                insert(content)
                            }
                        }
                    } else {

                        div {
                            id = "columns"

                            div {
                                id = "content"
                                div(classes = "noSearch tools") { insert(pageTools) }
                                h1 { insert(pageHeading) }
                                insert(content)
                            }

                            div {
                                id = "navigation"
                                insert(navigation)
                            }
                        }
                    }

                    div {
                        id = "belowColumns"
                        insert(postContent)
                    } // belowColumns

                } // main

                // The footer is written on every page, whatever the flags.
                div {
                    id = "footer"
                    +"© "
                    a(href = "http://homepage.example") { +"homepage.example" }
                }

            } // whole
        }
    }


}
