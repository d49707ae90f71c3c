package app.settings

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * WeChat refuses a message whose thumbnail is over 32 KB: the bitmap is scaled down and
 * re-encoded until its JPEG bytes fit.
 */
object ThumbnailCompressor {
    private const val MAX_BYTES = 32 * 1024
    private const val MAX_SIDE = 150

    fun compress(bitmap: Bitmap, recycle: Boolean): ByteArray {
        val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val thumb = Bitmap.createScaledBitmap(
            bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true
        )
        var quality = 90
        var bytes: ByteArray
        do {
            val out = ByteArrayOutputStream()
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out)
            bytes = out.toByteArray()
            quality -= 10
        } while (bytes.size > MAX_BYTES && quality > 0)
        if (thumb != bitmap) thumb.recycle()
        if (recycle) bitmap.recycle()
        return bytes
    }
}
