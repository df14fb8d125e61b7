/*
 * Unit tests for the util helpers: grouping by initial, list paging, the URL and JavaScript string
 * helpers, running a shell command, and the shared JobQueue, which the last test follows with a
 * latch.
 */
package uk.co.ixrerix.brentwood.util

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class UtilTest {

    @Test
    fun groupByKeepsTheFullRowOfInitials() {
        // allInitials is A to Z with any used initial outside that range appended. Items for an
        // initial keep their input order, so Bob comes before Bea.
        val groupBy = GroupBy(listOf("Bob", "Ann", "Bea", "Émile")) { it.first() }
        assertEquals(('A'..'Z').toList() + 'É', groupBy.allInitials())
        assertEquals(listOf('A', 'B', 'É'), groupBy.usedInitials())
        assertTrue(groupBy.isUsed('B'))
        assertFalse(groupBy.isUsed('C'))
        assertEquals(listOf("Bob", "Bea"), groupBy.itemsForInitial('B'))
        assertEquals(listOf(), groupBy.itemsForInitial('C'))
    }

    @Test
    fun listPagerPagesFromOne() {
        // Five items at two per page give three pages: [1, 2], [3, 4] and [5]. Page 4 is empty,
        // and an empty list has no pages at all.
        val pager = ListPager("/x", (1..5).toList(), 2)
        assertEquals(3, pager.pageCount())
        assertEquals(listOf(1, 2), pager.pageItems(1))
        assertEquals(listOf(5), pager.pageItems(3))
        assertEquals(listOf(), pager.pageItems(4))
        assertEquals(0, ListPager("/x", listOf<Int>(), 2).pageCount())
    }

    @Test
    fun urlHelpers() {
        assertEquals("/", joinPath(listOf()))
        assertEquals("/a/b c", joinPath(listOf("a", "b c")))
        // Each part is escaped whole, slash included, before the parts are joined with slashes.
        assertEquals("a%20b/c%26d%2Fe", escapeURLPathParams(listOf("a b", "c&d/e")))
        // The first parameter is added after a question mark, and later ones after an ampersand.
        assertEquals("http://x/a?b=1&c=2", addParameter(addParameter("http://x/a", "b=1"), "c=2"))
        val value = "a b&c=d/é"
        assertEquals(value, unescapeURLParam(value.escapeURLParam()))
        assertFalse(escapeURLParam(value).contains(Regex("[ &=/]")))
    }

    @Test
    fun javascriptHelpers() {
        // Both quote kinds, backslashes and newlines are escaped, and </ becomes <\/ so the string
        // cannot close a script element.
        assertEquals("\"a\\\"b\\'c\\\\d\\ne<\\/script>\"", javascriptString("a\"b'c\\d\ne</script>"))
        // Leading indentation and blank lines are removed, while line comments stay.
        assertEquals("var a = 1; // one\nf(a);", shrinkJavascript("\n    var a = 1; // one\n\n    f(a);\n  "))
        // Runs echo as an external command, so the test needs it on the path.
        assertEquals("hello\n", commandToString("echo", "hello"))
    }

    @Test
    fun jobQueueRunsJobsInOrderPastAFailure() {
        val done = mutableListOf<Int>()
        val latch = CountDownLatch(1)
        // The middle job throws, yet the third still runs; the latch waits up to five seconds for
        // it.
        JobQueue.add { done.add(1) }
        JobQueue.add { throw IllegalStateException("failing job") }
        JobQueue.add { done.add(2); latch.countDown() }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        assertEquals(listOf(1, 2), done)
    }
}
