package work.siqi.app.tools

import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.core.tools.QrCodeTools
import work.siqi.app.core.tools.WifiSecurityType

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class QrCodeToolsTest {

    private fun roundTrip(text: String, level: ErrorCorrectionLevel = ErrorCorrectionLevel.M): String {
        val bitmap = QrCodeTools.renderBitmap(QrCodeTools.generateMatrix(text, 400, level).getOrThrow())
        return QrCodeTools.decodeBitmap(bitmap).getOrThrow()
    }

    @Test
    fun wifiPayloadEscapesAndOmitsFieldsAndEveryPayloadRoundTrips() {
        val open = QrCodeTools.buildWifiPayload("Café", "ignored", WifiSecurityType.NONE, hidden = true)
        assertEquals("WIFI:T:nopass;S:Café;H:true;;", open)
        val wpa = QrCodeTools.buildWifiPayload("a;b,c", "p\\w:\"x\"", WifiSecurityType.WPA, hidden = false)
        assertEquals("WIFI:T:WPA;S:a\\;b\\,c;P:p\\\\w\\:\\\"x\\\";;", wpa)

        assertEquals(open, roundTrip(open))
        assertEquals(wpa, roundTrip(wpa, ErrorCorrectionLevel.H))
        assertEquals("思齐 二维码 ✓ https://app.example/?q=1", roundTrip("思齐 二维码 ✓ https://app.example/?q=1"))
    }

    @Test
    fun blankImageAndOversizedContentFail() {
        val blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        assertTrue(QrCodeTools.decodeBitmap(blank).isFailure)
        assertTrue(QrCodeTools.generateMatrix("x".repeat(5000), 400, ErrorCorrectionLevel.H).isFailure)
    }
}
