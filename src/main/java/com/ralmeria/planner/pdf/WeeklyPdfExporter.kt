/*
 * Writes the week's shown schedule blocks as a PDF (one line per block, in the device's time
 * zone) into Documents through MediaStore. Returns the new file's Uri, or null when MediaStore
 * made no entry.
 */
package com.ralmeria.planner.pdf

import android.content.ContentValues
import android.content.Context
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.ralmeria.planner.domain.ScheduleBlock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

object WeeklyPdfExporter {
    private const val PAGE_WIDTH = 595 // A4 in points
    private const val PAGE_HEIGHT = 842
    private const val LINES_PER_PAGE = 45

    fun export(context: Context, title: String, blocks: List<ScheduleBlock>): Uri? {
        val document = PdfDocument()
        try {
            val titlePaint = Paint().apply { textSize = 18f; isFakeBoldText = true }
            val linePaint = Paint().apply { textSize = 12f }
            blocks.chunked(LINES_PER_PAGE).ifEmpty { listOf(emptyList()) }.forEachIndexed { index, pageBlocks ->
                val page = document.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, index + 1).create())
                page.canvas.drawText(title, 40f, 50f, titlePaint)
                pageBlocks.forEachIndexed { line, block -> page.canvas.drawText(lineOf(block), 40f, 80f + line * 16f, linePaint) }
                document.finishPage(page)
            }
            val values = ContentValues().apply {
                put(MediaStore.Files.FileColumns.DISPLAY_NAME, "planner-week-${System.currentTimeMillis()}.pdf")
                put(MediaStore.Files.FileColumns.MIME_TYPE, "application/pdf")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS)
                }
            }
            val uri = context.contentResolver.insert(MediaStore.Files.getContentUri("external"), values) ?: return null
            context.contentResolver.openOutputStream(uri)?.use { document.writeTo(it) }
            return uri
        } finally {
            document.close()
        }
    }

    private fun lineOf(block: ScheduleBlock): String {
        val tz = TimeZone.currentSystemDefault()
        return "${block.startAt.toLocalDateTime(tz).format()} - ${block.endAt.toLocalDateTime(tz).format()}  ${block.title}"
    }

    private fun LocalDateTime.format(): String =
        "$dayOfWeek ${monthNumber}/$dayOfMonth ${hour.toString().padStart(2, '0')}:${minute.toString().padStart(2, '0')}"
}
