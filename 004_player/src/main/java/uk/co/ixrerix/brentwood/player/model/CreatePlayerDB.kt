/*
 * Builds a fresh SQLite player database with all six tables, then prints its schema through
 * sqlite3 and sed. main runs both steps on player.db in the working directory.
 */
package uk.co.ixrerix.brentwood.player.model

import java.io.File
import java.io.IOException
import java.sql.DriverManager
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SchemaUtils
import org.jetbrains.exposed.sql.transactions.transaction

fun createPlayerDB(sqliteDB: File) {
    // Refuses an existing file, so the tables are never created over existing data.
    if (sqliteDB.exists()) {
        throw IOException("File $sqliteDB already exists.")
    }
    val db = Database.connect({ DriverManager.getConnection("jdbc:sqlite:$sqliteDB") })
    transaction(db) {
        SchemaUtils.create(Albums, Artists, Entries, Playlists, Songs, Settings)
    }
}

fun dumpPlayerSchema(sqliteDB: File) {
    // Pretty-prints sqlite3's ".schema" output using sed.
    // The database path is passed as a positional argument, so the shell never parses it.
    val builder = ProcessBuilder(
            "sh",
            "-c",
            "sqlite3 \"\$1\" " +
                    ".schema | sed -e 's/(/(\\n    /'  -e 's/, /,\\n    /g' -e 's/);/\\n);\\n/' -e 's/REFERENCES/\\n        REFERENCES/g' -e 's/CONSTRAINT/\\n    CONSTRAINT/g'\n",
            "sh",
            sqliteDB.toString()
    )
    // Starts the process without waiting for it, so its output may appear after this function
    // returns.
    builder.inheritIO().start()

}

fun main() {
    createPlayerDB(File("player.db"))
    dumpPlayerSchema(File("player.db"))
}
