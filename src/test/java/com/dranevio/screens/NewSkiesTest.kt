/*
 * Drives the app under Robolectric from its start to the processing screen and checks the sky
 * previews there. Choosing a theme fills the view model's previews list, and tapping or swiping a
 * preview publishes a new blended bitmap whose top-centre pixel must match the chosen sky. Locked
 * previews lead to the purchase screen, and gallery skies persist in My sky's history. Extension
 * properties read the fragment's view model, and helpers tap list items, synthesise swipes and
 * wait on properties filled off the main thread; every test enters through processed().
 */
package com.dranevio.screens

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dranevio.AppDriver
import com.dranevio.DraneVioApp
import com.dranevio.R
import com.dranevio.SkyServer
import com.dranevio.data.db.AppDatabase
import com.dranevio.presentation.screens.imageprocessing.ImageProcessingFragment
import com.github.beldetra.properties.generic.MutableProperty
import com.revenuecat.purchases.PurchasesTestControl
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class NewSkiesTest {

    /**
     * Resets all process-wide state a test touches. subscriptionStatus lives on the fragment class
     * rather than on an instance, so it outlives the test unless it is set back to false.
     */
    @After
    fun tearDown() {
        SkyServer.stop()
        stopKoin()
        PurchasesTestControl.reset()
        ImageProcessingFragment.subscriptionStatus = false
    }

    /**
     * Casts the current screen, so reading this anywhere but on the processing screen throws
     * ClassCastException.
     */
    private val AppDriver.model get() = (screen as ImageProcessingFragment).viewModel
    /**
     * File names of the previews in list order, e.g. sunset_1.png to sunset_5.png for the sunset
     * theme.
     */
    private val AppDriver.paths get() = model.imagePreviewsListProperty.value.map { File(it.path).name }
    /**
     * The selected preview's file name paired with its position; the !! throws if nothing is
     * selected yet.
     */
    private val AppDriver.selected
        get() = File(model.selectedBackgroundPreviewProperty.value!!.path).name to model.selectedBackgroundPos.value
    private val AppDriver.hint get() = activity.findViewById<View>(R.id.swipe_message).visibility
    /**
     * theme("sunset") gives sunset_1.png through sunset_5.png, the names assertPaths compares
     * against.
     */
    private fun theme(name: String) = Array(5) { "${name}_${it + 1}.png" }

    /** From the app's start to the processing screen with the cutout of a photo whose top half is sky. */
    private fun processed(): AppDriver {
        // The server runs before the app starts so that the cutout request made by toCutout can be
        // answered.
        SkyServer.start()
        val app = AppDriver().toChooser()
        app.toCutout()
        return app
    }

    /** My sky's list is read from the history on another thread. */
    private fun AppDriver.assertPaths(vararg names: String) {
        // A failing wait is swallowed here so that the assertEquals below reports both lists
        // rather than a bare wait failure.
        runCatching { await { paths == names.toList() } }
        assertEquals(names.toList(), paths)
    }

    private fun AppDriver.item(list: Int, position: Int): View {
        val view = activity.findViewById<RecyclerView>(list)
        // Scrolling first makes the RecyclerView bind the position; an off-screen item has no view
        // holder until then.
        view.scrollToPosition(position)
        await { view.findViewHolderForAdapterPosition(position)?.itemView?.isAttachedToWindow == true }
        return view.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The PRO badge of a preview. */
    private fun AppDriver.badge(position: Int) = item(R.id.backgrounds, position).findViewById<View>(R.id.free_image_border).visibility

    private fun AppDriver.tap(list: Int, position: Int) {
        // idle() lets the work the click posts run before the caller asserts.
        item(list, position).performClick()
        idle()
    }

    /**
     * Sends down, move and up 20 ms apart at x = 200, 200 + dx/2 and 200 + dx. With dx = -300 that
     * is 200, 50 and -100, a leftward swipe, which the tests expect to step to the next preview; a
     * positive dx steps back.
     */
    private fun AppDriver.swipe(dx: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            activity.findViewById<View>(R.id.swipe_container)
                .dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, 200f + dx * i / 2, 200f, 0))
        }
        idle()
    }

    /** The sky pixel of the new blend that [action] brings. */
    private fun AppDriver.blendedSky(blended: MutableProperty<Bitmap?> = model.blendedImageProperty, action: () -> Unit): Int {
        val before = blended.value
        action()
        await { blended.value.let { it != null && it !== before } }
        return blended.value!!.let { it.getPixel(it.width / 2, 1) }
    }

    /**
     * Top-left pixel of a bundled sky image, compared with blendedSky's result.
     */
    private fun AppDriver.asset(path: String) = BitmapFactory.decodeStream(activity.assets.open(path)).getPixel(0, 0)

    /** Opens the purchase screen from the processing screen; the store stand-in then sells PRO. */
    private fun AppDriver.openPurchaseScreenWithStorePaid() {
        // The entitlement and success flags are set once the purchase view is visible; the caller
        // then taps purchase_submit_button, which is expected to grant pro.
        click(R.id.purchase_btn)
        await { activity.findViewById<View>(R.id.purchase_view).visibility == View.VISIBLE }
        PurchasesTestControl.purchasesSucceed = true
        PurchasesTestControl.activeEntitlements += "pro"
    }

    /** Taps My sky's add tile and answers the gallery with [picture]. */
    private fun AppDriver.addSky(picture: Uri) {
        // Position 0 of My sky is the add tile; its tap starts an activity for result, answered
        // here with RESULT_OK and the picture's Uri as data.
        tap(R.id.backgrounds, 0)
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picture))
        idle()
    }

    @Test
    fun sunsetPreviewsBlendSwipeBackToTheCutoutAndALockedOneOpensThePurchaseScreenOnce() {
        val app = processed()
        // Seven themes; these tests use index 1 for sunset, 3 for rainbow and 6 for My sky.
        assertEquals(7, app.activity.findViewById<RecyclerView>(R.id.themes_list).adapter!!.itemCount)
        app.tap(R.id.themes_list, 1)
        app.assertPaths(*theme("sunset"))

        assertEquals(app.asset("sunset/sunset_2.png"), app.blendedSky { app.tap(R.id.backgrounds, 1) })
        assertEquals(app.asset("sunset/sunset_3.png"), app.blendedSky { app.swipe(-300f) })
        val shown = app.activity.findViewById<ImageView>(R.id.processing_image)
        // Waits until the blend reaches the ImageView before tapping initial_preview, which must
        // reset the blend to the bare cutout.
        app.await { (shown.drawable as? BitmapDrawable)?.bitmap?.sameAs(app.model.blendedImageProperty.value) == true }
        app.click(R.id.initial_preview)
        assertTrue(app.model.blendedImageProperty.value!!.sameAs(app.model.backgroundlessImageProperty.value))

        // Preview 4 is locked on the free plan: the first tap opens the purchase screen, but a
        // second tap after coming back stays on processing.
        app.tap(R.id.backgrounds, 4)
        assertEquals(R.id.purchaseFragment, app.nav.currentDestination?.id)
        app.nav.popBackStack()
        app.idle()
        app.tap(R.id.backgrounds, 4)
        assertEquals(R.id.imageProcessingFragment, app.nav.currentDestination?.id)
    }

    @Test
    fun aSkyFromTheGalleryIsKeptInMySkyUntilItsFileIsGone() {
        var app = processed()
        // A 30x20 picture in one colour, so any pixel of the blended sky must equal rgb(10, 120,
        // 30).
        val sky = AppDriver.picture("mysky", 30, 20) { _, _ -> Color.rgb(10, 120, 30) }
        app.tap(R.id.themes_list, 6)
        // Before anything is added, My sky holds only its add tile, named custom_bg.
        app.assertPaths("custom_bg")
        assertEquals(Color.rgb(10, 120, 30), app.blendedSky { app.addSky(sky) })
        app.assertPaths("custom_bg", File(sky.path!!).name)

        // Stopping Koin and rerunning the application's onCreate starts the app afresh, so the sky
        // must come back from the stored history.
        stopKoin()
        ApplicationProvider.getApplicationContext<DraneVioApp>().onCreate()
        app = processed()
        app.tap(R.id.themes_list, 6)
        app.assertPaths("custom_bg", File(sky.path!!).name)

        // Once the file is gone, switching to theme 0 and back reloads My sky without it, and the
        // database row is removed too.
        File(sky.path!!).delete()
        app.tap(R.id.themes_list, 0)
        app.tap(R.id.themes_list, 6)
        app.assertPaths("custom_bg")
        val history = GlobalContext.get().get<AppDatabase>().customBGDao()
        // The query runs on Dispatchers.IO inside runBlocking, off the test thread.
        assertEquals(emptyList<Any>(), runBlocking(Dispatchers.IO) { history.getAllBackgrounds() })
    }

    @Test
    fun theFreePlanLocksAllButTheLeadingPreviewsAndBuyingProUnlocksThemKeepingTheSky() {
        val app = processed()
        app.tap(R.id.themes_list, 6)
        app.assertPaths("custom_bg")
        // On the free plan the add tile is a TextView showing add_custom_pro.
        assertEquals(app.activity.getString(R.string.add_custom_pro), (app.item(R.id.backgrounds, 0) as TextView).text)
        app.tap(R.id.themes_list, 3)
        app.assertPaths(*theme("rainbow"))
        // Only the first rainbow preview is free, so only position 1 of the two checked shows the
        // PRO badge.
        assertEquals(listOf(true, false, false, false, false), app.model.imagePreviewsListProperty.value.map { it.isFree })
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(0, 1).map { app.badge(it) })

        // Tapping locked preview 1 still produces a blend before the purchase screen opens.
        app.blendedSky { app.tap(R.id.backgrounds, 1) }
        assertEquals(R.id.purchaseFragment, app.nav.currentDestination?.id)
        app.nav.popBackStack()
        app.idle()
        // Back on processing, a rightward swipe returns to rainbow_1; the next one stays there, as
        // it is the first preview.
        assertEquals(app.asset("rainbow/rainbow_1.png"), app.blendedSky { app.swipe(300f) })
        app.swipe(300f)
        // The view model is kept so the blend after buying is awaited on this same instance.
        val model = app.model
        app.openPurchaseScreenWithStorePaid()
        // Buying PRO reblends with rainbow_1 still selected and makes all five previews free.
        assertEquals(app.asset("rainbow/rainbow_1.png"), app.blendedSky(model.blendedImageProperty) { app.click(R.id.purchase_submit_button) })
        assertEquals(List(5) { true }, app.model.imagePreviewsListProperty.value.map { it.isFree })
        assertEquals(View.GONE, app.badge(1))
    }

    /** On this screen the work area is laid out, so the free plan's cutout carries the watermark. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun anOwnSkyAddedAfterBuyingProFromMySkyLiesBehindTheWatermarkFreeCutout() {
        val app = processed()
        // Checks that the free plan's cutout here differs from its watermark-free copy.
        assertFalse(app.model.backgroundlessImageProperty.value!!.sameAs(app.model.backgroundlessImageWithoutWaterMarkProperty.value))
        app.tap(R.id.themes_list, 3)
        app.assertPaths(*theme("rainbow"))
        app.blendedSky { app.tap(R.id.backgrounds, 1) } // a locked sky: the purchase screen
        app.nav.popBackStack()
        app.idle()

        app.tap(R.id.themes_list, 6)
        app.assertPaths("custom_bg")
        app.openPurchaseScreenWithStorePaid()
        // The purchase returns to processing before My sky is reopened with its add tile, now
        // usable.
        app.click(R.id.purchase_submit_button)
        app.await { app.nav.currentDestination?.id == R.id.imageProcessingFragment }
        app.tap(R.id.themes_list, 6)
        app.assertPaths("custom_bg")
        val orange = AppDriver.picture("orange", 30, 20) { _, _ -> Color.rgb(250, 140, 20) }
        assertEquals(Color.rgb(250, 140, 20), app.blendedSky { app.addSky(orange) })
        val blend = app.model.blendedImageProperty.value!!
        // The bottom-right corner must hold the plain ground colour rgb(40, 40, 40), which shows
        // the blend uses the watermark-free cutout.
        assertEquals(Color.rgb(40, 40, 40), blend.getPixel(blend.width - 1, blend.height - 1))
    }

    @Test
    fun swipesStopAtTheEndsOfAThemeAndNeverReachMySkysAddTile() {
        val app = processed()
        // Two solid-colour pictures, so each blend's sky pixel names the sky that was selected.
        val red = AppDriver.picture("red", 30, 20) { _, _ -> Color.rgb(200, 0, 0) }
        val blue = AppDriver.picture("blue", 30, 20) { _, _ -> Color.rgb(0, 0, 200) }
        app.tap(R.id.themes_list, 6)
        app.assertPaths("custom_bg")
        assertEquals(Color.rgb(200, 0, 0), app.blendedSky { app.addSky(red) })
        assertEquals(View.GONE, app.hint) // one sky of your own: nothing to swipe to
        // The hint is checked inside the action, right after the second sky is added and before
        // its blend is awaited.
        assertEquals(Color.rgb(0, 0, 200), app.blendedSky { app.addSky(blue); assertEquals(View.VISIBLE, app.hint) })
        app.assertPaths("custom_bg", File(red.path!!).name, File(blue.path!!).name)
        // A rightward swipe from blue at position 2 goes back to red, and the hint hides again.
        assertEquals(Color.rgb(200, 0, 0), app.blendedSky { app.swipe(300f) })
        assertEquals(View.GONE, app.hint)
        // Red sits at position 1; another rightward swipe keeps it, because position 0 is the add
        // tile and swipes never select it.
        app.swipe(300f)
        assertEquals(File(red.path!!).name to 1, app.selected)
        // The list instance is kept so the wait below notices when a new list is published.
        val list = app.model.imagePreviewsListProperty.value
        app.swipe(-300f)
        app.await { app.model.imagePreviewsListProperty.value !== list } // the swipe reloads My sky's list
        app.swipe(-300f)
        // After the reload, the leftward swipes end on blue at position 2, the last entry.
        assertEquals(File(blue.path!!).name to 2, app.selected)

        app.tap(R.id.themes_list, 1)
        app.assertPaths(*theme("sunset"))
        // In a theme, position 0 is a real sky, so a rightward swipe keeps sunset_1 and a leftward
        // one moves to sunset_2.
        app.tap(R.id.backgrounds, 0)
        app.swipe(300f)
        assertEquals("sunset_1.png" to 0, app.selected)
        app.swipe(-300f)
        assertEquals("sunset_2.png" to 1, app.selected)
    }
}
