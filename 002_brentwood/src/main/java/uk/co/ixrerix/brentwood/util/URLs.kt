package uk.co.ixrerix.brentwood.util

import io.ktor.http.RequestConnectionPoint
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * The parts joined with "/", starting with "/", e.g. ["a", "b"] gives "/a/b".
 */
fun joinPath(parts: List<String>): String = "/" + parts.joinToString("/")

fun escapeURLParam(s: String): String = URLEncoder.encode(s, "UTF-8")

@JvmName("escapeURLParamOf")
fun String.escapeURLParam(): String = escapeURLParam(this)

fun unescapeURLParam(s: String): String = URLDecoder.decode(s, "UTF-8")

/**
 * Each part escaped on its own, joined with "/", e.g. ["a b", "c"] gives "a%20b/c".
 */
fun escapeURLPathParams(parts: List<String>): String =
    parts.joinToString("/") { escapeURLParam(it).replace("+", "%20") }

/**
 * Adds "name=value" to the query of [href].
 */
fun addParameter(href: String, parameter: String): String =
    if (href.contains('?')) "$href&$parameter" else "$href?$parameter"

/**
 * The root of the site the request came to, e.g. http://localhost:8080/ (the scheme's own port
 * is left out, as in the links the spider follows).
 */
fun url(origin: RequestConnectionPoint): URL {
    val defaultPort = if (origin.scheme == "https") 443 else 80
    return URL(origin.scheme, origin.host, if (origin.port == defaultPort) -1 else origin.port, "/")
}
