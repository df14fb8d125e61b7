package uk.co.ixrerix.brentwood

import uk.co.ixrerix.brentwood.layout.Layout

/**
 * A [Component] whose pages are built with the site's [layout].
 */
abstract class LayoutComponent(val layout: Layout, webPath: String) : Component(webPath)
