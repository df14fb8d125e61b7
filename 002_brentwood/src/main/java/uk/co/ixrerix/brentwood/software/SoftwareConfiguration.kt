/*
 * Holds the project categories and a replaceable GitHub-flavoured Markdown flavour, new by
 * default.
 */
package uk.co.ixrerix.brentwood.software

import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor

class SoftwareConfiguration(
    val categories: List<SoftwareCategory>
) {

    var markdownFlavour: GFMFlavourDescriptor = GFMFlavourDescriptor()

}
