/*
 * Builds a two-tab screen: one tab turns text, a URL or Wi-Fi details into a QR bitmap that can be
 * saved, and the other reads codes from the camera or from a gallery image. The generate tab
 * derives state in a chain. Input fields feed qrPayload, qrPayload and the error-correction level
 * feed qrBitmap, and the bitmap goes to the card and to the save routine. The scan tab registers
 * activity-result launchers up front, and the camera and gallery paths both write into the shared
 * scanResult, scanFormat and scanStatus fields. Saving and image decoding run as coroutines in the
 * composition's scope.
 */
package work.siqi.app.ui.tools

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.QrCodeTools
import work.siqi.app.core.tools.WifiSecurityType
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiStatusTag
import work.siqi.app.ui.theme.SiqiTopBar

@Composable
fun QrCodeScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Index 0 shows the generate tab and any other value shows the scan tab.
    var tabIndex by remember { mutableIntStateOf(0) }
    var payloadMode by remember { mutableStateOf(QrPayloadMode.TEXT) }
    var content by remember { mutableStateOf("https://app.example") }

    var wifiSsid by remember { mutableStateOf("") }
    var wifiPassword by remember { mutableStateOf("") }
    var securityType by remember { mutableStateOf(WifiSecurityType.WPA) }
    var wifiHidden by remember { mutableStateOf(false) }
    var errorCorrection by remember { mutableStateOf(ErrorCorrectionLevel.M) }

    // Recomputed only when a listed input changes; errorCorrection is left out because it affects
    // rendering, not the payload text.
    val qrPayload = remember(payloadMode, content, wifiSsid, wifiPassword, securityType, wifiHidden) {
        when (payloadMode) {
            QrPayloadMode.TEXT -> content.trim()
            QrPayloadMode.URL -> {
                val trimmed = content.trim()
                // Blank input stays empty so no code is drawn; input without a scheme separator
                // gets the https scheme prefixed, and input that already contains one is used
                // unchanged.
                if (trimmed.isEmpty()) "" else if (trimmed.contains("://")) trimmed else "https://$trimmed"
            }
            QrPayloadMode.WIFI -> {
                // A blank SSID yields an empty payload, so password or security changes alone
                // never produce a Wi-Fi code.
                if (wifiSsid.isBlank()) ""
                else QrCodeTools.buildWifiPayload(
                    ssid = wifiSsid,
                    password = wifiPassword,
                    securityType = securityType,
                    hidden = wifiHidden
                )
            }
        }
    }

    // Null means nothing to show: either the payload is blank or generateMatrix returned a failed
    // Result, which getOrNull turns into null before any rendering.
    val qrBitmap = remember(qrPayload, errorCorrection) {
        if (qrPayload.isBlank()) null
        else QrCodeTools.generateMatrix(qrPayload, 560, errorCorrection)
            .getOrNull()
            ?.let { QrCodeTools.renderBitmap(it) }
    }

    var scanResult by remember { mutableStateOf<String?>(null) }
    var scanFormat by remember { mutableStateOf<String?>(null) }
    var scanStatus by remember { mutableStateOf<String?>(null) }

    // A null contents value is how the scan result reports that the user backed out, so only the
    // status line changes in that case.
    val cameraLauncher = rememberLauncherForActivityResult(ScanContract()) { result ->
        if (result.contents != null) {
            scanResult = result.contents
            // Falls back to the QR_CODE label when the scanner reports no format name.
            scanFormat = result.formatName ?: "QR_CODE"
            scanStatus = "相机扫码识别成功（离线 ZXing 引擎）"
            onShowMessage("扫码成功")
        } else {
            scanStatus = "已取消扫码"
        }
    }

    // Reached only when the camera permission was not yet held; on grant the scan starts right
    // away, so the user does not have to tap again.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) launchCameraScan(cameraLauncher)
        else {
            scanStatus = "未授予相机权限，请前往系统设置开启相机权限，或使用「从相册图片识别」"
            onShowMessage("相机权限被拒绝")
        }
    }

    // The picker returns a null URI when the user dismisses it, and that case is ignored.
    val pickImageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            scope.launch {
                // The three setter lambdas let decodeImage update this screen's state without
                // holding references to it.
                decodeImage(context, uri, onShowMessage, { scanResult = it }, { scanFormat = it }, { scanStatus = it })
            }
        }
    }

    // Saves only when permission is granted and a bitmap exists at the time the callback runs;
    // every other outcome shows the refusal message.
    val storagePermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted && qrBitmap != null) {
            scope.launch { saveBitmapToGallery(context, qrBitmap, onShowMessage) }
        } else onShowMessage("未授予存储写入权限，无法保存到相册")
    }

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SiqiTopBar(
            title = "二维码生成与扫码",
            onNavigateBack = onNavigateBack,
            subtitle = "ZXing Core 3.5.3 + ZXing Embedded 纯离线方案"
        )

        TabRow(selectedTabIndex = tabIndex) {
            Tab(selected = tabIndex == 0, onClick = { tabIndex = 0 }, text = { Text("二维码生成") })
            Tab(selected = tabIndex == 1, onClick = { tabIndex = 1 }, text = { Text("扫码与识别") })
        }

        if (tabIndex == 0) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    QrModeCard(
                        mode = payloadMode,
                        onModeChange = { payloadMode = it }
                    )
                }
                item {
                    QrInputCard(
                        mode = payloadMode,
                        content = content,
                        wifiSsid = wifiSsid,
                        wifiSecurity = securityType,
                        wifiPassword = wifiPassword,
                        wifiHidden = wifiHidden,
                        errorCorrection = errorCorrection,
                        onContentChange = { content = it },
                        onWifiSsidChange = { wifiSsid = it },
                        onWifiSecurityChange = { securityType = it },
                        onWifiPasswordChange = { wifiPassword = it },
                        onWifiHiddenChange = { wifiHidden = it },
                        onErrorCorrectionChange = { errorCorrection = it }
                    )
                }
                item {
                    // The card's save action writes directly, while its permission action goes
                    // through the storage launcher, which then saves on grant.
                    QrGenerateCard(
                        bitmap = qrBitmap,
                        payload = qrPayload,
                        onSave = {
                            if (qrBitmap != null) scope.launch { saveBitmapToGallery(context, qrBitmap, onShowMessage) }
                        },
                        onRequestPermission = {
                            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }
                    )
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    // Checks the camera permission first, so the permission dialog appears only
                    // when it is needed before the scanner opens.
                    QrScanCard(
                        onOpenCamera = {
                            val permissionStatus = ContextCompat.checkSelfPermission(
                                context, Manifest.permission.CAMERA
                            )
                            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                                launchCameraScan(cameraLauncher)
                            } else {
                                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                            }
                        },
                        onPickImage = {
                            pickImageLauncher.launch("image/*")
                        },
                        scanStatus = scanStatus
                    )
                }

                // The result card is added only after a successful camera or image scan has set
                // scanResult.
                if (scanResult != null) {
                    item {
                        ScanResultCard(
                            resultText = scanResult,
                            formatName = scanFormat,
                            onCopy = {
                                clipboardCopy(context, scanResult ?: "")
                                onShowMessage("扫码结果已复制")
                            }
                        )
                    }
                }

                item { QrLineScanningNoteCard() }
            }
        }
    }
}

private fun launchCameraScan(launcher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>) {
    // Accepts every barcode type the scanner supports, not just QR. The beep is off, rotation
    // follows the device, and no capture image is returned, so the result carries only text and
    // format.
    val options = ScanOptions().apply {
        setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES)
        setPrompt("将二维码或条形码置于取景框内（纯离线识别）")
        setBeepEnabled(false)
        setOrientationLocked(false)
        setBarcodeImageEnabled(false)
    }
    launcher.launch(options)
}

private suspend fun decodeImage(
    context: Context,
    uri: Uri,
    onShowMessage: (String) -> Unit,
    onSetResult: (String) -> Unit,
    onSetFormat: (String) -> Unit,
    onSetStatus: (String) -> Unit
) {
    // Any exception from opening or decoding is caught and reported through the status line and a
    // message.
    try {
        val inputStream = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri) }
        // use closes the stream even when decoding throws; a null stream, such as from a resolver
        // that cannot open the URI, falls through with no status change.
        inputStream.use { stream ->
            if (stream != null) {
                // decodeStream yields null for data that is not a decodable image, and that case
                // also ends quietly.
                val bitmap: Bitmap? = withContext(Dispatchers.IO) { android.graphics.BitmapFactory.decodeStream(stream) }
                if (bitmap != null) {
                    withContext(Dispatchers.Default) { QrCodeTools.decodeFromBitmap(bitmap) }.onSuccess { result ->
                        val contents = result.text
                        // A successful decode with null text updates nothing.
                        if (contents != null) {
                            onSetResult(contents)
                            onSetFormat(result.barcodeFormat?.toString() ?: "QR_CODE")
                            onSetStatus("相册图片扫码识别成功（离线 ZXing 引擎）")
                            onShowMessage("扫码成功")
                        }
                    }.onFailure { error ->
                        onSetStatus(error.message ?: "未在图片中识别到二维码")
                        onShowMessage("未识别到二维码")
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Leaving the screen cancels the decode; that is not a read failure.
        if (e is CancellationException) throw e
        onSetStatus(e.message ?: "无法读取所选图片")
        onShowMessage("图片读取失败")
    }
}

private suspend fun saveBitmapToGallery(
    context: Context,
    bitmap: Bitmap,
    onShowMessage: (String) -> Unit
) {
    // Tries the shared MediaStore collection first. If the insert yields no URI, or any step
    // throws, the bitmap is written through QrCodeTools.saveBitmapToFile instead, so the user
    // always gets either a saved-file or a failure message.
    try {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            // The millisecond timestamp keeps repeated saves from sharing a display name.
            put(MediaStore.Images.Media.DISPLAY_NAME, "QR_${System.currentTimeMillis()}")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/QrCodes")
                // IS_PENDING set to 1 hides the entry from other apps until the PNG bytes are fully
                // written.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        // The let block ends with a Unit call and so is never null, which means the fallback after
        // the Elvis operator runs only when insert returned null.
        uri?.let {
            resolver.openOutputStream(it)?.use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            // Clearing first makes the update touch only the pending flag; setting it to 0
            // publishes the finished image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            }
            onShowMessage("二维码已保存到系统相册")
        } ?:QrCodeTools.saveBitmapToFile(context, bitmap, "QR_${System.currentTimeMillis()}.png")
            .onSuccess { file ->
                onShowMessage("二维码已保存至应用内部存储：${file.name}")
            }
            .onFailure { onShowMessage("保存失败：${it.message}") }
    } catch (e: Exception) {
        // The fallback write runs on the IO dispatcher, and the result callbacks resume afterwards
        // in the caller's context.
        withContext(Dispatchers.IO) {
            QrCodeTools.saveBitmapToFile(context, bitmap, "QR_${System.currentTimeMillis()}.png")
        }.onSuccess { file ->
            onShowMessage("二维码已保存至应用内部存储：${file.name}")
        }.onFailure { onShowMessage("保存失败：${it.message ?: e.message}") }
    }
}

/** Copies a scan result as plain text. */
private fun clipboardCopy(context: Context, text: String) {
    AndroidUiHelper.copyToClipboard(context, "扫码结果", text)
}

/** Chooses what the generated code carries: plain text, a link or Wi-Fi credentials. */
@Composable
private fun QrModeCard(
    mode: QrPayloadMode,
    onModeChange: (QrPayloadMode) -> Unit,
) {
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("内容类型", style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                QrPayloadMode.entries.forEach { item ->
                    FilterChip(
                        selected = mode == item,
                        onClick = { onModeChange(item) },
                        label = { Text(item.label) },
                    )
                }
            }
        }
    }
}

/**
 * The inputs of the selected mode (one text field, or the Wi-Fi fields) followed by the
 * error-correction level, which applies to every mode.
 */
@Composable
private fun QrInputCard(
    mode: QrPayloadMode,
    content: String,
    wifiSsid: String,
    wifiSecurity: WifiSecurityType,
    wifiPassword: String,
    wifiHidden: Boolean,
    errorCorrection: ErrorCorrectionLevel,
    onContentChange: (String) -> Unit,
    onWifiSsidChange: (String) -> Unit,
    onWifiSecurityChange: (WifiSecurityType) -> Unit,
    onWifiPasswordChange: (String) -> Unit,
    onWifiHiddenChange: (Boolean) -> Unit,
    onErrorCorrectionChange: (ErrorCorrectionLevel) -> Unit,
) {
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            when (mode) {
                QrPayloadMode.TEXT -> OutlinedTextField(
                    value = content,
                    onValueChange = onContentChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("文本内容") },
                    minLines = 3,
                )
                QrPayloadMode.URL -> OutlinedTextField(
                    value = content,
                    onValueChange = onContentChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("链接地址（缺省补全 https://）") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                )
                QrPayloadMode.WIFI -> {
                    OutlinedTextField(
                        value = wifiSsid,
                        onValueChange = onWifiSsidChange,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("网络名称（SSID）") },
                        singleLine = true,
                    )
                    Text("加密方式", style = MaterialTheme.typography.labelMedium)
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        WifiSecurityType.entries.forEach { type ->
                            FilterChip(
                                selected = wifiSecurity == type,
                                onClick = { onWifiSecurityChange(type) },
                                label = { Text(type.label) },
                            )
                        }
                    }
                    // An open network carries no password, so the field is left out.
                    if (wifiSecurity != WifiSecurityType.NONE) {
                        OutlinedTextField(
                            value = wifiPassword,
                            onValueChange = onWifiPasswordChange,
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("密码") },
                            singleLine = true,
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("隐藏网络", style = MaterialTheme.typography.bodyMedium)
                        Switch(checked = wifiHidden, onCheckedChange = onWifiHiddenChange)
                    }
                }
            }
            Text("容错等级", style = MaterialTheme.typography.labelMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(
                    ErrorCorrectionLevel.L to "L 7%",
                    ErrorCorrectionLevel.M to "M 15%",
                    ErrorCorrectionLevel.Q to "Q 25%",
                    ErrorCorrectionLevel.H to "H 30%",
                ).forEach { (level, label) ->
                    FilterChip(
                        selected = errorCorrection == level,
                        onClick = { onErrorCorrectionChange(level) },
                        label = { Text(label) },
                    )
                }
            }
        }
    }
}

/**
 * Shows the generated code with its payload, or a hint while there is nothing to draw. Saving
 * before Android 10 needs the storage permission, so without it the save button asks for it first.
 */
@Composable
private fun QrGenerateCard(
    bitmap: Bitmap?,
    payload: String,
    onSave: () -> Unit,
    onRequestPermission: () -> Unit,
) {
    val context = LocalContext.current
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (bitmap == null) {
                Text(
                    if (payload.isBlank()) "请输入内容以生成二维码" else "内容过长或无法编码为二维码",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "二维码",
                    modifier = Modifier.size(240.dp),
                )
                Text(
                    payload,
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
                Button(
                    onClick = {
                        val needsPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED
                        if (needsPermission) onRequestPermission() else onSave()
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Icon(Icons.Outlined.Download, contentDescription = null)
                    Text(" 保存到相册")
                }
            }
        }
    }
}

/** The two ways to read a code, camera or gallery image, and the status of the last attempt. */
@Composable
private fun QrScanCard(
    onOpenCamera: () -> Unit,
    onPickImage: () -> Unit,
    scanStatus: String?,
) {
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Button(onClick = onOpenCamera, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Outlined.QrCodeScanner, contentDescription = null)
                Text(" 相机扫码")
            }
            OutlinedButton(onClick = onPickImage, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Outlined.Image, contentDescription = null)
                Text(" 从相册图片识别")
            }
            if (scanStatus != null) {
                Text(
                    scanStatus,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** The decoded text, selectable, with its barcode format and a copy button. */
@Composable
private fun ScanResultCard(
    resultText: String?,
    formatName: String?,
    onCopy: () -> Unit,
) {
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("识别结果", style = MaterialTheme.typography.titleSmall)
                if (formatName != null) SiqiStatusTag(formatName)
            }
            SelectionContainer {
                Text(
                    resultText.orEmpty(),
                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                )
            }
            FilledTonalButton(onClick = onCopy, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Outlined.ContentCopy, contentDescription = null)
                Text(" 复制结果")
            }
        }
    }
}

/** Notes on what the offline scanner reads. */
@Composable
private fun QrLineScanningNoteCard() {
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text("说明", style = MaterialTheme.typography.titleSmall)
            Text(
                "· 相机扫码支持二维码与常见一维条形码（EAN、UPC、Code 128 等）\n" +
                    "· 相册识别会自动缩放大图并尝试两种二值化算法\n" +
                    "· 全部识别在本机离线完成，不上传任何图片或内容",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
