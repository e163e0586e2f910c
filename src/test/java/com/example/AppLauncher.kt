package com.example

import android.graphics.Bitmap
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.view.captureToBitmapAsync
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: Robolectric plays Android's part only. It creates DayPlannerApplication and
 * MainActivity as Android would, lets the intro finish, prints what the screen shows and writes
 * target/screen.png. Not part of the test suite (run with -Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        rule.mainClock.advanceTimeBy(10_000)
        rule.waitForIdle()
        println(rule.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        val shot = rule.activity.window.decorView.captureToBitmapAsync()
        repeat(50) { if (!shot.isDone) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }
        val out = File("target/screen.png")
        out.outputStream().use { shot.get().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${out.absolutePath}")
    }
}
