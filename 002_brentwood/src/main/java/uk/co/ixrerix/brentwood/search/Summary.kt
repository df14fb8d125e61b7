package uk.co.ixrerix.brentwood.search

import kotlinx.html.FlowContent
import kotlinx.html.b
import kotlinx.html.div

/**
 * A short part of [content] around the words that match [queryTerms] (analyzed words), which are
 * shown in bold. With no match, only the start of the content is shown.
 */
fun buildSummary(parent: FlowContent, content: String, config: SearchConfiguration, queryTerms: List<String>) {
    val sections = mutableListOf<SummarySection>()
    var words = mutableListOf<String>()
    var matched = false
    for (word in content.split(Regex("\\s+")).filter { it.isNotEmpty() }) {
        val isMatch = queryTerms.contains(config.analyzeWord(word))
        if (isMatch != matched && words.isNotEmpty()) {
            sections.add(if (matched) MatchedSummarySection(words) else UnmatchedSummarySection(words))
            words = mutableListOf()
        }
        matched = isMatch
        words.add(word)
    }
    if (words.isNotEmpty()) {
        sections.add(if (matched) MatchedSummarySection(words) else UnmatchedSummarySection(words))
    }

    parent.div("summary") {
        sections.forEachIndexed { i, section ->
            val text = section.compress(config, i == 0, i == sections.size - 1)
            if (section.isMatched) {
                b { +text }
            } else {
                +text
            }
        }
    }
}
