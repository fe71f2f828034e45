package com.example

import androidx.lifecycle.ViewModelProvider
import com.example.ui.MediaState
import com.example.ui.MusicViewModel
import com.sun.net.httpserver.HttpsServer
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper
import stubs.TracksSite

/** Serves the stand-in site (stubs/) around each test, from before its activity starts. */
class SiteRule : ExternalResource() {
    private lateinit var server: HttpsServer

    override fun before() {
        server = TracksSite.start("stubs/site")
    }

    /**
     * Stops at once, freeing port 443 for the next test's server.
     */
    override fun after() = server.stop(0)
}

/**
 * The default starts a server when the call is made; the server is stopped even if the block
 * throws.
 */
fun <T> withSite(server: HttpsServer = TracksSite.start("stubs/site"), block: () -> T): T =
    try { block() } finally { server.stop(0) }

/** Runs the main looper until the condition holds, for at most 15 seconds. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Runs work posted to the main thread; the sleep gives background threads time between
        // checks.
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}

fun MainActivity.viewModel() = ViewModelProvider(this)[MusicViewModel::class.java]

/** Waits for the catalogue to leave Loading and gives its state. */
fun MusicViewModel.awaitCatalogue(): MediaState {
    waitFor { mediaState.value !is MediaState.Loading }
    return mediaState.value
}

fun MainActivity.awaitCatalogue() = viewModel().awaitCatalogue()
