/*
 * Moves the gallery save of a QR bitmap onto the IO dispatcher and passes back the Result from
 * QrCodeTools unchanged.
 */
package work.siqi.app.ui.tools

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import work.siqi.app.core.tools.QrCodeTools

/**
 * 在 IO 线程保存二维码图片到系统相册。
 */
internal suspend fun saveQrBitmapToGallery(context: Context, qrBitmap: Bitmap): Result<Uri> {
    return withContext(Dispatchers.IO) {
        QrCodeTools.saveBitmapToGallery(context, qrBitmap)
    }
}
