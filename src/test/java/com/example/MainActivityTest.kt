/*
 * Robolectric UI tests run MainActivity against the local site served by SiteRule. Rule order 0
 * starts the server before rule 1 launches the activity, and @Before waits until the catalogue
 * leaves Loading. The helpers find nodes by text or content description, then click them or check
 * that they are displayed or absent. The tests cover browsing, search, playback controls and a
 * download followed by its deletion.
 */
package com.example

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso.pressBack
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class MainActivityTest {
    @get:Rule(order = 0)
    val site = SiteRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @Before
    fun loadCatalogue() {
        // Robolectric's player stands in for the device's: every source plays for five seconds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        app.activity.awaitCatalogue()
    }

    private fun open(text: String) = app.onNodeWithText(text).performClick()

    private fun shown(vararg texts: String) = texts.forEach { app.onNodeWithText(it).assertIsDisplayed() }

    private fun absent(vararg texts: String) = texts.forEach { app.onNodeWithText(it).assertDoesNotExist() }

    private fun tap(description: String) = app.onNodeWithContentDescription(description).performClick()

    @Test
    fun browse() {
        open("По алфавиту")
        // Reads each title's top edge; the list equals its sorted copy only if the rows appear in
        // the listed alphabetical order.
        val tops = listOf("Bonfire", "Comet", "Dawn", "Ebb", "Glow", "Wave").map { app.onNodeWithText(it).getUnclippedBoundsInRoot().top }
        assertEquals(tops.sorted(), tops)
        tap("Back")
        open("Синглы")
        shown("Bonfire", "Comet")
        absent("Dawn", "Ebb")
        pressBack()
        open("Альбомы")
        open("Aurora")
        shown("Dawn", "Glow")
        absent("Ebb", "Bonfire")
        // Back from an album goes to the Albums list, where the Tides card is shown, and the next
        // back goes Home.
        pressBack()
        shown("Tides")
        tap("Back")
        shown("Загрузки")
    }

    @Test
    fun search() {
        // "TID" matches only the album Tides, so its tracks show and the navigation cards give way
        // to the results.
        app.onNode(hasSetTextAction()).performTextInput("TID")
        shown("Ebb", "Wave")
        absent("Bonfire", "Синглы")
        tap("Очистить")
        shown("Синглы")
        absent("Ebb")
        // A query of spaces only is blank, so the navigation cards stay.
        app.onNode(hasSetTextAction()).performTextInput("  ")
        shown("Синглы")
    }

    @Test
    fun play() {
        open("По алфавиту")
        open("Wave")
        // Two nodes: the tapped row and the mini player's title.
        app.onAllNodesWithText("Wave").assertCountEquals(2)
        tap("Пауза")
        tap("Играть")
        // Wave is last in the alphabetical playlist, and the skip makes Bonfire current, the
        // first.
        tap("Skip track")
        app.onAllNodesWithText("Bonfire").assertCountEquals(2)
        // Clicks the second Bonfire node, after which the full player's time labels are checked.
        app.onAllNodesWithText("Bonfire")[1].performClick()
        // The total time 0:05 comes from the 5000 ms that the media info provider gives every
        // source.
        shown("0:05")
        tap("Prev track")
        shown("Wave", "Tides")
        tap("Пауза")
        tap("Hide player")
        // After a pause and hiding the player, the mini player offers Play and the view model
        // reports not playing.
        app.onNodeWithContentDescription("Играть").assertExists()
        assertFalse(app.activity.viewModel().isPlaying.value)
    }

    @Test
    fun downloadAndDelete() {
        open("По алфавиту")
        // The first download button in the alphabetical list belongs to Bonfire; once it is
        // stored, five buttons remain.
        app.onAllNodesWithContentDescription("Скачать")[0].performClick()
        val downloaded = app.activity.viewModel().downloadedTracks
        waitFor { downloaded.value.isNotEmpty() }
        app.onAllNodesWithContentDescription("Скачать").assertCountEquals(5)
        val file = File(downloaded.value.single().localFilePath)
        // The file lands under files/downloads with the source's name and holds exactly the bytes
        // the site served.
        assertTrue(file.path.endsWith("/files/downloads/Bonfire.mp3"))
        assertArrayEquals(File("stubs/site/Bonfire.mp3").readBytes(), file.readBytes())
        tap("Back")
        open("Загрузки")
        shown("Bonfire")
        tap("Удалить загрузку")
        // The delete is awaited on the flow, then both the row and the file must be gone.
        waitFor { downloaded.value.isEmpty() }
        absent("Bonfire")
        assertFalse(file.exists())
    }
}
