/*
 * Runs the app's batch flow against the local SkyServer process. Three synthetic photos are cached
 * through ImageProvider and handed to the chooser, and the processing screen shows one card per
 * photo. The tests read each card's cutout, blend and transformed blend straight from
 * ProcessImageAdapter's list. Upload completion is judged from the line count of the server's
 * uploads.log, and the PRO plan is switched on through PurchasesTestControl before the app boots.
 * openBatch fills processing and cards, so it must run before pickFirstSky or any card check.
 */
package com.dranevio.screens

import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dranevio.AppDriver
import com.dranevio.R
import com.dranevio.SkyServer
import com.dranevio.domain.providers.ImageProvider
import com.dranevio.presentation.adapters.ResizeListAdapter
import com.dranevio.presentation.local.models.ProcessingImageItem
import com.dranevio.presentation.screens.chooseimage.ProcessImageAdapter
import com.dranevio.presentation.screens.chooseimage.ChooseImageFragmentViewModel
import com.dranevio.presentation.screens.cropImage.CropImageFragmentArgs
import com.dranevio.presentation.screens.cropImage.CropImageFragmentViewModel
import com.dranevio.presentation.screens.imageprocessing.ImageProcessingFragment
import com.dranevio.presentation.screens.share.ShareFragment
import com.dranevio.presentation.screens.share.ShareFragmentArgs
import com.dranevio.presentation.screens.share.ShareFragmentDirections
import com.github.beldetra.properties.generic.Property
import com.revenuecat.purchases.PurchasesTestControl
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BatchTest {

    @After
    fun tearDown() {
        // stop() does nothing without a process, so this tearDown is also safe for tests that
        // never started the server.
        SkyServer.stop()
        stopKoin()
        // The reset removes any entitlement a PRO test added, so the next test starts on the free
        // plan.
        PurchasesTestControl.reset()
    }

    /**
     * Both are lateinit and filled by openBatch; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var processing: ImageProcessingFragment
    private lateinit var cards: ArrayList<ProcessingImageItem>

    /**
     * Three photos whose sky bands reach one, two and three sixths down, cached as the app caches
     * a multi-pick and handed to the chooser, which opens the processing screen in batch mode.
     */
    private fun AppDriver.openBatch() {
        // This Koin lookup works from outside any component once the app has started, which
        // toChooser has done.
        val provider = get<ImageProvider>(ImageProvider::class.java)
        // Photo n is 90×60 with sky in rows below n·10, that is 10, 20 and 30 of its 60 rows.
        val photos = (1..3).map { n ->
            val picture = AppDriver.picture("photo$n", 90, 60) { _, y ->
                if (y < n * 10) Color.rgb(150, 200, 255) else Color.rgb(40, 40, 40)
            }
            // The second argument is the photo's index 0..2, and getOrThrow fails the test here if
            // caching fails.
            provider.cacheOriginalImage(picture, n - 1).getOrThrow()
        }
        // The three cached Uris reach the chooser through the generated action from ShareFragment.
        nav.navigate(ShareFragmentDirections.toImageChooserFragment(photos.toTypedArray()))
        // The chooser opens the processing screen by itself; the helper only waits for it.
        await { screen is ImageProcessingFragment }
        processing = screen as ImageProcessingFragment
        // The list's adapter is set some time after the screen appears, and the cards can only be
        // read once it exists.
        await { processing.binding.imageList.adapter != null }
        cards = (processing.binding.imageList.adapter as ProcessImageAdapter).imageList
        // Waits up to 30 seconds for three uploads logged by the server and three cards, none of
        // them still processing.
        await(30) { uploads() == 3 && cards.size == 3 && cards.none { it.isProcessing } }
    }

    /** For each value [property] takes from now on, whether it arrived on the main thread. */
    private fun threadsOf(property: Property<out List<*>?>) = mutableListOf<Boolean>().also { onMain ->
        property.subscribe { if (it != null) onMain += Looper.myLooper() == Looper.getMainLooper() }
    }

    /**
     * Counts the lines of uploads.log in the received folder, or 0 before the first upload creates
     * the file.
     */
    private fun uploads() = File(SkyServer.received, "uploads.log").let { if (it.exists()) it.readLines().size else 0 }

    private fun AppDriver.pickFirstSky() {
        val skies = activity.findViewById<RecyclerView>(R.id.backgrounds)
        // RecyclerView binds its holders in a later layout pass, so the test waits before clicking
        // position 0.
        await { skies.findViewHolderForAdapterPosition(0) != null }
        skies.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Done once every card holds a blendedImage.
        await { cards.all { it.blendedImage != null } }
    }

    /** On PRO (the billing stand-in's test control), batch mode with the first sky on every card. */
    private fun proBatchWithSky(): AppDriver {
        SkyServer.start()
        // The entitlement is added before AppDriver boots the app, so the store's answer after the
        // 4 s idle reports PRO.
        PurchasesTestControl.activeEntitlements += "pro"
        val app = AppDriver().toChooser()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) // the store is asked 4 s after the start
        app.openBatch()
        app.pickFirstSky()
        return app
    }

    @Test
    fun threePhotosComeBackCutOutInOrderAndTakeOneSky() {
        SkyServer.start()
        val app = AppDriver().toChooser()
        app.openBatch()
        // Each card is probed a twelfth of its height above and below its photo's sky edge.
        cards.forEachIndexed { index, card ->
            val cutout = card.image!!
            // The free plan's watermark lies over all of these small cutouts.
            val skyEnd = cutout.height * (index + 1) / 6
            // For a 60-row cutout, card 0 is probed at rows 5 and 15, card 1 at 15 and 25, and
            // card 2 at 25 and 35. The sky side must be at least partly transparent and the ground
            // side opaque.
            assertTrue(Color.alpha(cutout.getPixel(cutout.width / 2, skyEnd - cutout.height / 12)) < 255)
            assertEquals(255, Color.alpha(cutout.getPixel(cutout.width / 2, skyEnd + cutout.height / 12)))
        }
        app.pickFirstSky()

        app.click(R.id.share_button)
        // On the free plan, share opens the purchase screen instead.
        assertEquals(R.id.purchaseFragment, app.nav.currentDestination?.id)
    }

    @Test
    fun photosPickedTogetherInTheGalleryAreHandedOnOnTheMainThread() {
        SkyServer.start()
        val app = AppDriver().toChooser()
        // The view model is taken from the chooser fragment's own scope, and the subscription on
        // the next line is made before the pick.
        val chooser = ViewModelProvider(app.screen)[ChooseImageFragmentViewModel::class.java]
        val onMain = threadsOf(chooser.cachedImageUriPropertyList)
        // Two items in one ClipData, both made from the same generated photo.
        val photos = ClipData.newRawUri("", AppDriver.skyOverDarkGround()).apply { addItem(ClipData.Item(AppDriver.skyOverDarkGround())) }
        // The pick goes through the batch mode button, with the two photos as the returned data.
        app.pick(R.id.batch_mode_layout, Intent().apply { clipData = photos })
        app.await { app.screen is ImageProcessingFragment }
        // Exactly one non-null list was emitted, and it arrived on the main thread.
        assertEquals(listOf(true), onMain)
    }

    @Test
    fun onProShareHandsOverEveryCutoutAndBlend() {
        val app = proBatchWithSky()

        app.click(R.id.share_button)
        // The share screen is given up to 30 seconds to appear.
        app.await(30) { app.screen is ShareFragment }
        val args = ShareFragmentArgs.fromBundle(app.screen.requireArguments())
        // The share arguments carry three cutout Uris and three blend Uris, one of each per card.
        assertEquals(3, args.backgroundlessImageUri.size)
        assertEquals(3, args.blendedImageUri!!.size)
    }

    @Test
    fun aCardsTransformationComesBackToThatCardOnly() {
        SkyServer.start()
        val app = AppDriver().toChooser()
        app.openBatch()
        app.pickFirstSky()

        app.await { processing.binding.imageList.findViewHolderForAdapterPosition(1) != null }
        // Clicking card 1 opens the placement screen for that card.
        processing.binding.imageList.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        app.await { app.nav.currentDestination?.id == R.id.backgroundTransformationFragment }
        app.awaitTransformView()
        app.click(R.id.accept_button)
        app.await { app.nav.currentDestination?.id == R.id.imageProcessingFragment && cards[1].transformBlendedImage != null }
        // The untouched cards 0 and 2 must not get a transformed image of any kind.
        assertEquals(listOf(null, null), listOf(cards[0].transformBlendedImage, cards[2].transformBlendedImage))
    }

    @Test
    fun onProACardsCropComesBackToThatCardAndAcceptReturnsAll() {
        val app = proBatchWithSky()

        // The blends are cached for the crop screen just after the last is shown; a person is slower.
        app.await { File(app.activity.cacheDir, "blended2.png").exists() }
        Thread.sleep(1000)
        // crop_dimension_layout opens the crop screen with the cached blends.
        app.click(R.id.crop_dimension_layout)
        val grid = app.activity.findViewById<RecyclerView>(R.id.resize_image_list)
        // Returns the bitmap a grid cell shows, or null while the cell is unbound or its drawable
        // is not a BitmapDrawable.
        val shown = { i: Int -> ((grid.findViewHolderForAdapterPosition(i)?.itemView as? ImageView)?.drawable as? BitmapDrawable)?.bitmap }
        app.await { grid.adapter is ResizeListAdapter && (0..2).all { shown(it) != null } }
        // The prepared list reaches the screen on the main thread.
        val crop = ViewModelProvider(app.screen)[CropImageFragmentViewModel::class.java]
        val onMain = threadsOf(crop.cachedCropImageUriPropertyList)
        // Calling getBatchCropImage again with the screen's own arguments makes the view model
        // emit after the subscription, so the thread of that emission can be checked.
        crop.getBatchCropImage(ArrayList(CropImageFragmentArgs.fromBundle(app.screen.requireArguments()).image.toList()))
        app.await { onMain.isNotEmpty() && grid.adapter is ResizeListAdapter && (0..2).all { shown(it) != null } }
        assertEquals(listOf(true), onMain)
        val before = (0..2).map { shown(it)!! }
        // Cell 1 opens cropping for the second image, and position 1 in the strip is the 1:1
        // preset.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val strip = app.activity.findViewById<RecyclerView>(R.id.optionView)
        app.await { strip.findViewHolderForAdapterPosition(1) != null }
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // Post 1:1
        app.idle()
        app.click(R.id.accept_button)
        // The first accept returns to the grid, and cell 1 is then square.
        app.await { grid.isShown && shown(1)?.let { it.width == it.height } == true }
        // Cells 0 and 2 still show what they showed before the crop.
        assertEquals(listOf(before[0], before[2]), listOf(shown(0), shown(2)))

        // The second accept leaves the crop screen with all three images.
        app.click(R.id.accept_button)
        app.await { app.nav.currentDestination?.id == R.id.imageProcessingFragment && cards[1].transformBlendedImage != null }
        val square = cards[1].transformBlendedImage!!
        assertEquals(square.width, square.height)
        // Cards 0 and 2 come back pixel-equal to their blends, compared with sameAs.
        assertTrue(listOf(0, 2).all { cards[it].transformBlendedImage!!.sameAs(cards[it].blendedImage) })
    }

    @Test
    fun aMissingBlendKeepsTheOtherCardsInPlaceForTheCropScreen() {
        SkyServer.start()
        val app = AppDriver().toChooser()
        app.openBatch()
        app.pickFirstSky()
        // Size of the third cached blend, or 0 while it is missing; a change in size marks a new
        // round of caching.
        val cached = { File(app.activity.cacheDir, "blended2.png").let { if (it.exists()) it.length() else 0L } }
        app.await { cached() > 0 }
        Thread.sleep(1000) // the blends are cached for the crop screen just after the last is shown

        val tiny = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val before = cached()
        // A new batch result with card 1 missing; the 4×4 bitmaps make the rewrite of the other
        // files visible.
        processing.viewModel.imageWithBatchTransformedBgObtained(arrayListOf(tiny, null, tiny))
        // Waits until blended2.png has been rewritten.
        app.await { cached() != before }
        Thread.sleep(1000)
        app.click(R.id.crop_dimension_layout)
        app.await { app.nav.currentDestination?.id == R.id.cropImageFragment }
        val images = CropImageFragmentArgs.fromBundle(app.screen.requireArguments()).image
        // The null keeps its slot: the middle entry's last path segment is empty or absent. Cards
        // 0 and 2 keep blended0 and blended2 instead of shifting down.
        assertEquals(listOf("blended0.png", "", "blended2.png"), images.map { it.lastPathSegment ?: "" })
    }
}
