package uk.co.ixrerix.brentwood.home.map

/**
 * Distinct integer codes, one for each kind of map, numbered 1 to 5.
 */
private const val MAP_TYPE_GOOGLE = 1
private const val MAP_TYPE_GOOGLE_SAT_ONLY = 2
private const val MAP_TYPE_GOOGLE_SAT = 3
private const val MAP_TYPE_MAPBOX = 4
private const val MAP_TYPE_MAPBOX_SAT = 5
