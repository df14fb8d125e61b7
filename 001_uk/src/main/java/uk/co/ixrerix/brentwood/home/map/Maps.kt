/*
 * Serves a map web page whose scripts, stylesheets and menu depend on a numeric map type read from
 * the query string. The route function registers a static resource route and a GET handler that
 * builds the page with the kotlinx.html builder. The handler picks MapBox or Google Maps, loads
 * that provider's script and stylesheets, and writes an onLoad call that starts the chosen map and
 * can run an initial search. The menu offers links that switch to the other map types by calling
 * functions in the page's scripts with the web path and a type number.
 */
package uk.co.ixrerix.brentwood.home.map

import io.ktor.application.call
import io.ktor.routing.Route
import io.ktor.routing.get
import kotlinx.html.*
import uk.co.ixrerix.brentwood.Component
import uk.co.ixrerix.brentwood.util.javascriptString
import uk.co.ixrerix.brentwood.util.respondHtml
import uk.co.ixrerix.brentwood.util.staticResources

/**
 * Map type numbers as they appear in the "type" query parameter and in the URLs built by the menu
 * links; MapBox types are the ones numbered 4 and above.
 */
private const val MAP_TYPE_GOOGLE = 1
private const val MAP_TYPE_GOOGLE_SAT_ONLY = 2
private const val MAP_TYPE_GOOGLE_SAT = 3
private const val MAP_TYPE_MAPBOX = 4
private const val MAP_TYPE_MAPBOX_SAT = 5

/**
 * The Google key is placed into a script URL and the MapBox key into the onLoad script, so both
 * reach the browser.
 */
class Maps(
        webPath: String = "/map",
        private val googleKey: String,
        private val mapBoxKey: String
) : Component(webPath) {

    override fun route(route: Route) {
        // Serves the map.css and map.js files that the page links under the web path's resources
        // folder, with this class's package name passed as the location.
        route.staticResources("/resources", javaClass.packageName)

        route.get("/") {
            // A missing or non-numeric type falls back to Google, so "?type=abc" gives 1, while
            // any number is kept as is, so 0 still means Google and 9 means MapBox.
            val mapType = call.parameters["type"]?.toIntOrNull() ?: MAP_TYPE_GOOGLE
            // Map types 4 and above use MapBox, the others use Google Maps.
            val load = if (mapType >= MAP_TYPE_MAPBOX) {
                "mapBox_load(" + javascriptString(mapBoxKey) + ");"
            } else {
                "googleMap_load();"
            }

            val searchText = call.parameters["s"] ?: ""
            // A blank or missing "s" adds no search call; otherwise the text is passed through
            // javascriptString before it goes into the inline script.
            val search = if (searchText.isBlank()) "" else {
                "map.search( " + javascriptString(searchText) + " );"
            }

            call.respondHtml {
                head {
                    title {
                        +"Map"
                    }
                    link(href = "/style/mapicon.png", rel = "icon")
                    link(href = "$webPath/resources/map.css", rel = "stylesheet")
                    // The same type test as the loader choice, so the script that is loaded always
                    // matches the load function that onLoad calls.
                    if (mapType >= MAP_TYPE_MAPBOX) {
                        script(type = "text/javascript", src = "https://api.mapbox.com/mapbox-gl-js/v2.3.1/mapbox-gl.js") {
                        }
                        link(href = "https://api.mapbox.com/mapbox-gl-js/v2.3.1/mapbox-gl.css", rel = "stylesheet")
                    } else {
                        // The Google key is inserted into the URL unchanged.
                        script(type = "text/javascript", src = "https://maps.googleapis.com/maps/api/js?key=$googleKey&sensor=false") {
                        }
                    }
                    script(type = "text/javascript", src = "$webPath/resources/map.js") {
                    }
                }
                body {
                    // The map is created first and only then searched, so "?type=4&s=x" runs the
                    // MapBox loader with its key and then the search.
                    onLoad = "$load $search"
                    form(action = webPath) {
                        id = "searchForm"
                        // The search runs in the page and returning false stops the form from
                        // being sent, so the page is not reloaded.
                        onSubmit = "map.search(this.address.value); return false;"
                        div {
                            id = "tools"
                            input(type = InputType.text, classes = "searchBox") {
                                // Named "s" to match the parameter the handler reads, so a
                                // submitted form URL reopens the map with the same search.
                                name = "s"
                                id = "address"
                                size = "30"
                                placeholder = "search"
                            }
                            input(type = InputType.submit, classes = "searchButton") {
                                value = "»"
                            }
                            input(type = InputType.button, classes = "advancedSearch") {
                                value = "…"
                                onClick = "return map.advancedSearch();"
                            }
                            a(href = "#") {
                                id = "hamburger"
                                onClick = "hamburger(); return false;"
                                +"☰"
                            }
                        }
                    }
                    // The menu links to switch map type each leave out the type currently shown,
                    // so type 4 offers Satellite and Google View, and type 1 offers both MapBox
                    // views.
                    div(classes = "popup") {
                        id = "menu"
                        ul {
                            li {
                                a(href = "#") {
                                    onClick = "copyLink(" + javascriptString(webPath) + "); return false;"
                                    +"Copy Web Address"
                                }
                            }
                            li {
                                a(href = "#") {
                                    id = "googleMapLink"
                                    onMouseOver = "createGoogleMapLink();"
                                    onClick = "googleMapLink(); return false;"
                                    +"Google Maps"
                                }
                            }
                            li {
                                a(href = "#") {
                                    id = "openStreetMapLink"
                                    onMouseOver = "createOpenStreetMapLink();"
                                    onClick = "openStreetMapLink(); return false;"
                                    +"Open Street Map"
                                }
                            }
                            if (mapType != MAP_TYPE_MAPBOX) {
                                li {
                                    a(href = "#") {
                                        // The link target is set on mouse-over so it holds the
                                        // address for type 4 before it is clicked.
                                        onMouseOver = "this.href = getMapUrl( ${javascriptString(webPath)}, $MAP_TYPE_MAPBOX )"
                                        onClick = "followLink( ${javascriptString(webPath)}, $MAP_TYPE_MAPBOX )"
                                        +"MapBox Street View"
                                    }
                                }
                            }
                            if (mapType != MAP_TYPE_MAPBOX_SAT) {
                                li {
                                    a(href = "#") {
                                        onMouseOver = "this.href = getMapUrl( ${javascriptString(webPath)}, $MAP_TYPE_MAPBOX_SAT )"
                                        onClick = "followLink( ${javascriptString(webPath)}, $MAP_TYPE_MAPBOX_SAT )"
                                        +"MapBox Satellite View"
                                    }
                                }
                            }
                            // Only the MapBox types offer a way back to Google; types 2 and 3 show
                            // the two MapBox links but no Google View link.
                            if (mapType >= MAP_TYPE_MAPBOX) {
                                li {
                                    a(href = "#") {
                                        id = "googleView"
                                        onMouseOver = "this.href = getMapUrl( ${javascriptString(webPath)}, $MAP_TYPE_GOOGLE )"
                                        onClick = "followLink( ${javascriptString(webPath)}, $MAP_TYPE_GOOGLE )"
                                        +"Google View"
                                    }
                                }
                            }
                        }
                        hr()
                        h3 {
                            +"Markers"
                            a(href = "#", classes = "right") {
                                onClick = "addMarker(); return false;"
                                +"+"
                            }
                        }
                        // Left empty when the page is built; the list gets its items only from the
                        // page's scripts.
                        ul {
                            id = "markers"
                        }
                    }
                    div {
                        id = "mapDiv"
                    }
                    // Popup for search results, whose content div is also left empty when the page
                    // is built.
                    div(classes = "popup") {
                        id = "search"
                        div(classes = "background") {
                        }
                        div {
                            id = "searchHeading"
                            a(href = "#", classes = "right") {
                                // Closes the results by calling showSearchResults with null.
                                onClick = "showSearchResults(null); return false;"
                                +"X"
                            }
                        }
                        div {
                            id = "searchContent"
                        }
                    }
                }
            }
        }
    }
}
