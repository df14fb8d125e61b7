/*
 * A PageListener that ignores every change it is told about.
 */
package uk.co.ixrerix.brentwood

class DoNothingPageListener : PageListener {
    override fun pageChanged(url: String) {}
}
