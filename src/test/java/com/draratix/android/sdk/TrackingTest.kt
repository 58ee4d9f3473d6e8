/*
 * Tests time-based tracking while Robolectric's system clock is advanced by hand. It covers the
 * pausable stopwatch, a URL viewability tracker forwarding to a view time reporter, and sampled
 * view time posting. It also covers click handling of a media view in full screen and inline
 * modes.
 */
package com.draratix.android.sdk

import android.app.Activity
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.timing.PausableStopwatch
import com.draratix.android.sdk.tracking.UrlTrackerFactory
import com.draratix.android.sdk.viewing.ViewTimeReporter
import com.mbridge.msdk.nativex.view.MBMediaView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    private val test = TestSdk()
    private val events = test.sdk.eventController

    @After
    fun stop() = test.stop()

    private fun advance(millis: Long) = ShadowSystemClock.advanceBy(Duration.ofMillis(millis))

    @Test
    fun pausableStopwatchCountsOnlyRunningTime() {
        // The null clock follows the advanced system clock. A second start while running and a
        // second stop while stopped change nothing, so 100 + 50 counts and the idle 1000 does not.
        val stopwatch = PausableStopwatch(null, 1)
        stopwatch.start()
        advance(100)
        stopwatch.start()
        advance(50)
        stopwatch.stop()
        stopwatch.stop()
        advance(1000)
        assertEquals(150, stopwatch.elapsedTime)
        stopwatch.start()
        advance(30)
        assertEquals(180, stopwatch.elapsedTime)
        // With a given clock, elapsed is its reading minus the reading at start: 12 - 7 = 5.
        var now = 7L
        val givenClock = PausableStopwatch({ now }, 0).apply { start() }
        now = 12
        assertEquals(5, givenClock.elapsedTime)
    }

    @Test
    fun viewabilityTrackerPostsTimedRangesAndForwardsEvents() {
        val tracker = UrlTrackerFactory(events, test.sdk.container.coroutineScope).createTracker("http://t/px")
        runBlocking {
            // The early sendViewEnd before any start adds no range. The logged ranges are the 40
            // ms pause and the 290 ms view time, and the reporter posts 290 to /viewings.
            tracker.forwardEvents(ViewTimeReporter(events, 1f, "tok", "v-1", ThreadAssert()))
            tracker.sendViewEnd()
            tracker.sendViewStart()
            advance(250)
            tracker.sendPause()
            advance(40)
            tracker.sendResume()
            tracker.sendViewEnd()
            tracker.sendViewTime(290)
        }
        assertEquals("/viewings/v-1 {\"duration\":\"290\",\"distributorid\":\"dist-1\",\"uid\":\"user-1\",\"token\":\"tok\"}", test.awaitRequest())
        test.awaitCall("duration=290")
        // Keeps the text after the first & of each logged call, so only the duration part is
        // compared.
        val ranges = test.calls().lines().map { it.substringAfter("&") }
        assertEquals(listOf("duration=40\\\"]\"]", "duration=290\\\"]\"]"), ranges)
    }

    @Test
    fun viewTimeReporterSendsSampledPositiveTimes() {
        runBlocking {
            // A rate of 0 samples nothing and a zero time is skipped, so only the 1500 ms report
            // reaches the server.
            ViewTimeReporter(events, 0f, "tok", "v-2", ThreadAssert()).sendViewTime(500)
            val reporter = ViewTimeReporter(events, 1f, "tok", "v-2", ThreadAssert())
            reporter.sendViewTime(0)
            reporter.sendViewTime(1500)
        }
        assertTrue(test.awaitRequest().startsWith("/viewings/v-2 {\"duration\":\"1500\""))
        assertTrue(test.requests.isEmpty())
    }

    @Test
    fun mediaViewClickGoesFullScreenResumesOrIsIgnored() {
        // A click enters full screen with auto hide off, and a second click shows the full screen
        // UI. Inline, clicks before loading ends do not resume playback; the next click resumes
        // once and the view stays inline.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val fullScreen = MBMediaView(activity)
        fullScreen.performClick()
        assertTrue(fullScreen.isFullScreen && !fullScreen.autoHide)
        fullScreen.performClick()
        assertTrue(fullScreen.fullScreenUiShown)

        val inline = MBMediaView(activity)
        inline.isInlineMode = true
        inline.performClick()
        inline.controller.loading = true
        inline.controller.playing = true
        inline.performClick()
        assertEquals(0, inline.playbackResumed)
        inline.controller.loading = false
        inline.performClick()
        assertEquals("1 false", "${inline.playbackResumed} ${inline.isFullScreen}")
    }
}
