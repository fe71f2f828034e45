/*
 * Tests catalogue loading against TracksSite through MusicViewModel and MusicRepository. One test
 * checks the exact tracks parsed from the served folder. Another checks the error state with no
 * server, then recovery through fetchTracks once the site is up. A third checks which page lines
 * the parser keeps when the test serves its own page.
 */
package com.example.ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.MusicRepository
import com.example.data.Track
import com.example.awaitCatalogue
import com.example.waitFor
import com.example.withSite
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.TracksSite

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun loadsExactlyTheSiteTracks() = withSite {
        // Each id is the source path relative to the site root, in sorted path order. Tracks
        // without a cover get uploads/logo.png, and those outside a subfolder get the single album
        // name.
        val tracks = listOf(
            Track("Aurora/Dawn.mp3", "Dawn", "Aurora/cover.png", "Aurora"),
            Track("Aurora/Glow.mp3", "Glow", "Aurora/cover.png", "Aurora"),
            Track("Bonfire.mp3", "Bonfire", "uploads/logo.png", "Сингл"),
            Track("Comet.mp3", "Comet", "uploads/logo.png", "Сингл"),
            Track("Tides/Ebb.mp3", "Ebb", "Tides/cover.png", "Tides"),
            Track("Tides/Wave.mp3", "Wave", "Tides/cover.png", "Tides")
        )
        assertEquals(MediaState.Success(tracks), MusicViewModel(app).awaitCatalogue())
    }

    @Test
    fun errorWhileTheSiteIsDownThenRetryLoads() {
        val vm = MusicViewModel(app)
        // No server runs yet, so the first load ends in the error state with this message.
        assertEquals(MediaState.Error("Не удалось загрузить музыку. Проверьте интернет-соединение."), vm.awaitCatalogue())
        withSite {
            vm.fetchTracks()
            waitFor { vm.mediaState.value is MediaState.Success }
        }
    }

    @Test
    fun pageLinesWithoutSourceOrTitleOrClosingQuoteAndRepeatsAreLeftOut() {
        // server() gives a bound but unstarted server, so the test can install its own page before
        // starting it.
        val server = TracksSite.server()
        server.createContext("/") { exchange ->
            val page = """
                <div data-title="No source"></div>
                <div data-src="a.mp3"></div>
                <div data-src="b.mp3" data-title="First"></div>
                <div data-src="b.mp3" data-title="Second"></div>
                <div data-src="c.mp3" data-title="Unclosed></div>
                <div data-src="d.mp3" data-title="D" data-cover="d.png" data-album="Unclosed></div>
            """.toByteArray()
            exchange.sendResponseHeaders(200, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
        }
        server.start()
        val tracks = withSite(server) {
            runBlocking { MusicRepository(app, AppDatabase.getDatabase(app).downloadedTrackDao()).fetchMediaTracks() }
        }
        // Only two lines are kept. The line without a source and a.mp3 without a title are
        // dropped, and the repeated b.mp3 keeps its first title. c.mp3's title has no closing
        // quote and is dropped. d.mp3 keeps its title and cover, and with its album unclosed it
        // falls back to the single album.
        assertEquals(listOf(Track("b.mp3", "First", "uploads/logo.png", "Сингл"), Track("d.mp3", "D", "d.png", "Сингл")), tracks)
    }
}
