/*
 * Draws the whole player UI from the view model's flows: catalogue state, downloaded rows and the
 * current track. Remembered local state holds the open screen, the search text and whether the
 * full player is open. When a track is current and fullPlayer is set, FullPlayer fills the
 * surface. Otherwise a column shows an optional title bar, the screen's content and, at the
 * bottom, a MiniPlayer. Each track list plays a tapped row through vm.playTrack, with that list as
 * the playlist. A row's trailing control defaults to DownloadAction, which is driven by the
 * downloaded, downloading and progress flows.
 */
package com.example

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.data.Track
import com.example.ui.MediaState
import com.example.ui.MusicViewModel

private val icons = `ComposableSingletons$MainActivityKt`
private const val SINGLE = "Сингл"

@Composable
fun MusicApp(vm: MusicViewModel) {
    val state by vm.mediaState.collectAsState()
    // Collected here, so that playTrack finds a downloaded copy to play.
    val downloaded by vm.downloadedTracks.collectAsState()
    val current by vm.currentTrack.collectAsState()
    var screen by remember { mutableStateOf<Screen>(Screen.Home) }
    var query by remember { mutableStateOf("") }
    var fullPlayer by remember { mutableStateOf(false) }
    // Only a Success state yields tracks; during Loading or Error every list screen is empty and
    // the search finds nothing.
    val tracks = (state as? MediaState.Success)?.tracks.orEmpty()
    // Back goes from AlbumDetails up to Albums and from any other screen to Home. On Home the
    // handler below is disabled, so the system handles back itself.
    val back = { screen = if (screen is Screen.AlbumDetails) Screen.Albums else Screen.Home }
    BackHandler(screen != Screen.Home, back)
    Surface(Modifier.fillMaxSize()) {
        // Copied into a local val because a delegated property can't be smart-cast; the null check
        // then types playing as Track for both players.
        val playing = current
        if (playing != null && fullPlayer) FullPlayer(vm, playing) { fullPlayer = false } else Column {
            if (screen != Screen.Home) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(back, content = icons.backIcon)
                    Text(title(screen), style = MaterialTheme.typography.titleLarge)
                }
            }
            // Weight 1 gives the screen content all the height left over, which keeps the mini
            // player pinned below it.
            Box(Modifier.weight(1f)) {
                when (val s = screen) {
                    Screen.Home -> Column {
                        // The trailing clear button exists only while the text is non-empty, and
                        // it resets the query to "".
                        OutlinedTextField(
                            query, { query = it }, Modifier.fillMaxWidth().padding(8.dp),
                            placeholder = icons.searchPlaceholder,
                            leadingIcon = icons.searchIcon,
                            trailingIcon = if (query.isEmpty()) null else {
                                { IconButton({ query = "" }, content = icons.clearSearchIcon) }
                            },
                            singleLine = true
                        )
                        // A blank query such as two spaces keeps the navigation cards. Any other
                        // query matches title or album, ignoring case: "TID" matches album "Tides"
                        // and so lists Ebb and Wave.
                        if (query.isNotBlank()) {
                            TrackList(vm, tracks.filter {
                                it.title.contains(query, ignoreCase = true) || it.album.contains(query, ignoreCase = true)
                            })
                        } else {
                            // The navigation cards always show; below them sit a spinner while
                            // loading, or the error text with a retry button, and nothing on
                            // Success.
                            listOf(Screen.Downloaded, Screen.Singles, Screen.Albums, Screen.Alphabetical).forEach {
                                NavCard(title(it)) { screen = it }
                            }
                            when (val st = state) {
                                MediaState.Loading -> CircularProgressIndicator(Modifier.padding(16.dp))
                                is MediaState.Error -> Column(Modifier.padding(16.dp)) {
                                    Text(st.message)
                                    Button(vm::fetchTracks) { Text("Повторить") }
                                }
                                is MediaState.Success -> {}
                            }
                        }
                    }
                    // Downloaded rows are mapped to Track with the same id, so tapping one plays
                    // through the same playTrack path. Its trailing control is a delete button in
                    // place of the download control.
                    Screen.Downloaded -> TrackList(
                        vm, downloaded.map { Track(it.id, it.title, it.coverUrl, it.album) }
                    ) { IconButton({ vm.deleteDownloadedTrack(it.id) }, content = icons.deleteDownloadIcon) }
                    Screen.Singles -> TrackList(vm, tracks.filter { it.album == SINGLE })
                    Screen.Albums -> Column {
                        // Album cards follow the first appearance of each album name in the
                        // catalogue, skipping SINGLE. For example, Aurora, Aurora, SINGLE, SINGLE,
                        // Tides, Tides gives the cards Aurora and Tides.
                        tracks.map { it.album }.distinct().filter { it != SINGLE }.forEach {
                            NavCard(it) { screen = Screen.AlbumDetails(it) }
                        }
                    }
                    // Sorting on the lowercased title keeps "apple" and "Banana" in alphabetical
                    // order regardless of capitals.
                    Screen.Alphabetical -> TrackList(vm, tracks.sortedBy { it.title.lowercase() })
                    is Screen.AlbumDetails -> TrackList(vm, tracks.filter { it.album == s.albumName })
                }
            }
            if (playing != null) MiniPlayer(vm, playing) { fullPlayer = true }
        }
    }
}

/**
 * Home maps to an empty title, but the title bar is never drawn on Home.
 */
private fun title(screen: Screen) = when (screen) {
    Screen.Downloaded -> "Загрузки"
    Screen.Singles -> "Синглы"
    Screen.Albums -> "Альбомы"
    Screen.Alphabetical -> "По алфавиту"
    is Screen.AlbumDetails -> screen.albumName
    Screen.Home -> ""
}

@Composable
private fun NavCard(label: String, onClick: () -> Unit) {
    Card(onClick, Modifier.fillMaxWidth().padding(8.dp, 4.dp), border = BoxDefaults.cardBorder()) {
        Text(label, Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
    }
}

// A row for each track; tapping one plays it with the list shown as its playlist.
@Composable
private fun TrackList(vm: MusicViewModel, tracks: List<Track>, action: @Composable (Track) -> Unit = { DownloadAction(vm, it) }) {
    LazyColumn {
        // Track ids serve as item keys, and Compose's lazy list throws on a repeated key, so each
        // list must hold distinct ids.
        items(tracks, key = { it.id }) { track ->
            Row(
                Modifier.fillMaxWidth().clickable { vm.playTrack(track, tracks) }.padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AsyncImage(track.fullCoverUrl, null, Modifier.size(48.dp))
                Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                    Text(track.title)
                    Text(track.album, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                }
                // The action slot lets the Downloaded screen swap the download control for a
                // delete button.
                action(track)
            }
        }
    }
}

@Composable
private fun DownloadAction(vm: MusicViewModel, track: Track) {
    val downloaded by vm.downloadedTracks.collectAsState()
    val downloading by vm.downloadingIds.collectAsState()
    val progresses by vm.downloadProgresses.collectAsState()
    // The downloaded check comes first, so a finished track shows no control even if its id is
    // still in the downloading set.
    when {
        downloaded.any { it.id == track.id } -> {}
        // The progress lambda reads the map at draw time and gives 0 until a value for this id
        // arrives.
        track.id in downloading -> CircularProgressIndicator({ progresses[track.id] ?: 0f }, Modifier.size(24.dp))
        else -> IconButton({ vm.downloadTrack(track) }, content = icons.downloadIcon)
    }
}

@Composable
private fun PlayPause(vm: MusicViewModel) {
    val isPlaying by vm.isPlaying.collectAsState()
    // The icon and its content description follow isPlaying, so the button reads "Пауза" while
    // playing and "Играть" while paused.
    IconButton(vm::togglePlayPause) {
        Icon(
            if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
            if (isPlaying) "Пауза" else "Играть",
            Modifier.size(36.dp)
        )
    }
}

@Composable
private fun MiniPlayer(vm: MusicViewModel, track: Track, open: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = open).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(track.fullCoverUrl, null, Modifier.size(40.dp))
        // The title is cut to one line so a long name can't push the buttons out of the row.
        Text(track.title, Modifier.weight(1f).padding(horizontal = 12.dp), maxLines = 1)
        PlayPause(vm)
        IconButton(vm::nextTrack, content = icons.skipTrackIcon)
    }
}

@Composable
private fun FullPlayer(vm: MusicViewModel, track: Track, hide: () -> Unit) {
    val duration by vm.duration.collectAsState()
    val position by vm.currentPosition.collectAsState()
    Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        IconButton(hide, Modifier.align(Alignment.Start), content = icons.hidePlayerIcon)
        // The cover shrinks on short screens, so that the controls stay in view.
        AsyncImage(track.fullCoverUrl, null, Modifier.weight(1f, fill = false).aspectRatio(1f))
        Text(track.title, style = MaterialTheme.typography.headlineSmall)
        Text(track.album, color = Color.Gray)
        // The upper bound is raised to at least 1, so a duration of 0 before loading still gives
        // the valid range 0..1. Each drag step seeks to the whole millisecond.
        Slider(
            position.toFloat(), { vm.seekTo(it.toInt()) },
            valueRange = 0f..duration.coerceAtLeast(1).toFloat()
        )
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            Text(time(position))
            Text(time(duration))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(vm::prevTrack, content = icons.previousTrackIcon)
            PlayPause(vm)
            IconButton(vm::nextTrack, content = icons.nextTrackIcon)
        }
    }
}

/**
 * Milliseconds become m:ss, with minutes not wrapped at an hour: 5000 gives "0:05", 125000 gives
 * "2:05" and 3600000 gives "60:00".
 */
private fun time(ms: Int) = "%d:%02d".format(ms / 60000, ms / 1000 % 60)
