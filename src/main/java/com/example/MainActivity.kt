package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import com.example.ui.MusicViewModel

// Every composable lambda here captures the view model, so the compiler makes no
// ComposableSingletons$MainActivityKt of its own beside the one in ComposableSingletons.kt.
class MainActivity : ComponentActivity() {
    /**
     * viewModels() keeps this instance in the activity's ViewModelStore, so tests reach the same
     * one through ViewModelProvider(this).
     */
    private val viewModel: MusicViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                MusicApp(viewModel)
            }
        }
    }
}
