package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, not a test: README's start command runs it. Robolectric hosts MainActivity with
 * the stand-in site up; once the catalogue has loaded, it prints the texts on the screen and saves
 * the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    /**
     * The site starts before the activity, whose view model fetches the catalogue as soon as it is
     * created.
     */
    @get:Rule(order = 0)
    val site = SiteRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        // Waiting first means the texts and picture show the menu, not the loading ring.
        app.activity.awaitCatalogue()
        app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it) }
        val view = app.activity.window.decorView
        // NATIVE graphics mode is what gives this drawing real pixels under Robolectric.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The target folder must already exist, or opening the stream throws.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved as target/screen.png")
    }
}
