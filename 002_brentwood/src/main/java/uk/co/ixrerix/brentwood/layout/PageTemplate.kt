package uk.co.ixrerix.brentwood.layout

import io.ktor.html.Placeholder
import io.ktor.html.Template
import kotlinx.html.FlowContent
import kotlinx.html.HEAD
import kotlinx.html.HTML
import kotlinx.html.TITLE

/**
 * The most basic layout, for full HTML pages, with placeholders for the title, the
 * contents of the HEAD tag, an optional navigation panel, etc.
 */
abstract class PageTemplate : Template<HTML> {

    /**
     * Each template instance creates its own placeholders, so content filled in belongs to that
     * instance only. Subclasses decide in apply() where, and whether, each one appears.
     */
    val pageTitle: Placeholder<TITLE> = Placeholder()

    val extraHeader: Placeholder<HEAD> = Placeholder()

    val preContent: Placeholder<FlowContent> = Placeholder()

    val pageHeading : Placeholder<FlowContent> = Placeholder()

    val pageTools : Placeholder<FlowContent> = Placeholder()

    val content: Placeholder<FlowContent> = Placeholder()

    val postContent: Placeholder<FlowContent> = Placeholder()

    val navigation: Placeholder<FlowContent> = Placeholder()

}
