package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * A syntax which begins with [prefix] and closes with [suffix].
 */
abstract class AbstractWikiSyntax(val prefix: String, val suffix: String) : WikiSyntax {

    override fun expectUnclosed() = false

    override fun isDeprecated() = false

    /**
     * A line syntax matches only at the start of the line. A prefix ending in a letter doesn't
     * match a longer name, so "{{image" doesn't match "{{imageIndex".
     */
    override fun matches(line: String, fromColumn: Int): Int {
        if (this is WikiLineSyntax) {
            return if (fromColumn == 0 && line.startsWith(prefix)) 0 else -1
        }
        var start = line.indexOf(prefix, fromColumn)
        while (start >= 0 && prefix.last().isLetter() && line.getOrNull(start + prefix.length)?.isLetterOrDigit() == true) {
            start = line.indexOf(prefix, start + 1)
        }
        return start
    }

    override fun matchesClose(lineStr: String, fromColumn: Int) = lineStr.indexOf(suffix, fromColumn)

    override fun close(node: Node, lineStr: String, fromColumn: Int, details: ParserDetails) = fromColumn + suffix.length
}

private val REGEX_PARAMETER = Regex("""\s*(\w+)\s*=\s*"([^"]*)"\s*([,)])""")

/**
 * Reads parameters written `(name="value", ...)` beginning at [fromColumn] of [lineStr]. Without a
 * "(" there, there are none. Returns the column after the ")" with the values by name. An unknown
 * name, or a value which doesn't match its Regex in [parameters], is a [ParameterException].
 */
fun parseParameters(parameters: Map<String, Regex>, lineStr: String, fromColumn: Int): Pair<Int, Map<String, String>> {
    val values = mutableMapOf<String, String>()
    if (lineStr.getOrNull(fromColumn) != '(') return Pair(fromColumn, values)

    var column = fromColumn + 1
    do {
        val match = REGEX_PARAMETER.find(lineStr, column)?.takeIf { it.range.first == column } ?: throw ParameterException("Expected name=\"value\" at column ${column + 1}")
        val (name, value, separator) = match.destructured
        val regex = parameters[name] ?: throw ParameterException("Unknown parameter : $name")
        if (!regex.matches(value)) throw ParameterException("Invalid value for parameter $name : $value")
        values[name] = value
        column = match.range.last + 1
    } while (separator == ",")

    return Pair(column, values)
}
