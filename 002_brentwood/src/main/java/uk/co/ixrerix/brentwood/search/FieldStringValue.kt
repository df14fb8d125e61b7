/*
 * Maps a Lucene field to its stored string value, as a reusable function object.
 */
package uk.co.ixrerix.brentwood.search

import org.apache.lucene.index.IndexableField

internal object FieldStringValue : (IndexableField) -> CharSequence {
    override fun invoke(indexableField: IndexableField): CharSequence = indexableField.stringValue()
}
