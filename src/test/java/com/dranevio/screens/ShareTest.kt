/*
 * Checks the share screen end to end. blend() takes the app from its start through the cutout to a
 * chosen Blue-theme sky. toShareScreen() then opens the share screen and points the first two
 * inserts into the pictures collection at the gallery buffers. share() taps Share and unpacks the
 * chooser intent into the file names it carries, and savedTypes() reads the MIME types of the
 * inserted rows. The tests contrast the free plan with PRO and cover the chooser's analytics
 * report, saving, starting again with the same image and the settings and banner links.
 */
package com.dranevio.screens

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranevio.AppDriver
import com.dranevio.R
import com.dranevio.SkyServer
import com.dranevio.presentation.screens.imageprocessing.ImageProcessingFragment
import com.google.android.gms.analytics.Tracker
import com.revenuecat.purchases.PurchasesTestControl
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import kotlin.math.abs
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

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private lateinit var app: AppDriver
    /** The gallery: what each picture saved into the pictures collection holds, in order. */
    private val gallery = List(2) { ByteArrayOutputStream() }

    @After
    fun tearDown() {
        stopKoin()
        SkyServer.stop()
        PurchasesTestControl.reset()
    }

    /** From the app's start: a photo, and the Blue theme's [sky] behind it on the processing screen. */
    private fun blend(sky: Int, pro: Boolean = false) {
        SkyServer.start()
        // The entitlement is added before the app is built, so PRO is active from the start.
        if (pro) PurchasesTestControl.activeEntitlements += "pro"
        app = AppDriver().toChooser()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) // the store is asked 4 s after the start
        app.toCutout()
        val backgrounds = app.activity.findViewById<RecyclerView>(R.id.backgrounds)
        // Waits until the RecyclerView has bound the requested position before clicking it.
        app.await { backgrounds.findViewHolderForAdapterPosition(sky) != null }
        // The view model is taken before the click, because a locked sky navigates away and
        // processing() would then fail its cast.
        val viewModel = processing().viewModel
        backgrounds.findViewHolderForAdapterPosition(sky)!!.itemView.performClick()
        app.await { viewModel.blendedImageProperty.value != null }
        // A locked sky opens the purchase screen the first time; the user comes back.
        if (app.nav.currentDestination?.id == R.id.purchaseFragment) app.nav.popBackStack().also { app.idle() }
    }

    /** A free sky, then the processing screen's share button. */
    private fun toShareScreen(pro: Boolean = false) {
        blend(0, pro)
        // PRO hides the purchase button and the watermark; the free plan shows them.
        val billingViews = listOf(R.id.purchase_btn, R.id.watermark_click_place)
        assertEquals(!pro, billingViews.all { app.activity.findViewById<View>(it).visibility == View.VISIBLE })
        app.click(R.id.share_button)
        app.await { app.nav.currentDestination?.id == R.id.shareFragment }
        // On the share screen the free plan also shows an ad banner next to the purchase button.
        assertEquals(!pro, listOf(R.id.purchase_btn, R.id.ad_banner).all { app.activity.findViewById<View>(it).visibility == View.VISIBLE })
        val resolver = shadowOf(app.activity.contentResolver)
        // Registers one output stream per gallery buffer, under the collection's URI plus /1 and
        // /2.
        gallery.forEachIndexed { i, s -> resolver.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/${i + 1}"), s) }
        // Granting write access up front means saving does not wait on a permission request.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun processing() = app.screen as ImageProcessingFragment

    /** Taps Share and returns the names of the pictures the chooser's intent carries, and the chooser. */
    private fun share(): Pair<List<String>, Intent> {
        app.click(R.id.share_button)
        val chooser = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // One picture comes as ACTION_SEND with a single EXTRA_STREAM Uri, several as a list under
        // the same key; only each Uri's last path segment is kept, e.g. blended.png.
        val uris = if (send.action == Intent.ACTION_SEND) listOf(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)
        else send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        return uris.map { it.lastPathSegment!! } to chooser
    }

    private fun saveButtonTitle() = app.activity.findViewById<View>(R.id.save_locally_button).findViewById<TextView>(R.id.title).text.toString()

    @Test
    fun freePlanSharesAndSavesTheBlendAloneAndTheReceiverReportsThePickedApp() {
        toShareScreen()
        // The blend as written to the cache, decoded to compare with the saved copy.
        val blend = BitmapFactory.decodeFile(File(app.activity.cacheDir, "blended.png").path)
        val (shared, chooser) = share()
        assertEquals(listOf("blended.png"), shared)

        val sender = chooser.getParcelableExtra<IntentSender>(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER)!!
        // Sending the chooser's IntentSender with EXTRA_CHOSEN_COMPONENT acts as the user's pick,
        // and the last analytics hit must carry that app's name as label.
        sender.sendIntent(app.activity, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.google.android.gm", "Compose")), null, null)
        app.idle()
        val hit = GlobalContext.get().get<Tracker>().sentHits.last()
        assertEquals(listOf("Export", "Sharing Application", "Gmail"), listOf(hit["&ec"], hit["&ea"], hit["&el"]))

        app.click(R.id.save_locally_button)
        app.await { saveButtonTitle() == "Saved to gallery" }
        assertEquals(listOf("image/jpeg"), savedTypes())
        val saved = BitmapFactory.decodeByteArray(gallery[0].toByteArray(), 0, gallery[0].size())
        assertEquals(blend.width to blend.height, saved.width to saved.height)
        var diff = 0
        // Sums absolute channel differences over every pixel; the bound allows 4 levels per
        // channel on average, so a 100x100 blend must stay under 120000.
        for (y in 0 until blend.height) for (x in 0 until blend.width) {
            val a = blend.getPixel(x, y); val b = saved.getPixel(x, y)
            diff += abs(Color.red(a) - Color.red(b)) + abs(Color.green(a) - Color.green(b)) + abs(Color.blue(a) - Color.blue(b))
        }
        assertTrue(diff < blend.width * blend.height * 3 * 4) // JPEG: a few levels per channel
        // A finished save disables the button, and on the free plan the cutout preview leads to
        // the purchase screen.
        assertFalse(app.activity.findViewById<View>(R.id.save_locally_button).isClickable)
        assertEquals(View.VISIBLE, app.activity.findViewById<View>(R.id.blended_preivew).visibility)
        app.click(R.id.backgroundless_preview)
        assertEquals(R.id.purchaseFragment, app.nav.currentDestination?.id)
    }

    @Test
    fun lockedSkyOnTheFreePlanOpensThePurchaseScreenInsteadOfSharing() {
        // Sky 4 is locked: blend() comes back from the purchase screen once, and Share opens it
        // again.
        blend(sky = 4)
        app.click(R.id.share_button)
        assertEquals(R.id.purchaseFragment, app.nav.currentDestination?.id)
    }

    @Test
    fun proSharesAndSavesWhatIsSelectedAndOnePreviewAlwaysStaysSelected() {
        toShareScreen(pro = true)
        // PRO starts with both previews selected; after deselecting the blend, the tap on the
        // cutout is refused because it is the only one left.
        assertEquals(listOf("backgroundless.png", "blended.png"), share().first)
        app.click(R.id.blended_preivew)
        app.click(R.id.backgroundless_preview)
        assertEquals(listOf("backgroundless.png"), share().first)

        // Wall-clock time around the click, to show it returns quickly.
        val tapped = System.currentTimeMillis()
        app.click(R.id.save_locally_button)
        assertTrue(System.currentTimeMillis() - tapped < 1000) // the save's pause is not on the main thread
        app.await { saveButtonTitle() == "Saved to gallery" }
        // The cutout is saved as PNG; selecting the blend again re-enables saving, and its copy is
        // JPEG.
        assertEquals(listOf("image/png"), savedTypes())
        app.click(R.id.blended_preivew)
        assertEquals("Save to gallery", saveButtonTitle())
        assertTrue(app.activity.findViewById<View>(R.id.save_locally_button).isClickable)
        app.click(R.id.save_locally_button)
        app.await { saveButtonTitle() == "Saved to gallery" }
        assertEquals(listOf("image/png", "image/jpeg"), savedTypes())
    }

    @Test
    fun startWithTheSameImageBlendsTheStoredMaskWithoutAnUpload() {
        toShareScreen()
        // The cutout's top-centre pixel must be transparent while the upload log still holds one
        // line, from the first cutout.
        app.click(R.id.start_same_image_button)
        app.await { (app.screen as? ImageProcessingFragment)?.viewModel?.backgroundlessImageWithoutWaterMarkProperty?.value != null }
        val cutout = processing().viewModel.backgroundlessImageWithoutWaterMarkProperty.value!!
        assertEquals(0, Color.alpha(cutout.getPixel(cutout.width / 2, 1)))
        assertEquals(1, File(SkyServer.received, "uploads.log").readLines().size)
    }

    @Test
    fun settingsAndBannerOpenTheirLinksOnTheShareScreenAndOnTheChooserAfterStartOver() {
        toShareScreen()
        assertLinks()
        app.click(R.id.feedback_button)
        assertEquals(R.id.feedbackFragment, app.nav.currentDestination?.id)
        app.nav.popBackStack()
        app.idle()
        app.click(R.id.start_over_button)
        assertEquals(R.id.chooseImageFragment, app.nav.currentDestination?.id)
        assertLinks()
    }

    /**
     * Opens the settings popup three times and taps entries 0, 1 and 2, recording each started
     * intent's action and data. The mail link is compared only up to its query string, the other
     * two whole. The banner's link is checked last.
     */
    private fun assertLinks() {
        val opened = (0 until 3).map { i ->
            app.click(R.id.settings_img_btn)
            val menu = shadowOf(app.activity.application).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.settings_menu_recyclerview)
            // Idling after the popup opens lets its list bind the items before one is clicked.
            app.idle()
            menu.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            app.idle()
            shadowOf(app.activity).nextStartedActivity.let { "${it.action} ${it.data}" }
        }
        assertEquals("android.intent.action.SENDTO mailto:support@example.com", opened[0].substringBefore("?"))
        assertEquals(listOf("android.intent.action.VIEW https://example.com/eula", "android.intent.action.VIEW https://example.com/privacy"), opened.drop(1))
        app.click(R.id.ad_banner)
        assertEquals("https://first-app.example/open", shadowOf(app.activity).nextStartedActivity.dataString)
    }

    /**
     * MIME types of the rows inserted into the content resolver, one per save, oldest first.
     */
    private fun savedTypes() = shadowOf(app.activity.contentResolver).insertStatements.map { it.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE) }
}
