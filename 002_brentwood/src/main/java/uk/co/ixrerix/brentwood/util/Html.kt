package uk.co.ixrerix.brentwood.util

import io.ktor.application.ApplicationCall
import io.ktor.html.Template
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.withCharset
import io.ktor.response.respondText
import kotlinx.html.FlowContent
import kotlinx.html.HTML
import kotlinx.html.html
import kotlinx.html.script
import kotlinx.html.stream.appendHTML
import kotlinx.html.unsafe

private var prettyPrint = true

/**
 * When false, pages are sent without the indentation and new lines that make them readable.
 */
fun setPrettyPrint(value: Boolean) {
    prettyPrint = value
}

/**
 * Like Ktor's respondHtml, but honours [setPrettyPrint]. The page is built before anything is
 * sent, so an exception while building it still reaches the error pages.
 */
suspend fun ApplicationCall.respondHtml(status: HttpStatusCode = HttpStatusCode.OK, block: HTML.() -> Unit) {
    val text = buildString {
        append("<!DOCTYPE html>\n")
        appendHTML(prettyPrint).html(block = block)
    }
    respondText(text, ContentType.Text.Html.withCharset(Charsets.UTF_8), status)
}

suspend fun <T : Template<HTML>> ApplicationCall.respondHtmlTemplate(
    template: T,
    status: HttpStatusCode = HttpStatusCode.OK,
    body: T.() -> Unit
) {
    respondHtml(status) {
        template.body()
        with(template) { apply() }
    }
}

fun FlowContent.inlineScript(js: String) {
    script {
        unsafe { +js }
    }
}

@JvmName("inlineScriptIn")
fun inlineScript(parent: FlowContent, js: String) = parent.inlineScript(js)

fun FlowContent.script(src: String) {
    script(type = "text/javascript", src = src) {}
}

/**
 * Trims each line and drops the blank ones. Lines are kept apart, so line comments still end.
 */
fun shrinkJavascript(js: String): String = js.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")

/**
 * A double-quoted JavaScript string literal of [s], which is also safe inside a script element.
 */
fun javascriptString(s: String): String {
    val escaped = s.replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("'", "\\'")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("</", "<\\/")
    return "\"$escaped\""
}
