/*
 * Scrapes a remote HTML page into Track objects and downloads tracks into app storage, recording
 * each one through DownloadedTrackDao. downloadTrack streams a track's audio to a file and only
 * then inserts a row. deleteDownloadedTrack reads that row to find the file before deleting both.
 * Network and file work runs on Dispatchers.IO.
 */
package com.example.data

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class MusicRepository(
    private val context: Context,
    private val downloadedTrackDao: DownloadedTrackDao
) {
    /**
     * One client is shared by every request this repository makes.
     */
    private val client = OkHttpClient()

    val downloadedTracks: Flow<List<DownloadedTrack>> = downloadedTrackDao.getAllDownloadedTracks()

    suspend fun fetchMediaTracks(): List<Track> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://tracks.example/media.php")
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/100.0.0.0 Safari/537.36")
                .build()
            
            val response = client.newCall(request).execute()
            // A missing body yields an empty list rather than an error.
            val body = response.body?.string() ?: return@withContext emptyList()
            
            val tracks = mutableListOf<Track>()
            val lines = body.lines()
            // Parsing is per line, so a track's attributes are found only when they sit on the
            // same line as its data-src.
            for (line in lines) {
                if (line.contains("data-src=")) {
                    val srcAttr = extractAttribute(line, "data-src")
                    val titleAttr = extractAttribute(line, "data-title")
                    val coverAttr = extractAttribute(line, "data-cover")
                    val albumAttr = extractAttribute(line, "data-album")
                    
                    // Lines without both a source and a title are skipped. A missing cover falls
                    // back to a relative path that Track.fullCoverUrl resolves against the site
                    // root.
                    if (srcAttr.isNotEmpty() && titleAttr.isNotEmpty()) {
                        tracks.add(
                            Track(
                                id = srcAttr,
                                title = titleAttr,
                                coverUrl = coverAttr.ifEmpty { "uploads/logo.png" },
                                album = albumAttr.ifEmpty { "Сингл" }
                            )
                        )
                    }
                }
            }
            
            // Repeated sources keep only their first occurrence, in page order.
            tracks.distinctBy { it.id }
        } catch (e: Exception) {
            // Any failure, such as a network error, is logged and turns into an empty list.
            e.printStackTrace()
            emptyList()
        }
    }

    // Returns the value of attrName="..." in the line, or "" if it is missing or unterminated.
    private fun extractAttribute(line: String, attrName: String): String {
        // Example: for attrName data-title and a line containing data-title="Song", the search
        // text is data-title=" and the result is Song.
        val search = "$attrName=\""
        val startIdx = line.indexOf(search)
        if (startIdx == -1) return ""
        
        val subStr = line.substring(startIdx + search.length)
        val endIdx = subStr.indexOf("\"")
        if (endIdx == -1) return ""
        
        return subStr.substring(0, endIdx)
    }

    /**
     * Errors are logged, not thrown. Callers can tell success only by a row appearing in
     * downloadedTracks.
     */
    suspend fun downloadTrack(track: Track, onProgress: (Float) -> Unit = {}): Unit = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url(track.fullAudioUrl)
                .build()
            
            val response = client.newCall(request).execute()
            // A non-success status closes the response and returns silently, with no file written
            // and no row inserted.
            if (!response.isSuccessful) {
                response.close()
                return@withContext
            }
            
            val body = response.body ?: return@withContext
            // This is -1 when the server sends no length, and then no progress is reported.
            val contentLength = body.contentLength()
            
            val downloadsDir = File(context.filesDir, "downloads")
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs()
            }
            
            // Example: id uploads/a.mp3 is saved as uploads_a.mp3, so no subdirectory is created.
            // Downloading the same id again overwrites the file.
            val safeFileName = track.id.replace("/", "_")
            val destFile = File(downloadsDir, safeFileName)
            
            val inputStream = body.byteStream()
            val outputStream = FileOutputStream(destFile)
            
            try {
                val buffer = ByteArray(8192)
                var bytesRead: Int
                var totalBytesRead: Long = 0
            
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead
                    if (contentLength > 0) {
                        // Progress is the fraction copied: after 8192 of 32768 bytes it reports
                        // 0.25.
                        onProgress(totalBytesRead.toFloat() / contentLength.toFloat())
                    }
                }
            
                outputStream.flush()
            } catch (e: Exception) {
                // A failed copy leaves no partial file behind.
                destFile.delete()
                throw e
            } finally {
                outputStream.close()
                inputStream.close()
            }
            
            // The row is inserted only after the copy finished, so it points at a complete file.
            val downloadedTrack = DownloadedTrack(
                id = track.id,
                title = track.title,
                coverUrl = track.coverUrl,
                album = track.album,
                localFilePath = destFile.absolutePath,
                downloadTimestamp = System.currentTimeMillis()
            )
            downloadedTrackDao.insertTrack(downloadedTrack)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun deleteDownloadedTrack(id: String): Unit = withContext(Dispatchers.IO) {
        // An unknown id does nothing. Otherwise the file is removed if present, and the row is
        // removed either way.
        val track = downloadedTrackDao.getTrackById(id)
        track?.let {
            val file = File(it.localFilePath)
            if (file.exists()) {
                file.delete()
            }
            downloadedTrackDao.deleteTrackById(id)
        }
    }
}
