/*
 * Decodes a picked image Uri and writes the outcome into Compose state holders, then shows a short
 * message. On success it fills the result, format and status. On failure it sets only the status,
 * so any earlier result and format stay in place.
 */
package work.siqi.app.ui.tools

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

internal suspend fun pickQrImageResult(
    context: Context,
    uri: Uri,
    onShowMessage: (String) -> Unit,
    scannedResult: MutableState<String>,
    scannedFormat: MutableState<String>,
    scanStatusMessage: MutableState<String>
) {
    val result = decodeQrImage(context, uri)
    result.onSuccess { decoded ->
        scannedResult.value = decoded
        scannedFormat.value = "相册图片解码"
        scanStatusMessage.value = "相册图片离线识别成功"
        // The message is sent after the state is written.
        onShowMessage("已从图片识别二维码")
    }.onFailure { error ->
        scanStatusMessage.value = "未能在图片中识别出二维码：${error.message ?: "请尝试更清晰的二维码图片"}"
        onShowMessage("图片中未识别到二维码")
    }
}
