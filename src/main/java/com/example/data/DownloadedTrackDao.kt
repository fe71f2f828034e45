/*
 * Room access to downloaded tracks: a Flow of every row, which Room re-emits when the table
 * changes, plus suspend insert-or-replace, lookup and delete by id.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadedTrackDao {
    /**
     * Newest download first, as rows are ordered by timestamp descending.
     */
    @Query("SELECT * FROM downloaded_tracks ORDER BY downloadTimestamp DESC")
    fun getAllDownloadedTracks(): Flow<List<DownloadedTrack>>

    // A second download of the same id replaces the row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTrack(track: DownloadedTrack)

    /**
     * Gives null when no row has the id.
     */
    @Query("SELECT * FROM downloaded_tracks WHERE id = :id")
    suspend fun getTrackById(id: String): DownloadedTrack?

    @Query("DELETE FROM downloaded_tracks WHERE id = :id")
    suspend fun deleteTrackById(id: String)
}
