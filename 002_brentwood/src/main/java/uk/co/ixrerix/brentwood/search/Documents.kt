/*
 * Reads a Lucene document's stored fields, giving an empty string when one is missing. The JvmName
 * annotations stop the extension functions from clashing with the top-level functions of the same
 * name, which have the same JVM signature.
 */
package uk.co.ixrerix.brentwood.search

import java.util.Date
import org.apache.lucene.document.Document

fun url(document: Document): String = document.get("url") ?: ""

fun title(document: Document): String = document.get("title") ?: ""

fun content(document: Document): String = document.get("content") ?: ""

/**
 * When the spider last stored the page.
 */
fun lastUpdatedString(document: Document): String =
    document.getField("lastUpdateStoreField")?.numericValue()?.let { Date(it.toLong()).toString() } ?: ""

@JvmName("urlOf")
fun Document.url() = url(this)

@JvmName("titleOf")
fun Document.title() = title(this)

@JvmName("contentOf")
fun Document.content() = content(this)
