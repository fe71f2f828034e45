/*
 * Loading, a loaded track list, or an error message; sealed, so `when` checks are exhaustive.
 */
package com.example.ui

import com.example.data.Track

sealed interface MediaState {
    object Loading : MediaState
    data class Success(val tracks: List<Track>) : MediaState
    data class Error(val message: String) : MediaState
}
