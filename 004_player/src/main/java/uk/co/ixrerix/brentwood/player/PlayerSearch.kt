/*
 * Maintains a Lucene full-text index of songs, albums and artists taken from the database, and
 * maps search hits back to those entities. Each document carries a unique key such as Song#12, a
 * stored numeric id and an analysed name. Writer adds or updates documents by key, and
 * SearchResult splits the key to decide which entity to load. One reader and searcher are opened
 * lazily and shared; closing a writer or rebuilding drops them, so the next search reopens and
 * sees committed changes. When constructed, an empty index is filled from every artist, album and
 * song.
 */
package uk.co.ixrerix.brentwood.player

import java.io.File

import org.apache.lucene.analysis.en.EnglishAnalyzer
import org.apache.lucene.document.Document
import org.apache.lucene.document.Field
import org.apache.lucene.document.StoredField
import org.apache.lucene.document.StringField
import org.apache.lucene.document.TextField
import org.apache.lucene.index.DirectoryReader
import org.apache.lucene.index.IndexWriter
import org.apache.lucene.index.IndexWriterConfig
import org.apache.lucene.index.Term
import org.apache.lucene.queryparser.classic.QueryParser
import org.apache.lucene.search.IndexSearcher
import org.apache.lucene.search.TermQuery
import org.apache.lucene.store.Directory
import org.apache.lucene.store.SimpleFSDirectory
import org.jetbrains.exposed.sql.transactions.transaction

import uk.co.ixrerix.brentwood.player.model.Album
import uk.co.ixrerix.brentwood.player.model.Artist
import uk.co.ixrerix.brentwood.player.model.Song

class PlayerSearch(directory: File) {

    private val analyzer = EnglishAnalyzer()

    private val index: Directory = SimpleFSDirectory(directory.toPath())

    private var indexReader: DirectoryReader? = null
    private var searcher: IndexSearcher? = null

    init {
        // Opening and closing a writer creates the index files if absent, so the reader opened
        // next does not fail on an empty directory.
        this.open().close()
        if (this.reader().numDocs() == 0) {
            addFromDB()
        }
    }

    fun reader(): DirectoryReader {
        if (indexReader == null) {
            indexReader = DirectoryReader.open(index)
            searcher = IndexSearcher(indexReader)
        }
        return indexReader!!
    }

    fun searcher(): IndexSearcher {
        // The searcher is built together with the reader, so making sure the reader exists is
        // enough.
        reader()
        return searcher!!
    }

    fun open(): Writer {
        return Writer()
    }

    fun search(searchString: String, maxHits: Int): List<SearchResult>? {
        // Strings shorter than two characters yield null rather than an empty list, so callers
        // must handle null.
        if (searchString.length < 2) {
            return null
        }

        // Unqualified terms search the name field, analysed with the same English analyzer used at
        // indexing; malformed query syntax makes parse throw.
        val query = QueryParser("name", analyzer).parse(searchString)

        val topDocs = searcher().search(query, maxHits)
        return topDocs.scoreDocs.map {
            // Each hit becomes a SearchResult inside a transaction because its constructor loads
            // the entity with findById.
            transaction {
                val doc: Document = searcher().doc(it.doc)
                SearchResult(doc)
            }
        }
    }

    private fun closeSearcher() {
        indexReader?.close()
        indexReader = null
        searcher = null
    }

    fun rebuild() {

        // The shared reader is dropped before the wipe so later searches reopen on the rebuilt
        // index.
        closeSearcher()

        val config = IndexWriterConfig(analyzer)
        val writer = IndexWriter(index, config)
        // Deleting and committing leaves the index empty; addFromDB then refills it.
        writer.deleteAll()
        writer.commit()
        writer.close()

        addFromDB()
    }

    private fun addFromDB() {
        val writer = open()
        try {
            transaction {
                // Songs are written before their album and albums before their artist, with one
                // commit per artist, so artists already finished stay persisted if a later one
                // fails.
                Artist.all().forEach { artist ->
                    artist.albums.forEach { album ->
                        album.songs.forEach { song ->
                            writer.addSong(song)
                        }
                        writer.addAlbum(album)
                    }
                    writer.addArtist(artist)
                    writer.commit()
                }
            }
        } finally {
            // Runs even when a database call fails, so the writer's lock on the index is released.
            writer.close()
            closeSearcher()
        }
    }

    /**
     * Wraps one IndexWriter. Lucene allows only one open writer per index because of its write
     * lock, so each Writer must be closed before another is opened.
     */
    inner class Writer {

        val config = IndexWriterConfig(analyzer)
        private val writer = IndexWriter(index, config)

        private fun updateOrAdd(doc: Document) {
            val term = Term("key", doc.get("key"))
            val query = TermQuery(term)
            // The lookup goes through the shared reader, so it compares against the index as it
            // stood when that reader was opened.
            val scoreDocs = searcher().search(query, 1).scoreDocs
            val existing = scoreDocs.firstOrNull()?.let {
                searcher().doc(it.doc)
            }
            if (existing != null) {
                // An existing document is rewritten only when its name differs; e.g. a renamed
                // song replaces its old entry, while an unchanged one causes no write.
                if (existing.get("name") != doc.get("name")) {
                    writer.updateDocument(term, doc)
                }
            } else {
                writer.addDocument(doc)
            }
        }

        fun addSong(song: Song) {
            val doc = Document()
            // StringField keeps the key as one untokenised term, so TermQuery and deleteDocuments
            // match it exactly.
            doc.add(StringField("key", "Song#${song.id.value}", Field.Store.YES))
            doc.add(StoredField("id", song.id.value))
            doc.add(TextField("name", song.name, Field.Store.YES))
            updateOrAdd(doc)
        }

        fun addAlbum(album: Album) {
            val doc = Document()
            doc.add(StringField("key", "Album#${album.id.value}", Field.Store.YES))
            doc.add(StoredField("id", album.id.value))
            doc.add(TextField("name", album.name, Field.Store.YES))
            updateOrAdd(doc)
        }

        fun addArtist(artist: Artist) {
            val doc = Document()
            doc.add(StringField("key", "Artist#${artist.id.value}", Field.Store.YES))
            doc.add(StoredField("id", artist.id.value))
            doc.add(TextField("name", artist.name, Field.Store.YES))
            updateOrAdd(doc)
        }

        fun deleteSong(song: Song) {
            // Deletes match the exact key, as updateOrAdd does; they reach the index only on
            // commit or close.
            val term = Term("key", "Song#${song.id.value}")
            writer.deleteDocuments(term)
        }

        fun deleteAlbum(album: Album) {
            val term = Term("key", "Album#${album.id.value}")
            writer.deleteDocuments(term)
        }

        fun deleteArtist(artist: Artist) {
            val term = Term("key", "Artist#${artist.id.value}")
            writer.deleteDocuments(term)
        }

        fun commit() {
            writer.commit()
        }

        fun close() {
            // Commits before closing, then drops the shared reader so the next search sees these
            // changes.
            writer.commit()
            writer.close()
            closeSearcher()
        }

    }

    class SearchResult(doc: Document) {

        val name: String = doc.get("name")

        val id: Int = doc.getField("id").numericValue().toInt()

        /**
         * The type is the key text before '#', e.g. Album#7 gives Album; a key with no '#' or
         * starting with it gives an empty type, leaving all three entity fields null.
         */
        val type: String = doc.get("key")?.let {
            val hash = it.indexOf("#")
            if (hash > 0) {
                it.substring(0, hash)
            } else {
                ""
            }
        } ?: ""

        /**
         * Only the field matching the type is loaded; findById relies on the transaction opened in
         * search.
         */
        val song: Song? = if (type == "Song") {
            Song.findById(id)
        } else {
            null
        }

        val album: Album? = if (type == "Album") {
            Album.findById(id)
        } else {
            null
        }

        val artist: Artist? = if (type == "Artist") {
            Artist.findById(id)
        } else {
            null
        }

    }

}
