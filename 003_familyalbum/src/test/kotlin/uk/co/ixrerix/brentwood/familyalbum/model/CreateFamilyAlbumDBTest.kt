/*
 * Checks that createFamilyAlbumDB creates a database once and rejects an existing file with
 * IOException. It also checks the rows the album needs: family 1, three subject types and
 * seventeen relationship types. For each relationship type it checks three things about the male,
 * female and unspecified-sex reverses: the reverse's sex fits unless it is dual-use, the reverse
 * lies in the expected group, and a reverse that is not dual-use leads back.
 */
package uk.co.ixrerix.brentwood.familyalbum.model

import java.io.File
import java.io.IOException
import java.sql.DriverManager
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.transactions.transaction
import org.junit.jupiter.api.io.TempDir

class CreateFamilyAlbumDBTest {

    @TempDir
    lateinit var dir: File

    @Test
    fun rowsTheAlbumAssumes() {
        val file = File(dir, "familyalbum.db")
        createFamilyAlbumDB(file)
        // A second call on the same file must fail, so an existing database is never overwritten.
        assertFailsWith<IOException> { createFamilyAlbumDB(file) }

        transaction(Database.connect({ DriverManager.getConnection("jdbc:sqlite:$file") })) {
            assertEquals("Family", Family[1].label)
            assertEquals(listOf("Family Members", "Pets", "Friends"), (1..3).map { SubjectType[it].plural })

            // The groups SubjectResponse draws: parents and children reverse into each other, the rest into their own.
            val groups = listOf(1..3, 4..6, 7..9, 10..14, 15..15, 16..17)
            // Gives the group index 0 to 5, for example id 5 lies in 4..6 and gives 1, and an id
            // outside every range gives -1.
            fun group(type: RelationshipType) = groups.indexOfFirst { type.id.value in it }
            val types = RelationshipType.all().sortedBy { it.id.value }
            assertEquals((1..17).toList(), types.map { it.id.value })
            for (type in types) {
                // dualUse must hold exactly when sex is '?'; the label is the failure message.
                assertEquals(type.dualUse, type.sex == '?', type.label)
                for ((reverse, sex) in listOf(type.reverseMale to 'M', type.reverseFemale to 'F', type.reverseUnspecifiedSex to '?')) {
                    val name = "${type.label} -> ${reverse.label}"
                    assertTrue(reverse.sex == sex || reverse.dualUse, name)
                    // Groups 0 and 1 swap and the others map to themselves, so every reverse of
                    // type 2 must have an id in 4..6.
                    assertEquals(when (group(type)) { 0 -> 1; 1 -> 0; else -> group(type) }, group(reverse), name)
                    if (!reverse.dualUse) {
                        // Takes the reverse's own reverse for the original type's sex. This is
                        // checked only for reverses that are not dual-use.
                        val back = when (type.sex) { 'M' -> reverse.reverseMale; 'F' -> reverse.reverseFemale; else -> reverse.reverseUnspecifiedSex }
                        assertEquals(type.id, back.id, name)
                    }
                }
            }
        }
    }
}
