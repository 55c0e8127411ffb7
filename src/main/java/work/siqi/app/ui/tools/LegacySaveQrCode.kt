/*
 * Saves a QR bitmap to the gallery and turns the Result into a single message for the user.
 */
package work.siqi.app.ui.tools

import android.content.Context
import android.graphics.Bitmap

internal suspend fun legacySaveQrCode(context: Context, qrBitmap: Bitmap, onShowMessage: (String) -> Unit) {
    val result = saveQrBitmapToGallery(context, qrBitmap)
    // Only one of the success or failure branches runs, so the callback fires once per call.
    result.onSuccess {
        onShowMessage("已保存二维码至系统相册 Pictures/SiqiWork")
    }
    result.onFailure { error ->
        onShowMessage("保存失败：${error.message}")
    }
}
