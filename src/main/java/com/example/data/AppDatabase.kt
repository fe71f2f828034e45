/*
 * Room database with the downloaded_tracks table only, at version 1 without an exported schema;
 * getDatabase hands out one instance per process, whose DAO the repository and tests use.
 */
package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [DownloadedTrack::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun downloadedTrackDao(): DownloadedTrackDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        // One file database per process, shared by every caller.
        fun getDatabase(context: Context): AppDatabase = instance ?: synchronized(this) {
            // The second null check inside the lock stops two racing callers from building two
            // instances. The application context keeps an activity from being held.
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "music_database")
                .build().also { instance = it }
        }
    }
}
