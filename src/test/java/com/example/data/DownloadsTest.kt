/*
 * Robolectric tests of stored downloads. The repository's delete removes both file and row, even
 * when the file was never written. A row inserted straight through the DAO reaches a
 * MusicViewModel's downloadedTracks while a collector runs.
 */
package com.example.data

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.example.ui.MusicViewModel
import com.example.waitFor
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val dao = AppDatabase.getDatabase(app).downloadedTrackDao()

    /**
     * Each row uses its id as title, a logo cover and the single album, with timestamp 1.
     */
    private fun row(id: String, file: File) = DownloadedTrack(id, id, "uploads/logo.png", "Сингл", file.path, 1)

    @Test
    fun deleteRemovesFileAndRowAndRowWhenFileIsGone() = runBlocking {
        val file = File(app.filesDir, "kept.mp3").apply { writeText("x") }
        dao.insertTrack(row("kept", file))
        // This row points at a file never written, so its delete must still drop the row.
        dao.insertTrack(row("gone", File(app.filesDir, "gone.mp3")))
        val repository = MusicRepository(app, dao)
        repository.deleteDownloadedTrack("kept")
        repository.deleteDownloadedTrack("gone")
        assertFalse(file.exists())
        assertNull(dao.getTrackById("kept"))
        assertNull(dao.getTrackById("gone"))
    }

    @Test
    fun insertedRowReachesCollectorsOfTheViewModel() {
        val vm = MusicViewModel(app)
        // A collector runs in the view model's scope from before the insert until the row shows
        // up, and is then cancelled.
        val collecting = vm.viewModelScope.launch { vm.downloadedTracks.collect {} }
        runBlocking { dao.insertTrack(row("new", File(app.filesDir, "new.mp3"))) }
        waitFor { vm.downloadedTracks.value.any { it.id == "new" } }
        collecting.cancel()
        // Removes the inserted row again after collection stops.
        runBlocking { dao.deleteTrackById("new") }
    }
}
