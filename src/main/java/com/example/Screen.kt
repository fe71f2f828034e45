/*
 * Navigation destinations as a closed set; only AlbumDetails carries data, the album name.
 */
package com.example

sealed interface Screen {
    object Home : Screen
    object Downloaded : Screen
    object Singles : Screen
    object Albums : Screen
    object Alphabetical : Screen
    data class AlbumDetails(val albumName: String) : Screen
}
