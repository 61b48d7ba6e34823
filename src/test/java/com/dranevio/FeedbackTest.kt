/*
 * Drives the feedback screen end to end under Robolectric against a local SkyServer, checking the
 * files in its received directory, the dialogs shown and the analytics hits the Tracker recorded.
 * Each test calls start(), which boots MainActivity, passes the tutorial and caches a photo
 * through ImageProvider; then open() and fill() set up a submission and click() presses buttons.
 * Uploads are counted by kept(), so a test takes the count before submitting and waits with
 * await() until it grows. Network work runs off the main thread, so await() sleeps for real time
 * while idling the main looper.
 */
package com.dranevio

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.dranevio.domain.providers.ImageProvider
import com.google.android.gms.analytics.Tracker
import com.google.android.material.textfield.TextInputLayout
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private lateinit var activity: MainActivity
    private lateinit var nav: NavController
    private lateinit var photo: ByteArray

    /**
     * Koin is stopped after each test so the next test's app start can start it again.
     */
    @After
    fun tearDown() {
        SkyServer.stop()
        stopKoin()
    }

    @Test
    fun feedbackReachesTheServerWithAndWithoutThePhoto() {
        SkyServer.start()
        start()
        // Uploads are numbered from 1 and counted by kept(), so this test's two are expected at
        // before + 1 and before + 2.
        val before = kept()
        open()
        fill("ann@example.com", "Lovely skies")
        click(R.id.good_review_rb)
        click(R.id.done_img_btn)
        // The send finishes off the main thread, so the test polls until the file count grows and
        // navigation is back on the chooser.
        await { kept() == before + 1 && nav.currentDestination?.id == R.id.chooseImageFragment }
        assertEquals(str(R.string.feedback_submitted_dialog_message), dialogText(android.R.id.message))
        open()
        fill("bob@example.com", "Too dark")
        click(R.id.bad_review_rb)
        // The first submission carried the photo without touching this checkbox, so this click is
        // expected to send the second one without an attachment, as the file check below asserts.
        click(R.id.image_attachment_chkbx)
        click(R.id.done_img_btn)
        await { kept() == before + 2 && nav.currentDestination?.id == R.id.chooseImageFragment }

        // A good review is expected as featureQuality 2 and a bad one as 0, with featureType 1 in
        // both; the JSON must match exactly, key order included.
        assertEquals("""{"featureQuality":2,"featureType":1,"email":"ann@example.com","message":"Lovely skies"}""", received(before + 1, "json").readText())
        assertTrue(photo.contentEquals(received(before + 1, "file").readBytes()))
        assertEquals("""{"featureQuality":0,"featureType":1,"email":"bob@example.com","message":"Too dark"}""", received(before + 2, "json").readText())
        assertFalse(received(before + 2, "file").exists())
        // &ec, &ea and &el are the Google Analytics keys for event category, action and label; one
        // Complete hit per successful send is expected.
        assertEquals(2, hits().count { it["&ec"] == "Feedback" && it["&ea"] == "Sending" && it["&el"] == "Complete" })
    }

    @Test
    fun emptyOrMalformedEmailGetsItsMessageAndSendsNothing() {
        SkyServer.start()
        start()
        val before = kept()
        open()
        val layout = activity.findViewById<TextInputLayout>(R.id.email_ti)
        fill("", "Hi")
        click(R.id.done_img_btn)
        // An empty email and a malformed one ("a@b") must each put their own error text on the
        // TextInputLayout.
        assertEquals(str(R.string.feedback_empty_email_message), layout.error)
        fill("a@b", "Hi")
        click(R.id.done_img_btn)
        assertEquals(str(R.string.feedback_incorrect_email_message), layout.error)
        // Real time passes so that any upload started off the main thread would have reached the
        // server before the count is checked.
        Thread.sleep(500)
        idle()
        assertEquals(before, kept())
        assertEquals(R.id.feedbackFragment, nav.currentDestination?.id)
        // The blocking overlay must not stay up after a rejected submit.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.blocking_overlay).visibility)
    }

    @Test
    fun failedSendShowsTheErrorDialogWhoseTryAgainSendsAgain() {
        start()
        open()
        fill("ann@example.com", "Hello")
        click(R.id.done_img_btn)
        // Server down: no answer at all.
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(str(R.string.try_again), dialogText(android.R.id.button1))
        // &exd is the analytics exception description key; the failure must be reported there as
        // well.
        assertTrue(hits().any { it["&exd"].orEmpty().startsWith("Server Error: ") })

        // An error status: a server that refuses every request.
        val refusing = HttpServer.create(InetSocketAddress("127.0.0.1", SkyServer.PORT), 0).apply {
            createContext("/") { it.sendResponseHeaders(400, -1); it.close() }
            start()
        }
        // Kept so the wait below can tell the new error dialog from the one whose button is
        // pressed.
        val first = ShadowDialog.getLatestDialog()
        dialogButton().performClick()
        try {
            await { ShadowDialog.getLatestDialog() !== first && ShadowDialog.getLatestDialog().isShowing }
        } finally {
            // Stopped in finally so the port is free for SkyServer.start() even if the wait fails.
            refusing.stop(0)
        }
        assertEquals(str(R.string.server_error_dialog_title), dialogText(androidx.appcompat.R.id.alertTitle))

        SkyServer.start()
        val before = kept()
        // The second dialog's Try again now reaches the running SkyServer, and the same email is
        // sent.
        dialogButton().performClick()
        await { kept() == before + 1 && nav.currentDestination?.id == R.id.chooseImageFragment }
        assertTrue(received(before + 1, "json").readText().contains("\"email\":\"ann@example.com\""))
    }

    /** Boots the app to the image chooser and caches a photo there as the chooser does. */
    private fun start() {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // The splash moves on by itself; up to 15 s of real time is allowed to reach the tutorial,
        // then a second of looper time runs its delayed posts before Get Started is tapped.
        await(15_000) { nav.currentDestination?.id == R.id.skyTutorialFragment }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        click(R.id.tvGetStarted)
        val picked = File(activity.cacheDir, "picked.png")
        // A 40 by 30 cyan PNG is written to the cache and cached as image 0 through ImageProvider,
        // as the chooser would after a pick.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.CYAN) }
        picked.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val images = GlobalContext.get().get<ImageProvider>()
        images.cacheOriginalImage(Uri.fromFile(picked), 0).getOrThrow()
        // The expected attachment is the cached copy's bytes, since that is what the first test
        // compares the uploaded file with.
        photo = images.getOriginalCachedImageFile(0)!!.readBytes()
    }

    /** The share screen's Feedback button leads to the feedback screen. */
    private fun open() {
        // Navigates by id straight from the current destination, without tapping through the share
        // screen.
        nav.navigate(R.id.feedbackFragment)
        idle()
    }

    private fun fill(email: String, message: String) {
        activity.findViewById<EditText>(R.id.email_tied).setText(email)
        activity.findViewById<EditText>(R.id.feedback_edt).setText(message)
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * button1 is the positive button, the Try again button in these dialogs.
     */
    private fun dialogButton() = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1)
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()
    private fun str(id: Int) = activity.getString(id)
    private fun hits() = GlobalContext.get().get<Tracker>().sentHits
    private fun received(n: Int, ext: String) = File(SkyServer.received, "feedback-$n.$ext")
    /**
     * Counts feedback-1.json, feedback-2.json and on until the first missing one; with 1 and 2
     * present and 3 absent it returns 2, and a gap hides any later files.
     */
    private fun kept() = generateSequence(1) { it + 1 }.takeWhile { received(it, "json").exists() }.count()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 100 ms for up to timeout ms of wall time, idling the main looper between checks
     * so results posted from worker threads are handled; the last assertTrue fails the test if the
     * condition never held.
     */
    private fun await(timeout: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeout
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            idle()
        }
        assertTrue(done())
    }
}
