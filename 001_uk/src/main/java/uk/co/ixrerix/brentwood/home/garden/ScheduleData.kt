/*
 * Holds the defaults for drawing a schedule table: its CSS class, the CSS class and title for each
 * one-letter cell code, and the twelve month headings.
 */
package uk.co.ixrerix.brentwood.home.garden

/**
 * cellClasses and cellTitles use the same six keys.
 */
data class ScheduleData(
        val tableClass: String = "schedule",
        val cellClasses: Map<String, String> = mapOf(
                "o" to "sowOutdoors",
                "i" to "sowIndoors",
                "p" to "plantOut",
                "h" to "harvest",
                "f" to "flowers",
                "x" to "extra"),
        val cellTitles: Map<String, String> = mapOf(
                "o" to "Sow Outdoors",
                "i" to "Sow Indoors",
                "p" to "Plant Out",
                "h" to "Harvest",
                "f" to "Flowers",
                "x" to "Extra"),

        val headings: List<String> = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
)
