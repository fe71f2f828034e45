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

/**
 * Each slot content is a stored val, so it is created once and the same instance is passed
 * wherever it is referenced.
 */
object `ComposableSingletons$MainActivityKt` {
    /**
     * The 40% white tint is the faintest among these icons.
     */
    internal val `lambda$-1578607161`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Удалить загрузку",
            tint = Color.White.copy(alpha = 0.4f)
        )
    }

    internal val `lambda$-1709670887`: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }

    /**
     * This placeholder text uses the same 50% white as the search icon, so the hint and the icon
     * look equally muted.
     */
    internal val `lambda$-331882304`: @Composable () -> Unit = {
        Text(
            "Поиск песни или альбома по всем песням...",
            color = Color.White.copy(alpha = 0.5f),
            style = MaterialTheme.typography.bodyMedium
        )
    }

    internal val `lambda$-196266438`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Clear,
            contentDescription = "Очистить",
            tint = Color.White.copy(alpha = 0.6f)
        )
    }

    internal val `lambda$-2027905663`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = "Поиск",
            tint = Color.White.copy(alpha = 0.5f)
        )
    }

    internal val `lambda$1259947080`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Download,
            contentDescription = "Скачать",
            tint = Color.White.copy(alpha = 0.7f)
        )
    }

    /**
     * The previous and next buttons share 36 dp, while the skip control below is smaller at 28 dp.
     */
    internal val `lambda$1494336743`: @Composable () -> Unit = {
        Icon(
            Icons.Default.SkipPrevious,
            contentDescription = "Prev track",
            modifier = Modifier.size(36.dp),
            tint = Color.White
        )
    }

    internal val `lambda$219937680`: @Composable () -> Unit = {
        Icon(
            Icons.Default.SkipNext,
            contentDescription = "Next track",
            modifier = Modifier.size(36.dp),
            tint = Color.White
        )
    }

    /**
     * This reuses the SkipNext glyph with its own content description, so accessibility services
     * can tell it apart from the next-track button.
     */
    internal val `lambda$545194302`: @Composable () -> Unit = {
        Icon(
            Icons.Default.SkipNext,
            contentDescription = "Skip track",
            modifier = Modifier.size(28.dp),
            tint = Color.White
        )
    }

    internal val `lambda$695025470`: @Composable () -> Unit = {
        Icon(
            Icons.Default.KeyboardArrowDown,
            contentDescription = "Hide player",
            modifier = Modifier.size(36.dp),
            tint = Color.White
        )
    }
}
