/*
 * Shows the QR scan screen. It starts the ZXing scanner once when the screen first appears and
 * again each time the button is pressed. A scan that returns text stores it in saved state, and
 * while that state is non-null a dialog shows the text. From the dialog the user can copy it,
 * cancel, or confirm; confirming clears the state and passes the text to onResult.
 */
package com.github.zenvonia.zhihu

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.ComposableSingletonsQRCodeScanActivity.backIcon
import com.github.zenvonia.zhihu.ComposableSingletonsQRCodeScanActivity.cancelButtonText
import com.github.zenvonia.zhihu.ComposableSingletonsQRCodeScanActivity.confirmButtonText
import com.github.zenvonia.zhihu.ComposableSingletonsQRCodeScanActivity.copyButtonText
import com.github.zenvonia.zhihu.ComposableSingletonsQRCodeScanActivity.resultTitleText
import com.github.zenvonia.zhihu.ComposableSingletonsQRCodeScanActivity.scanIcon
import com.github.zenvonia.zhihu.ComposableSingletonsQRCodeScanActivity.titleText
import com.github.zenvonia.zhihu.platform.rememberPlainTextClipboard
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

/**
 * Scans a QR code with the ZXing capture activity (opened at once, and again from the button) and
 * shows the text; confirming hands it to [onResult].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QRCodeScanScreen(onClose: () -> Unit, onResult: (String) -> Unit) {
    // Saveable, so a scanned result and its dialog come back after the activity is recreated.
    var scanned by rememberSaveable { mutableStateOf<String?>(null) }
    // Also saveable, so recreating the screen, which runs LaunchedEffect again, does not open the
    // scanner a second time.
    var launched by rememberSaveable { mutableStateOf(false) }
    val clipboard = rememberPlainTextClipboard()
    // A cancelled scan has null contents, which leaves any earlier result in place.
    val scanner = rememberLauncherForActivityResult(ScanContract()) { result ->
        result.contents?.let { scanned = it }
    }
    // Remembered, so the options are not rebuilt on every recomposition. The orientation is left
    // unlocked and capture runs in CaptureActivity.
    val options = remember {
        ScanOptions()
            .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            .setPrompt("将二维码放入框内")
            .setBeepEnabled(false)
            .setOrientationLocked(false)
            .setCaptureActivity(CaptureActivity::class.java)
    }
    LaunchedEffect(Unit) {
        if (!launched) {
            launched = true
            scanner.launch(options)
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = titleText,
                navigationIcon = { IconButton(onClick = onClose, content = backIcon) },
            )
        },
    ) { innerPadding ->
        Column(
            Modifier.fillMaxSize().padding(innerPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Lets the user scan again by hand, for example after backing out of the scanner that
            // opened on launch.
            Button(onClick = { scanner.launch(options) }, modifier = Modifier.testTag("qr_scan_start")) {
                scanIcon()
                Spacer(Modifier.width(8.dp))
                Text("扫描二维码")
            }
        }
    }
    // Dismissing the dialog and pressing cancel both clear the state. Confirm clears it before
    // calling onResult, so the dialog is already closed when the caller acts on the text.
    scanned?.let { text ->
        AlertDialog(
            onDismissRequest = { scanned = null },
            title = resultTitleText,
            text = { Text(text, modifier = Modifier.testTag("qr_scan_result")) },
            confirmButton = {
                TextButton(
                    onClick = {
                        scanned = null
                        onResult(text)
                    },
                    modifier = Modifier.testTag("qr_scan_confirm"),
                    content = confirmButtonText,
                )
            },
            dismissButton = {
                Row {
                    // Copying leaves the dialog open, so the user can still confirm or cancel
                    // afterwards.
                    TextButton(onClick = { clipboard("扫描结果", text) }, content = copyButtonText)
                    TextButton(onClick = { scanned = null }, content = cancelButtonText)
                }
            },
        )
    }
}
