package uk.co.ixrerix.brentwood.familyalbum.model

import java.io.File
import java.io.IOException
import java.sql.DriverManager
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SchemaUtils
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.transactions.transaction

fun createFamilyAlbumDB(sqliteDB: File) {
    // Refuses an existing file, so the schema and rows are only ever created in a fresh database.
    if (sqliteDB.exists()) {
        throw IOException("File $sqliteDB already exists.")
    }
    val db = Database.connect({ DriverManager.getConnection("jdbc:sqlite:$sqliteDB") })
    transaction(db) {
        SchemaUtils.create(Families, Albums, Photos, Subjects, SubjectsInPhotos, SubjectTypes, RelationshipTypes, Relationships)

        // FamilyAlbum.defaultFamilyID
        Families.insert {
            it[id] = 1
            it[label] = "Family"
            it[notes] = ""
        }

        // Ids as FamilyAlbum's routes and the subject form use them.
        listOf(
            Triple(1, "Family Member", "Family Members"),
            Triple(2, "Pet", "Pets"),
            Triple(3, "Friend", "Friends")
        ).forEach { (typeID, typeLabel, typePlural) ->
            SubjectTypes.insert {
                it[id] = typeID
                it[label] = typeLabel
                it[plural] = typePlural
            }
        }

        // A type describes the "from" subject's relation as seen from the other one. Its reverse is
        // the type for the other way round, picked by the other subject's sex.
        // Ids are grouped as SubjectResponse's relationshipTypeToGroup expects.
        fun relationshipType(typeID: Int, typeLabel: String, typeSex: Char, isDualUse: Boolean, reverseMale: Int, reverseFemale: Int, reverseUnspecified: Int) {
            RelationshipTypes.insert {
                it[id] = typeID
                it[label] = typeLabel
                it[sex] = typeSex
                it[dualUse] = isDualUse
                it[reverseMaleID] = reverseMale
                it[reverseFemaleID] = reverseFemale
                it[reverseUnspecifiedSexID] = reverseUnspecified
            }
        }
        relationshipType(1, "Father", 'M', false, 4, 5, 6)
        relationshipType(2, "Mother", 'F', false, 4, 5, 6)
        relationshipType(3, "Parent", '?', true, 4, 5, 6)
        relationshipType(4, "Son", 'M', false, 1, 2, 3)
        relationshipType(5, "Daughter", 'F', false, 1, 2, 3)
        relationshipType(6, "Child", '?', true, 1, 2, 3)
        relationshipType(7, "Brother", 'M', false, 7, 8, 9)
        relationshipType(8, "Sister", 'F', false, 7, 8, 9)
        relationshipType(9, "Sibling", '?', true, 7, 8, 9)
        relationshipType(10, "Husband", 'M', false, 10, 11, 12)
        relationshipType(11, "Wife", 'F', false, 10, 11, 12)
        relationshipType(12, "Partner", '?', true, 12, 12, 12)
        relationshipType(13, "Boyfriend", 'M', false, 13, 14, 12)
        relationshipType(14, "Girlfriend", 'F', false, 13, 14, 12)
        relationshipType(15, "Friend", '?', true, 15, 15, 15)
        relationshipType(16, "Pet", '?', true, 17, 17, 17)
        relationshipType(17, "Owner", '?', true, 16, 16, 16)
    }
}
