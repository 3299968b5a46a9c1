/*
 * Launches MainActivity through the Compose test rule and waits until the screen shows the text
 * Done. It then prints the full semantics tree and draws the activity's window into a PNG file.
 */
package com.ralmeria.planner

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host here: MainActivity under Robolectric. Prints the screen's semantics
 * tree and saves target/screenshot.png. Run: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // Polls the merged tree for up to 10 seconds and fails on timeout. Any text containing
        // Done matches, such as the onboarding button or its hint.
        compose.waitUntil(10_000) { compose.onRoot().printToString().contains("Done") }
        println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        val out = File("target/screenshot.png")
        val view = compose.activity.window.decorView
        // The bitmap takes the decor view's size, and the native graphics mode is what makes
        // drawing into it produce real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }
}
