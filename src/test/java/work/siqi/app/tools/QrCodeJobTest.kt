package work.siqi.app.tools

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import work.siqi.app.MainActivity

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp")
class QrCodeJobTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun generatesTextAndWifiCodesSavesThroughMediaStoreAndDecodesThePickedImage() {
        val resolver = shadowOf(compose.activity.contentResolver)
        val galleryUri = Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1")
        val saved = ByteArrayOutputStream()
        resolver.setNextDatabaseIdForInserts(0)
        resolver.registerOutputStream(galleryUri, saved)

        compose.openTool("二维码生成与扫码")
        compose.onNode(hasSetTextAction()).performTextReplacement("思齐 QR 文本")
        compose.onNodeWithContentDescription("二维码").assertExists()

        compose.onNodeWithText("WiFi 配网").performClick()
        compose.onNodeWithText("网络名称（SSID）").performTextInput("Home;Net")
        compose.onNodeWithText("密码").performTextInput("p@ss:1")
        val payload = "WIFI:T:WPA;S:Home\\;Net;P:p@ss\\:1;;"
        compose.scrollTo(hasText("保存到相册", substring = true))
        compose.onNodeWithText(payload).assertExists()
        compose.onNodeWithText("保存到相册", substring = true).performClick()
        compose.waitForText("二维码已保存到系统相册")
        val insert = resolver.insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("image/png", insert.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertTrue(saved.size() > 0)

        compose.onNodeWithText("扫码与识别").performClick()
        resolver.registerInputStream(galleryUri, ByteArrayInputStream(saved.toByteArray()))
        compose.onNodeWithText("从相册图片识别", substring = true).performClick()
        val activity = shadowOf(compose.activity)
        val pick = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        activity.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(galleryUri))
        compose.waitForText(payload)
    }
}
