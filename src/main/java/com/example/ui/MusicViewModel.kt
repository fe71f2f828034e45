/*
 * Holds the screen state for a track catalogue, single-player playback and downloads, all exposed
 * as StateFlows. fetchTracks fills mediaState from the repository. playTrack builds one
 * MediaPlayer per track, using the downloaded file when there is one and the remote URL otherwise.
 * nextTrack and prevTrack walk the stored playlist and wrap at its ends. A coroutine started in
 * init copies the player position every 250 ms, and onCleared stops it and releases the player.
 */
package com.example.ui

import android.app.Application
import android.media.MediaPlayer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.DownloadedTrack
import com.example.data.MusicRepository
import com.example.data.Track
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MusicViewModel(application: Application) : AndroidViewModel(application) {
    private val db = AppDatabase.getDatabase(application)
    private val repository = MusicRepository(application, db.downloadedTrackDao())

    private val _mediaState = MutableStateFlow<MediaState>(MediaState.Loading)
    val mediaState: StateFlow<MediaState> = _mediaState.asStateFlow()

    /**
     * Kept shared for 5 seconds after the last subscriber leaves, starting from an empty list;
     * playTrack reads only its current value, so a local copy is found only once the upstream has
     * emitted.
     */
    val downloadedTracks: StateFlow<List<DownloadedTrack>> = repository.downloadedTracks
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Ids of downloads in flight; downloadTrack uses it to ignore a repeated request for the same
     * id.
     */
    private val _downloadingIds = MutableStateFlow<Set<String>>(emptySet())
    val downloadingIds: StateFlow<Set<String>> = _downloadingIds.asStateFlow()

    /**
     * Progress per track id as reported by the repository callback; the entry is removed once the
     * download call returns.
     */
    private val _downloadProgresses = MutableStateFlow<Map<String, Float>>(emptyMap())
    val downloadProgresses: StateFlow<Map<String, Float>> = _downloadProgresses.asStateFlow()

    // Current playing track state
    private val _currentTrack = MutableStateFlow<Track?>(null)
    val currentTrack: StateFlow<Track?> = _currentTrack.asStateFlow()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    /**
     * Milliseconds reported by the prepared player; it stays 0 until the first track is prepared.
     */
    private val _duration = MutableStateFlow(0)
    val duration: StateFlow<Int> = _duration.asStateFlow()

    private val _currentPosition = MutableStateFlow(0)
    val currentPosition: StateFlow<Int> = _currentPosition.asStateFlow()

    // Playlist context
    private var currentPlaylist: List<Track> = emptyList()

    // MediaPlayer controller
    private var mediaPlayer: MediaPlayer? = null
    private var progressJob: Job? = null

    init {
        // Automatically fetch tracks on load
        fetchTracks()
        startProgressPoll()
    }

    /**
     * Each call resets the state to Loading, and any empty result is shown as the same Error
     * message whatever caused it.
     */
    fun fetchTracks() {
        viewModelScope.launch {
            _mediaState.value = MediaState.Loading
            val tracks = repository.fetchMediaTracks()
            if (tracks.isNotEmpty()) {
                _mediaState.value = MediaState.Success(tracks)
            } else {
                _mediaState.value = MediaState.Error("Не удалось загрузить музыку. Проверьте интернет-соединение.")
            }
        }
    }

    /**
     * Playlist and track are recorded before the player is ready, so the selection changes at
     * once; for example, a track whose id matches a downloaded entry plays from its localFilePath
     * instead of fullAudioUrl.
     */
    fun playTrack(track: Track, playlist: List<Track>) {
        viewModelScope.launch {
            currentPlaylist = playlist
            _currentTrack.value = track
            
            // Release previous player if any
            mediaPlayer?.release()
            mediaPlayer = null

            val downloadedCopy = downloadedTracks.value.find { it.id == track.id }
            val sourcePath = downloadedCopy?.localFilePath ?: track.fullAudioUrl

            // A new player is created for every track, because the previous one was released above
            // and cannot be reused.
            val player = MediaPlayer()
            try {
                player.setDataSource(sourcePath)
                player.prepareAsync()
                player.setOnPreparedListener { mp ->
                    try {
                        mp.start()
                        _isPlaying.value = true
                        _duration.value = mp.duration
                    } catch (e: Exception) {
                        e.printStackTrace()
                        _isPlaying.value = false
                    }
                }
                // Reaching the end chains into nextTrack, so playback continues through the
                // playlist and loops back to the first track.
                player.setOnCompletionListener {
                    try {
                        nextTrack()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Returning true marks the error as handled, which keeps MediaPlayer from also
                // invoking the completion listener and skipping ahead.
                player.setOnErrorListener { _, _, _ ->
                    _isPlaying.value = false
                    true
                }
                // Stored only after setup succeeds; if setDataSource throws, the player is released,
                // mediaPlayer stays null and togglePlayPause and seekTo do nothing.
                mediaPlayer = player
            } catch (e: Exception) {
                e.printStackTrace()
                player.release()
                _isPlaying.value = false
            }
        }
    }

    fun togglePlayPause() {
        // Does nothing before a player has been stored; the isPlaying flag is set from the
        // player's own state, not from the flow.
        val player = mediaPlayer ?: return
        try {
            if (player.isPlaying) {
                player.pause()
                _isPlaying.value = false
            } else {
                player.start()
                _isPlaying.value = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            _isPlaying.value = false
        }
    }

    fun seekTo(positionMs: Int) {
        try {
            mediaPlayer?.seekTo(positionMs)
            // The position is published at once rather than waiting for the poll, which only
            // updates while playing.
            _currentPosition.value = positionMs
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun nextTrack() {
        val current = _currentTrack.value ?: return
        if (currentPlaylist.isEmpty()) return
        // With three tracks and the current one at index 2, the first branch fails and index 0
        // plays; an id not in the playlist gives -1 and also starts from index 0.
        val index = currentPlaylist.indexOfFirst { it.id == current.id }
        if (index != -1 && index < currentPlaylist.size - 1) {
            playTrack(currentPlaylist[index + 1], currentPlaylist)
        } else if (currentPlaylist.isNotEmpty()) {
            playTrack(currentPlaylist[0], currentPlaylist) // Repeat from beginning
        }
    }

    fun prevTrack() {
        val current = _currentTrack.value ?: return
        if (currentPlaylist.isEmpty()) return
        // At index 0, or when the id is not found, the last track plays.
        val index = currentPlaylist.indexOfFirst { it.id == current.id }
        if (index != -1 && index > 0) {
            playTrack(currentPlaylist[index - 1], currentPlaylist)
        } else if (currentPlaylist.isNotEmpty()) {
            playTrack(currentPlaylist.last(), currentPlaylist) // Move to end
        }
    }

    fun downloadTrack(track: Track) {
        // The id is added before launching so a second call made before the coroutine runs is
        // already rejected.
        if (_downloadingIds.value.contains(track.id)) return
        _downloadingIds.value = _downloadingIds.value + track.id
        viewModelScope.launch {
            repository.downloadTrack(track) { progress ->
                _downloadProgresses.value = _downloadProgresses.value + (track.id to progress)
            }
            _downloadingIds.value = _downloadingIds.value - track.id
            _downloadProgresses.value = _downloadProgresses.value - track.id
        }
    }

    fun deleteDownloadedTrack(trackId: String) {
        viewModelScope.launch {
            repository.deleteDownloadedTrack(trackId)
        }
    }

    /**
     * Runs for the ViewModel's lifetime; a paused player is skipped, so the last position stays
     * shown.
     */
    private fun startProgressPoll() {
        progressJob?.cancel()
        progressJob = viewModelScope.launch {
            while (true) {
                try {
                    mediaPlayer?.let { player ->
                        if (player.isPlaying) {
                            _currentPosition.value = player.currentPosition
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                delay(250)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The poll is stopped before the player is released, and the reference is cleared so no
        // later call reaches the released instance.
        progressJob?.cancel()
        try {
            mediaPlayer?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mediaPlayer = null
    }
}
