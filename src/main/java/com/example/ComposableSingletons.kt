/*
 * Holds ready-made composable lambdas for icons and a search placeholder, each fixing its image,
 * accessibility description, tint and sometimes size. Each is a val on a singleton object, so its
 * lambda is created once and the same instance can be passed into slot parameters such as icons or
 * placeholders.
 */
package com.example

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object `ComposableSingletons$MainActivityKt` {
    /**
     * The 0.4 alpha is the dimmest tint here, so the delete action recedes next to the 0.7
     * download icon.
     */
    internal val deleteDownloadIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Удалить загрузку",
            tint = Color.White.copy(alpha = 0.4f)
        )
    }

    /**
     * The auto-mirrored arrow flips to point the other way in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }

    /**
     * The style is read from MaterialTheme during composition, so it follows whichever theme wraps
     * the caller.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            "Поиск песни или альбома по всем песням...",
            color = Color.White.copy(alpha = 0.5f),
            style = MaterialTheme.typography.bodyMedium
        )
    }

    /**
     * At 0.6 alpha it sits slightly brighter than the 0.5 search icon and placeholder text.
     */
    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Clear,
            contentDescription = "Очистить",
            tint = Color.White.copy(alpha = 0.6f)
        )
    }

    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = "Поиск",
            tint = Color.White.copy(alpha = 0.5f)
        )
    }

    internal val downloadIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Download,
            contentDescription = "Скачать",
            tint = Color.White.copy(alpha = 0.7f)
        )
    }

    /**
     * The previous and next icons share 36 dp so the transport row stays symmetric.
     */
    internal val previousTrackIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.SkipPrevious,
            contentDescription = "Prev track",
            modifier = Modifier.size(36.dp),
            tint = Color.White
        )
    }

    internal val nextTrackIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.SkipNext,
            contentDescription = "Next track",
            modifier = Modifier.size(36.dp),
            tint = Color.White
        )
    }

    /**
     * This uses the same SkipNext image as nextTrackIcon, but is smaller at 28 dp and has its own
     * description, so screen readers can tell the two apart.
     */
    internal val skipTrackIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.SkipNext,
            contentDescription = "Skip track",
            modifier = Modifier.size(28.dp),
            tint = Color.White
        )
    }

    /**
     * The down arrow is 36 dp, matching the size of the previous and next track icons.
     */
    internal val hidePlayerIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.KeyboardArrowDown,
            contentDescription = "Hide player",
            modifier = Modifier.size(36.dp),
            tint = Color.White
        )
    }
}
