/*
 * Renders a printable focus card in Compose: a heading and instructions, a QR code that encodes a
 * fixed deep link, and then the now, next and transition block lines. generateQrBitmap paints
 * ZXing's bit matrix into a bitmap. The bitmap is built once and reused across recompositions.
 */
package com.ralmeria.planner.ui.focuscard

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

// ── Focus Card Screen ─────────────────────────────────────────────────────────
// A printable card. User prints, tapes into a sleeve, and writes on it
// with dry-erase markers. The QR code links back into the app.

private const val FOCUS_REFILL_URI = "digitalplanner://focus-refill"

@Composable
fun FocusCardScreen(
    nowTitle: String?,
    nextTitle: String?,
    transitionBlockName: String
) {
    // With no keys, remember keeps this 480-pixel bitmap while the screen stays composed, so title
    // changes never rerun the encode-and-paint loop.
    val qrBitmap = remember { generateQrBitmap(FOCUS_REFILL_URI, 480) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Focus Card", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Print this, tape it in a sleeve, write on it with dry-erase. " +
            "Scan anytime to refill.",
            modifier = Modifier.padding(vertical = 8.dp),
            style = MaterialTheme.typography.bodySmall
        )

        Image(
            bitmap = qrBitmap.asImageBitmap(),
            contentDescription = "Focus Card QR code"
        )

        // This inner column aligns the card lines to the start, while the outer column centers the
        // heading and QR code.
        Column(modifier = Modifier.padding(top = 16.dp), horizontalAlignment = Alignment.Start) {
            // A null title shows the placeholder text instead.
            Text(
                text = "NOW: ${nowTitle ?: "-- nothing yet --"}",
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = "NEXT: ${nextTitle ?: "-- nothing yet --"}",
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = transitionBlockName.uppercase(),
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

private fun generateQrBitmap(content: String, size: Int): Bitmap {
    // ZXing returns a matrix at least size by size, so every x,y read in the loop below is in
    // range.
    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
    // RGB_565 stores no alpha, which the opaque black and white pixels don't need.
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
    for (x in 0 until size) {
        for (y in 0 until size) {
            // Set modules become opaque black and the rest opaque white; toInt turns each Long hex
            // literal into an ARGB Int.
            bitmap.setPixel(x, y, if (matrix[x, y]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
        }
    }
    return bitmap
}
