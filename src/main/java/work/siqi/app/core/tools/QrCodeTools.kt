/*
 * Offline QR helpers on top of ZXing core: builds Wi-Fi payload text, encodes text into a
 * BitMatrix and renders it as a black-on-white Bitmap, decodes codes from a Bitmap, and writes a
 * Bitmap as PNG to app storage or to the shared Pictures collection. Every fallible call returns a
 * Result instead of throwing.
 */
package work.siqi.app.core.tools

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result as ZxingResult
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.io.File

object QrCodeTools {

    /** 识别前将长边缩到该像素以内，避免大图整幅取像素导致内存暴涨。 */
    private const val MAX_DECODE_SIDE = 1600

    /**
     * 按 `WIFI:T:<type>;S:<ssid>;P:<password>;H:true;;` 生成 Wi-Fi 二维码文本。
     * 特殊字符 \ ; , : " 以反斜杠转义；开放网络不写密码，非隐藏网络不写 H。
     */
    fun buildWifiPayload(
        ssid: String,
        password: String,
        securityType: WifiSecurityType,
        hidden: Boolean,
    ): String = buildString {
        append("WIFI:T:").append(securityType.code).append(';')
        append("S:").append(escapeWifi(ssid)).append(';')
        if (securityType != WifiSecurityType.NONE) {
            append("P:").append(escapeWifi(password)).append(';')
        }
        if (hidden) append("H:true;")
        append(';')
    }

    private fun escapeWifi(value: String): String = buildString {
        for (ch in value) {
            if (ch == '\\' || ch == ';' || ch == ',' || ch == ':' || ch == '"') append('\\')
            append(ch)
        }
    }

    /** 以 UTF-8 编码 [content]，生成 [size]×[size] 的二维码矩阵（静区 1 模块）。 */
    fun generateMatrix(
        content: String,
        size: Int,
        errorCorrection: ErrorCorrectionLevel,
    ): Result<BitMatrix> = runCatching {
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to errorCorrection,
            EncodeHintType.MARGIN to 1,
        )
        QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
    }

    fun renderBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, width, 0, 0, width, height)
        }
    }

    /** 识别图片中的条码并返回其文本。 */
    fun decodeBitmap(bitmap: Bitmap): Result<String> =
        decodeFromBitmap(bitmap).mapCatching { result ->
            result.text ?: throw IllegalStateException("二维码内容为空")
        }

    /**
     * 识别图片中的条码（任意 ZXing 支持的格式）。先用 HybridBinarizer，失败后再用
     * GlobalHistogramBinarizer 重试一次。
     */
    fun decodeFromBitmap(bitmap: Bitmap): Result<ZxingResult> = runCatching {
        val longSide = maxOf(bitmap.width, bitmap.height)
        val source = if (longSide > MAX_DECODE_SIDE) {
            val scale = MAX_DECODE_SIDE.toFloat() / longSide
            Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).toInt().coerceAtLeast(1),
                (bitmap.height * scale).toInt().coerceAtLeast(1),
                true,
            )
        } else {
            bitmap
        }
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        val luminance = RGBLuminanceSource(width, height, pixels)
        val reader = MultiFormatReader().apply {
            setHints(
                mapOf(
                    DecodeHintType.TRY_HARDER to true,
                    DecodeHintType.CHARACTER_SET to "UTF-8",
                ),
            )
        }
        try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(luminance)))
        } catch (_: ReaderException) {
            try {
                reader.decodeWithState(BinaryBitmap(GlobalHistogramBinarizer(luminance)))
            } catch (e: ReaderException) {
                throw IllegalStateException("未在图片中识别到二维码", e)
            }
        } finally {
            reader.reset()
        }
    }

    /** 以 PNG 写入应用内部存储 files/qrcodes/[fileName]。 */
    fun saveBitmapToFile(context: Context, bitmap: Bitmap, fileName: String): Result<File> = runCatching {
        val dir = File(context.filesDir, "qrcodes").apply { mkdirs() }
        val file = File(dir, fileName)
        file.outputStream().use { out ->
            check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) { "PNG 编码失败" }
        }
        file
    }

    /**
     * 以 PNG 写入系统相册 Pictures/QrCodes。Android 10 起写入期间以 IS_PENDING 隐藏条目，
     * 失败时删除已插入的条目。
     */
    fun saveBitmapToGallery(context: Context, bitmap: Bitmap): Result<Uri> = runCatching {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "QR_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/QrCodes")
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("无法创建相册条目")
        try {
            val written = resolver.openOutputStream(uri)?.use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            } ?: false
            check(written) { "写入图片数据失败" }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            }
            uri
        } catch (e: Exception) {
            runCatching { resolver.delete(uri, null, null) }
            throw e
        }
    }
}
