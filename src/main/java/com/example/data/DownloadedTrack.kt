/*
 * Room row for one downloaded track, keyed by catalogue id; downloadTimestamp orders the downloads
 * list.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "downloaded_tracks")
data class DownloadedTrack(
    @PrimaryKey val id: String,
    val title: String,
    val coverUrl: String,
    val album: String,
    val localFilePath: String,
    val downloadTimestamp: Long
)
