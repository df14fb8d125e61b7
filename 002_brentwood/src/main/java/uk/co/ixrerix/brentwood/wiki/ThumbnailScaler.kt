package uk.co.ixrerix.brentwood.wiki

import uk.co.ixrerix.brentwood.util.commandToString

/**
 * Makes scaled copies of media pages' images with ImageMagick's convert, when first asked for.
 */
class ThumbnailScaler {

    var convertProgram = "convert"

    /**
     * See convert -quality [0..100]
     */
    var quality = 80

    var thumbnailSize = 150

    var largeSize = 800

    /**
     * The relation page ("thumb", or "large" when [large]) whose media file is the scaled image.
     */
    fun scale(pageName: PageName, large: Boolean): PageName {
        val scaled = PageName(pageName.namespace, pageName.title, if (large) "large" else "thumb")
        if (pageName.mediaExists() && !scaled.mediaExists()) {
            val size = if (large) largeSize else thumbnailSize
            val destFile = scaled.mediaFile()
            destFile.parentFile.mkdirs()
            // -thumbnail fits the image inside a size x size square and keeps its aspect ratio.
            commandToString(convertProgram, "-quality", quality.toString(), "-thumbnail", "${size}x$size", pageName.mediaFile().absolutePath, destFile.absolutePath)
        }
        return scaled
    }
}
