package com.ralmeria.planner

import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric has no native PDF library: this shadow stands in for PdfDocument's natives, counting
 * finished pages and writing a minimal PDF header that names them. Drawing goes to Robolectric's
 * recording canvas.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private var pages = 0

    @Implementation protected fun nativeCreateDocument(): Long = 1

    @Implementation protected fun nativeFinishPage(document: Long) { pages++ }

    @Implementation protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        out.write("%PDF-1.4\n% pages: $pages\n%%EOF\n".toByteArray())
    }

    @Implementation protected fun nativeClose(document: Long) = Unit

    companion object {
        @JvmStatic @Implementation
        protected fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long = 1
    }
}
