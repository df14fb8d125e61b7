package uk.co.ixrerix.brentwood.util

/**
 * A page name as written in a macro's parameter, e.g. "garden/Schedule 2023".
 */
val REGEX_PAGE_NAME = Regex("[^\"<>\\\\]+")

/**
 * Runs the command and returns what it wrote to its standard output.
 */
fun commandToString(vararg command: String): String {
    val process = ProcessBuilder(*command).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    val output = process.inputStream.bufferedReader().use { it.readText() }
    process.waitFor()
    return output
}
