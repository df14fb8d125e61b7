/*
 * Holds a labelled group of projects, stored sorted by project label.
 */
package uk.co.ixrerix.brentwood.software

class SoftwareCategory(
    val label: String,
    projects: List<SoftwareProject>
) {
    val projects = projects.sortedBy { it.label }
}
