/*
 * Reads an image from a content Uri and decodes QR text from it. It returns the text, or the first
 * failure, as a Result.
 */
package work.siqi.app.ui.tools

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import work.siqi.app.core.tools.QrCodeTools

/**
 * 在 IO 线程读取相册图片并执行离线二维码识别。
 */
internal suspend fun decodeQrImage(context: Context, uri: Uri): Result<String> {
    return withContext(Dispatchers.IO) {
        runCatching {
            // If the stream is null or the image cannot be decoded, bitmap is null, so either case
            // ends in the error below. The stream is closed after decoding.
            val bitmap = context.contentResolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input)
            } ?: error("无法读取所选图片")
            // getOrThrow rethrows a decode failure inside runCatching, so it becomes this
            // function's failed Result.
            QrCodeTools.decodeBitmap(bitmap).getOrThrow()
        }
    }
}
