/*
 * Holds one scraped track. Its id, and any cover not starting with http, are resolved against the
 * site root.
 */
package com.example.data

data class Track(
    val id: String,
    val title: String,
    val coverUrl: String,
    val album: String
) {
    val fullAudioUrl: String
        get() = "https://tracks.example/$id"

    val fullCoverUrl: String
        get() = if (coverUrl.startsWith("http")) {
            coverUrl
        } else {
            "https://tracks.example/$coverUrl"
        }
}
