package uk.co.ixrerix.brentwood.util

/**
 * Groups [items] by their initial, keeping their order within each group.
 */
class GroupBy<T>(items: List<T>, initialOf: (T) -> Char) {

    val groups: Map<Char, List<T>> = items.groupBy(initialOf).toSortedMap()

    /**
     * A to Z, plus any other initial used, in order.
     */
    fun allInitials(): List<Char> = (('A'..'Z') + groups.keys).toSortedSet().toList()

    fun usedInitials(): List<Char> = groups.keys.toList()

    fun isUsed(c: Char) = groups.containsKey(c)

    fun itemsForInitial(c: Char): List<T> = groups[c] ?: listOf()
}
