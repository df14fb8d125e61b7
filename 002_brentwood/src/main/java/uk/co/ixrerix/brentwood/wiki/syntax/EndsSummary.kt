package uk.co.ixrerix.brentwood.wiki.syntax

/**
 * When parsing a summary, the page ends where a syntax with this marker is met.
 */
interface EndsSummary
