/*
 * Handles one part of a multipart edit form per call. Form fields set the shared Ref holders,
 * which the caller reads after the last part. Uploaded files are written to the page's media
 * storage.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.http.content.PartData
import io.ktor.http.content.streamProvider
import kotlin.jvm.internal.Ref
import kotlin.text.toIntOrNull

class EditPartHandler(
    private val source: Ref.ObjectRef<String>,
    private val preview: Ref.BooleanRef,
    private val cancel: Ref.BooleanRef,
    private val save: Ref.BooleanRef,
    private val line: Ref.ObjectRef<Int?>,
    private val column: Ref.ObjectRef<Int?>,
    private val pageName: PageName
) {
    suspend operator fun invoke(part: PartData) {
        when (part) {
            is PartData.FormItem -> {
                // Unknown field names are ignored. A line or column that is not a number is set to
                // null.
                when (part.name) {
                    "cancel" -> cancel.element = true
                    "source" -> source.element = part.value
                    "preview" -> preview.element = true
                    "save" -> save.element = true
                    "line" -> line.element = part.value.toIntOrNull()
                    "column" -> column.element = part.value.toIntOrNull()
                }
            }

            is PartData.FileItem -> {
                // A file is stored only if the save field came earlier in the same request,
                // because parts arrive in order.
                if (save.element) {
                    part.streamProvider().use { input ->
                        pageName.namespace.storage.saveMedia(pageName, input)
                    }
                }
            }

            else -> {}
        }
        // Each part is disposed once it has been handled.
        part.dispose()
    }
}
