/*
 * Removes the background from one picked photo or a batch of photos, then composes the cut-out
 * person onto a chosen background and publishes every result and error through observable
 * properties. Picked images are format-checked and cached, then loaded as full and optimized
 * bitmaps. A mask is then requested for each cached original, and startBlendingWithOriginal turns
 * mask plus original into backgroundless bitmaps with and without watermark. Background clicks,
 * swipes and custom picks then feed startBlendingWithBackground. These steps share the full-size
 * bitmaps, the selected theme and preview, the subscription plan and isBatchMode. The original
 * bitmap must be loaded before the mask arrives, and setBatchMode must run before a batch is
 * processed.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.beldetra.properties.generic.MutableProperty
import com.github.beldetra.properties.generic.zipWith
import com.github.beldetra.properties.propertyOf
import com.github.beldetra.properties.triggerPropertyOf
import com.dranevio.data.analytics.AnalyticsTracker
import com.dranevio.data.analytics.AppsFlyerTracker
import com.dranevio.data.billing.BillingManager
import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.data.local.models.BackgroundPreviewModel
import com.dranevio.data.local.models.BackgroundThemeModel
import com.dranevio.data.prefs.ProcessingImage
import com.dranevio.data.prefs.ProcessingImagePosition
import com.dranevio.data.util.PackageManager
import com.dranevio.domain.prefs.PreferencesRepo
import com.dranevio.domain.providers.ImageProvider
import com.dranevio.domain.repos.ASSETS_PATH
import com.dranevio.domain.repos.BackgroundPreviewsRepo
import com.dranevio.domain.repos.CUSTOM_THEME_ID
import com.dranevio.domain.repos.ImageProcessRepo
import com.dranevio.presentation.createSingleImageFromMultipleWithCenterCrop
import com.dranevio.presentation.local.models.ProcessingImageItem
import java.io.File
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A custom-theme preview list of exactly this size counts as a single background with nothing to
 * swipe to. Right swipes in that theme stop at index 1, so only entries from index 1 on are
 * reachable by swiping.
 */
private const val CUSTOM_BG_LIST_MIN_SIZE = 2
private const val SWIPE_MESSAGE_DELAY = 3000L

/**
 * Delay before the swipe hint is hidden by timeout in single-image mode; batch mode hides it
 * without waiting.
 */
private const val BG_SWITCH_CALL_TIMEOUT = 3_000L

/**
 * All collaborators are injected; imageProvider is internal so code elsewhere in the module can
 * reach it through this ViewModel.
 */
class ImageProcessingFragmentViewModel(
    private val imageProcessRepo: ImageProcessRepo,
    internal val imageProvider: ImageProvider,
    private val backgroundPreviewsRepo: BackgroundPreviewsRepo,
    private val billingManager: BillingManager,
    private val appsFlyerTracker: AppsFlyerTracker,
    private val analyticsTracker: AnalyticsTracker,
    private val preferencesRepo: PreferencesRepo,
) : ViewModel() {

    /**
     * The delegate lambda runs on every read and returns the runtime class's simple name, used as
     * the Log tag.
     */
    internal val log: String by ReadOnlyProperty<ImageProcessingFragmentViewModel, String> { thisRef, _ ->
        thisRef.javaClass.simpleName
    }

    /**
     * Shared failure flag, raised by a missing cached original, failed mask blending, failed
     * background loading or composing, a failed preview-list fetch and a missing transform source.
     */
    val imageProcessingErrorProperty = triggerPropertyOf<Boolean?>(null)
    val errorProperty = triggerPropertyOf<Boolean?>(null) // imagePicker errors
    val imageFormatErrorProperty = triggerPropertyOf<Boolean?>(null)
    /**
     * Carries the Throwable from a failed getImageMask call, unlike the Boolean error flags.
     */
    val imageProcessingNetworkErrorProperty = triggerPropertyOf<Throwable?>(null)
    val themesListProperty = triggerPropertyOf(emptyList<BackgroundThemeModel>())
    val imagePreviewsListProperty = triggerPropertyOf(emptyList<BackgroundPreviewModel>())
    /**
     * Optimized copy of originalBlendedImage, the person composed onto the selected background or
     * the plain backgroundless image.
     */
    val blendedImageProperty = triggerPropertyOf<Bitmap?>(null)
    /**
     * Optimized copy of originalBackgroundlessImage; while it is non-null,
     * originalImageUriObtained skips reloading, and originalImageUriListObtained reloads nothing
     * beyond its size update.
     */
    val backgroundlessImageProperty = propertyOf<Bitmap?>(null)
    val backgroundlessImageWithoutWaterMarkProperty = propertyOf<Bitmap?>(null)
    /**
     * Set true when a background is chosen and false by onInitialPreviewClicked.
     */
    val showInitialPreviewProperty = propertyOf(false)
    val showBlockingProperty = triggerPropertyOf(false)
    val originalImageObtainedProperty =
        triggerPropertyOf<Bitmap?>(null) // photo picker original image
    /**
     * Filled in URI order by originalImageUriListObtained and indexed by imageCount in
     * startBlendingWithOriginal during batch mode.
     */
    val originalImageObtainedListProperty =
        triggerPropertyOf<ArrayList<Bitmap>?>(null) // photo picker original image
    val optimizedOriginalImageObtainedProperty =
        propertyOf<Bitmap?>(null) // optimized photo picker original image
    val optimizedOriginalImageObtainedListProperty =
        propertyOf<ArrayList<Bitmap>?>(null) // optimized photo picker original images list
    val sharingImagesProperty = triggerPropertyOf<Triple<Uri, Uri, String>?>(null)
    val sharingImagesListProperty = triggerPropertyOf<Triple<ArrayList<Uri>, ArrayList<Uri>, ArrayList<String>>?>(null)
    val backgroundTransformImageProperty = triggerPropertyOf<Pair<Uri, String>?>(null)
    val backgroundTransformImagePropertyList = triggerPropertyOf<ArrayList<Pair<Uri, String>>?>(null)
    /**
     * Decides the watermark, the billing mapping of preview lists and whether newly added custom
     * backgrounds count as free.
     */
    val activeSubscriptionPlanProperty = propertyOf<SubscriptionPlan?>(null)
    val openPurchaseScreenProperty = triggerPropertyOf<Boolean?>(null)
    /**
     * Null is not PRO, so before any plan is known this is true as soon as a backgroundless
     * preview exists, e.g. (null, bitmap) → true, (PRO, bitmap) → false.
     */
    val showBillingViewsProperty =
        activeSubscriptionPlanProperty.zipWith(backgroundlessImageProperty) { activePlan, preview ->
            activePlan != SubscriptionPlan.PRO && preview != null
        }

    /**
     * True once a background was picked from a list with something to swipe to;
     * onInitialPreviewClicked clears it only if no swipe happened.
     */
    private val alreadySelectedBGProperty = propertyOf(false)
    private val alreadySwipeProperty = propertyOf(false)
    /**
     * Set by startTimeoutForSwipeMessage or hideSwipeMessageByTimeout; never reset here, so the
     * hint times out once per ViewModel.
     */
    internal val swipeMessageHideByTimeoutProperty = propertyOf(false)
    internal val selectedThemeProperty = propertyOf<BackgroundThemeModel?>(null)
    val selectedBackgroundPreviewProperty = propertyOf<BackgroundPreviewModel?>(null)
    /**
     * Updated by swipes to the index of the newly selected entry in
     * selectedBackgroundsPreviewList.
     */
    var selectedBackgroundPos = propertyOf(0)
    private val singleBGProperty = propertyOf(false)
    /**
     * After a first pick from a three-entry custom list, (true, false, false, false) gives true.
     * The first swipe sets alreadySwiped, and the timeout sets isTimeoutPassed; either one hides
     * the hint.
     */
    val showSwipeMessageProperty = alreadySelectedBGProperty.zipWith(
        alreadySwipeProperty, swipeMessageHideByTimeoutProperty, singleBGProperty
    ) { isAlreadySelected, isAlreadySwiped, isTimeoutPassed, isSingleBgAvailable ->
        isAlreadySelected && !isAlreadySwiped && !isTimeoutPassed && !isSingleBgAvailable
    }

    /**
     * List the selected preview was chosen from; swipes walk this list, not
     * imagePreviewsListProperty, which may be showing another theme. Null means no background is
     * selected.
     */
    private var selectedBackgroundsPreviewList: List<BackgroundPreviewModel>? = null
    /**
     * Theme whose previews are currently listed; it can differ from selectedThemeProperty until a
     * preview in it is clicked.
     */
    private var visibleTheme: BackgroundThemeModel? = null
    /**
     * Full-size backgroundless person, watermarked unless the plan is PRO; it is used when the
     * selected background is not free.
     */
    internal var originalBackgroundlessImage: Bitmap? = null
    internal var originalBlendedImage: Bitmap? = null

    /**
     * Limits the purchase screen to the first non-free background chosen in this ViewModel's
     * lifetime.
     */
    private var isBackgroundChosenFirstTime = false
    /**
     * Set before a custom background is picked so onStart does not rebuild the custom list
     * meanwhile; customBGObtained clears it on every outcome.
     */
    private var isAddButtonClicked = false
    /**
     * Guards startTimeoutForSwipeMessage so at most one timeout coroutine is ever launched.
     */
    private var isSwipeMessageTimeoutStarted = false

    /**
     * One entry is appended per successful mask blend, and lookups index it by imageCount, so the
     * index matches only if blends complete in image order.
     */
    private var originalBackgroundlessImageWithoutWaterMarkList = arrayListOf<Bitmap>()

    /**
     * Set when a mask upload starts; backgroundlessImageObtained reports the elapsed time since
     * then.
     */
    private var imageProcessingStartTime = 0L

    /**
     * Label text: "Personal" or "Non-personal" for the background source, empty when no background
     * is applied.
     */
    internal var backgroundPersonality = ""
    /**
     * "Transformed" after a cropped background result arrives, "Non-transformed" after a plain
     * selection, empty with no background.
     */
    internal var backgroundTransforming = ""

    /**
     * Batch size, which sets how many position slots addDummyPositions creates in batch mode.
     */
    private var imageListSize = 0

    internal var isBatchMode = false

    val cachedImageForCropProperty = propertyOf<Uri?>(null)
    val cachedBatchImageForCropProperty = propertyOf<ArrayList<Uri>?>(null)
    val imageExtensionErrorProperty = triggerPropertyOf(false)
    val cachedImageUriProperty = triggerPropertyOf<Pair<Uri, String>?>(null)
    val imageCachingErrorProperty = triggerPropertyOf<Throwable?>(null)
    val cachedImageUriPropertyList = triggerPropertyOf<ArrayList<Uri>?>(null)
    val bgTransformPairTempList: ArrayList<Pair<Uri, String>> = arrayListOf()

    /**
     * The list starts empty rather than null so the ?.add calls in originalImageUriListObtained
     * actually store bitmaps.
     */
    init {
        originalImageObtainedListProperty.value = arrayListOf()
        viewModelScope.launch {
            // A SubscriptionPlanHandler built on this ViewModel is subscribed to
            // billingManager.subscriptionPlan for the ViewModel's lifetime.
            billingManager.subscriptionPlan
                .subscribe(SubscriptionPlanHandler(this@ImageProcessingFragmentViewModel))
        }
    }

    /**
     * Must run before masks arrive, since it picks single or list originals and the size of the
     * position list.
     */
    fun setBatchMode(isBatch: Boolean) {
        isBatchMode = isBatch
    }

    /**
     * Runs on IO: resolves the cached original for imageCount, requests its mask, clears the
     * stored position for that slot and blends. A missing cached file raises
     * imageProcessingErrorProperty, and a failed mask request raises
     * imageProcessingNetworkErrorProperty.
     */
    fun onMaskUriObtained(
        imageSource: String,
        image: Uri,
        waterMarkHeight: Int,
        waterMarkWidth: Int,
        imageCount: Int,
    ) {
        // Evaluated once before launching, and reused below to decide whether the mask is stored.
        val debugProcessedImage = PackageManager().packageName.contains("sky")
        viewModelScope.launch(Dispatchers.IO) {
            // A processing-image bitmap stored for this same image is reused as the mask. This
            // skips the upload, the analytics events, the start-time reset and the position reset.
            // Such a bitmap is only written when the package name contains "sky".
            preferencesRepo.getProcessingImage()?.takeIf { it.imageUri == image }?.bitmap?.let {
                startBlendingWithOriginal(it, waterMarkHeight, waterMarkWidth, imageCount)
                return@launch
            }
            analyticsTracker.trackEvent("Image Processing", "Upload", imageSource)
            appsFlyerTracker.trackBackgroundRemoved()
            imageProcessingStartTime = System.currentTimeMillis()

            // imageCount selects the cached original; single selections are cached at index 0 by
            // onImageAllowedToProcessing.
            val imageUri = imageProvider.getCachedOriginalImageFilePath(imageCount)
            if (imageUri == null) {
                withContext(Dispatchers.Main) {
                    imageProcessingErrorProperty.value = true
                }
                return@launch
            }

            // Mask fetch results are handled inside the same IO coroutine, with UI properties set
            // through Dispatchers.Main.
            imageProcessRepo.getImageMask(imageUri)
                .onSuccess { maskBitmap ->
                    if (debugProcessedImage) {
                        preferencesRepo.setProcessingImage(
                            ProcessingImage(
                                imageUri = image,
                                source = imageSource,
                                bitmap = maskBitmap
                            )
                        )
                    }

                    // Requires imageCount < imageListSize in batch mode and imageCount 0 in single
                    // mode; e.g. a batch of 3 with imageCount 2 writes null into slot 2 of [null,
                    // null, null].
                    val preferencesPositions = addDummyPositions()
                    preferencesRepo.setProcessingImagePosition(preferencesPositions[imageCount], imageCount)
                    startBlendingWithOriginal(maskBitmap, waterMarkHeight, waterMarkWidth, imageCount)
                }
                .onFailure { error ->
                    Log.e(log, "An error has occurred during processing image: $error")
                    analyticsTracker.trackError(error, "Image Processing Error")
                    withContext(Dispatchers.Main) {
                        imageProcessingNetworkErrorProperty.value = error
                    }
                }
        }
    }

    // empty processing image positions
    private fun addDummyPositions(): ArrayList<ProcessingImagePosition?> {
        return arrayListOf<ProcessingImagePosition?>().apply {
            if (!isBatchMode) {
                add(null)
            } else {
                for (i in 0 until imageListSize) {
                    add(null)
                }
            }
        }
    }

    fun removeProcessingImagePosition() {
        val arrayPositions = addDummyPositions()
        arrayPositions.forEachIndexed { index, preferencesProcessingImagePosition ->
            preferencesRepo.setProcessingImagePosition(preferencesProcessingImagePosition, index)
        }
    }

    /**
     * Loads themes only when no theme is visible or nothing is blended yet, so a screen that
     * already has a result keeps it. The repository list replaces any isSelected marks, and an
     * empty list leaves previews untouched.
     */
    fun onInitViewsFinished() {
        if (visibleTheme == null || blendedImageProperty.value == null) {
            themesListProperty.value = backgroundPreviewsRepo.getBackgroundThemesList()
            if (themesListProperty.value.isNotEmpty()) {
                // A previously selected theme wins over the first theme in the list.
                visibleTheme = selectedThemeProperty.value ?: themesListProperty.value[0]
                visibleTheme?.let {
                    getBackgroundPreviewList(it) { imagePreviewsListProperty.value = it }
                }
            }
        }
    }

    /**
     * Clicking the already-visible theme does nothing; otherwise the theme row is re-marked by id
     * and that theme's previews are fetched.
     */
    fun onThemeClicked(theme: BackgroundThemeModel) {
        if (theme != visibleTheme) {
            visibleTheme = theme
            themesListProperty.value = themesListProperty.value.map { model ->
                model.copy(isSelected = model.id == theme.id)
            }

            // With no selection, or when the clicked theme is not the one the selection belongs
            // to, the list is fetched without a highlight; returning to the selected theme
            // highlights the selected preview.
            if (selectedBackgroundPreviewProperty.value == null) {
                getBackgroundPreviewList(theme) { imagePreviewsListProperty.value = it }
            } else {
                if (selectedThemeProperty.value?.id == visibleTheme?.id) {
                    selectedBackgroundPreviewProperty.value?.let { selectedPreview ->
                        getBackgroundPreviewList(
                            theme = theme,
                            backgroundPreview = selectedPreview
                        ) { imagePreviewsListProperty.value = it }
                    }
                } else {
                    getBackgroundPreviewList(theme) { imagePreviewsListProperty.value = it }
                }
            }
        }
    }

    /**
     * Clears all stored positions and resets the labels, then selects and blends. In the same
     * theme, re-clicking the selected preview reblends only in batch mode, where each image needs
     * its own blend.
     */
    fun onBackgroundPreviewClicked(bgPreview: BackgroundPreviewModel, imageCount: Int) {
        val arrayPositions = addDummyPositions()
        arrayPositions.forEachIndexed { index, preferencesProcessingImagePosition ->
            preferencesRepo.setProcessingImagePosition(preferencesProcessingImagePosition, index)
        }
        backgroundPersonality = "Non-personal"
        backgroundTransforming = "Non-transformed"
        // Before anything is selected, selectedThemeProperty is null, so the first click always
        // takes the else branch.
        if (visibleTheme == selectedThemeProperty.value) {
            if (selectedBackgroundPreviewProperty.value != bgPreview || isBatchMode) {
                imagePreviewsListProperty.value =
                    imagePreviewsListProperty.value.map { backgroundPreviewModel ->
                        backgroundPreviewModel.copy(isSelected = backgroundPreviewModel.path == bgPreview.path)
                    }
                // Snapshot used by swipes; in the other branch it is filled later by the async
                // fetch callback.
                selectedBackgroundsPreviewList = imagePreviewsListProperty.value
                selectedBackgroundPreviewProperty.value = bgPreview
                startBlendingWithBackground(selectedBackgroundPreviewProperty.value?.path ?: "", imageCount)

                showInitialPreviewProperty.value = true
                // Reads the list size at call time; in the else branch that is still the list
                // shown before the refetch finishes.
                showSwipeMessageIfNeed()
            }
        } else {
            selectedThemeProperty.value = visibleTheme
            selectedThemeProperty.value?.let {
                getBackgroundPreviewList(it, bgPreview) {
                    imagePreviewsListProperty.value = it
                    selectedBackgroundsPreviewList = it
                }
            }
            selectedBackgroundPreviewProperty.value = bgPreview
            startBlendingWithBackground(selectedBackgroundPreviewProperty.value?.path ?: "", imageCount)

            showInitialPreviewProperty.value = true
            showSwipeMessageIfNeed()
        }
        // Custom-theme picks override the "Non-personal" label set above.
        if (selectedThemeProperty.value?.id == CUSTOM_THEME_ID) {
            backgroundPersonality = "Personal"
        }
        // A preview is non-free after mapForBilling or when it was added as a custom background
        // under the FREE plan.
        if (!bgPreview.isFree && !isBackgroundChosenFirstTime) {
            isBackgroundChosenFirstTime = true
            openPurchaseScreenProperty.value = true
        }
    }

    /**
     * Moves to the next entry and reblends; it does nothing when the selection is missing from the
     * list or already last, e.g. index 4 of 5 stays put.
     */
    fun onBackgroundSwipedLeft() {
        val arrayPositions = addDummyPositions()
        arrayPositions.forEachIndexed { index, preferencesProcessingImagePosition ->
            preferencesRepo.setProcessingImagePosition(preferencesProcessingImagePosition, index)
        }
        selectedBackgroundPreviewProperty.value?.let { selectedPreview ->
            selectedBackgroundsPreviewList?.let { imagesList ->
                val currentImageIndex = getIndexOfChosenBGPreview(selectedPreview, imagesList)
                if (currentImageIndex != -1 && currentImageIndex < imagesList.size - 1) {
                    selectedBackgroundPos.value = currentImageIndex + 1
                    backgroundPersonality = "Non-personal"
                    backgroundTransforming = "Non-transformed"
                    alreadySwipeProperty.value = true
                    selectedBackgroundPreviewProperty.value = imagesList[currentImageIndex + 1]
                    selectedBackgroundPreviewProperty.value?.let {
                        // Swipes always blend for image 0, whatever image triggered them.
                        startBlendingWithBackground(it.path, 0)
                    }
                    updateListAfterSwipeIfNeed()
                }
            }
        }
    }

    /**
     * Moves to the previous entry and reblends, using the same guards as a left swipe at the other
     * end of the list.
     */
    fun onBackgroundSwipedRight() {
        val arrayPositions = addDummyPositions()
        arrayPositions.forEachIndexed { index, preferencesProcessingImagePosition ->
            preferencesRepo.setProcessingImagePosition(preferencesProcessingImagePosition, index)
        }

        selectedBackgroundPreviewProperty.value?.let { selectedPreview ->
            selectedBackgroundsPreviewList?.let { imagesList ->
                val currentImageIndex = getIndexOfChosenBGPreview(selectedPreview, imagesList)
                // Blocked at index 0 for ordinary themes and at index ≤1 for the custom theme;
                // e.g. a custom index 3 goes to 2, while index 1 stays.
                if (currentImageIndex != -1 && !(selectedThemeProperty.value?.id != CUSTOM_THEME_ID && currentImageIndex <= 0) && !(selectedThemeProperty.value?.id == CUSTOM_THEME_ID && currentImageIndex <= 1)) {
                    selectedBackgroundPos.value = currentImageIndex - 1
                    backgroundPersonality = "Non-personal"
                    backgroundTransforming = "Non-transformed"
                    alreadySwipeProperty.value = true
                    selectedBackgroundPreviewProperty.value = imagesList[currentImageIndex - 1]
                    selectedBackgroundPreviewProperty.value?.let {
                        startBlendingWithBackground(it.path, 0)
                    }
                    updateListAfterSwipeIfNeed()
                }
            }
        }
    }

    /**
     * For a custom selection, the list is rebuilt when the screen starts: if the chosen file was
     * deleted, the selection is dropped and the list is shown without a highlight, otherwise the
     * selection stays highlighted.
     */
    fun onStart() {
        if (selectedThemeProperty.value?.id == CUSTOM_THEME_ID && !isAddButtonClicked) {
            selectedBackgroundPreviewProperty.value?.let { selectedPreview ->
                selectedThemeProperty.value?.let { selectedTheme ->
                    val photoFile = File(selectedPreview.path)
                    if (!photoFile.exists()) {
                        selectedBackgroundPreviewProperty.value = null
                        getBackgroundPreviewList(selectedTheme) {
                            imagePreviewsListProperty.value = it
                            selectedBackgroundsPreviewList = it
                        }
                    } else {
                        getBackgroundPreviewList(selectedTheme, selectedPreview) {
                            imagePreviewsListProperty.value = it
                            selectedBackgroundsPreviewList = it
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks are ordered: a disallowed format raises imageFormatErrorProperty, then an empty
     * resolved path raises errorProperty; otherwise the image becomes the selected background.
     */
    fun customBGObtained(uri: Uri, imageCount: Int) {
        val imagePath = imageProvider.getRealPath(uri)
        if (!imageProvider.checkAllowedImageFormatFromGallery(uri)) {
            imageFormatErrorProperty.value = true
        } else if (imagePath.isNotEmpty()) {
            showInitialPreviewProperty.value = true
            backgroundPersonality = "Personal"
            backgroundTransforming = "Non-transformed"
            // If no theme is visible, the selection and list are left unchanged, but the image is
            // still blended below.
            visibleTheme?.let { theme ->
                selectedThemeProperty.value = theme
                var customImage =
                    imagePreviewsListProperty.value.firstOrNull { imagePreview -> imagePreview.path == imagePath }

                if (customImage == null) {

                    // History is saved on IO without waiting; the in-memory list is updated right
                    // away.
                    viewModelScope.launch(Dispatchers.IO) {
                        backgroundPreviewsRepo.saveCustomBackgroundToHistory(imagePath)
                    }

                    // A null plan is not FREE, so a custom background added before the plan is
                    // known counts as free.
                    customImage = BackgroundPreviewModel(
                        imagePath,
                        isFree = activeSubscriptionPlanProperty.value != SubscriptionPlan.FREE
                    )
                    selectedBackgroundPreviewProperty.value = customImage
                    val newPreviewsList = (imagePreviewsListProperty.value + customImage)
                        .map { backgroundPreviewModel ->
                            backgroundPreviewModel.copy(isSelected = backgroundPreviewModel.path == imagePath)
                        }
                    selectedBackgroundsPreviewList = newPreviewsList

                    imagePreviewsListProperty.value = newPreviewsList

                    // Two entries means there is nothing to swipe to, e.g. a first custom add.
                    // Larger lists start the hint timeout.
                    if (newPreviewsList.size == CUSTOM_BG_LIST_MIN_SIZE) {
                        singleBGProperty.value = true
                    } else {
                        singleBGProperty.value = false
                        startTimeoutForSwipeMessage()
                    }
                } else {
                    selectedBackgroundPreviewProperty.value = customImage
                    imagePreviewsListProperty.value =
                        imagePreviewsListProperty.value.map { backgroundPreviewModel ->
                            backgroundPreviewModel.copy(isSelected = backgroundPreviewModel.path == customImage?.path)
                        }
                    selectedBackgroundsPreviewList = imagePreviewsListProperty.value
                }
                // A null list counts as the minimum size, so it never marks a background as
                // already selected.
                if ((selectedBackgroundsPreviewList?.size ?: CUSTOM_BG_LIST_MIN_SIZE) > CUSTOM_BG_LIST_MIN_SIZE) {
                    alreadySelectedBGProperty.value = true
                }
            }
            startBlendingWithBackground(imagePath, imageCount)
        } else {
            errorProperty.value = true
        }
        isAddButtonClicked = false
    }

    fun onAddCustomBackgroundClicked() {
        isAddButtonClicked = true
    }

    /**
     * Returns to the plain backgroundless result: clears the selection and highlights, and empties
     * the labels. alreadySelectedBGProperty stays true if the user already swiped.
     */
    fun onInitialPreviewClicked() {
        backgroundPersonality = ""
        backgroundTransforming = ""
        blendedImageProperty.value = backgroundlessImageProperty.value
        originalBlendedImage = originalBackgroundlessImage
        showInitialPreviewProperty.value = false
        selectedBackgroundPreviewProperty.value = null
        selectedBackgroundsPreviewList = null
        if (!alreadySwipeProperty.value) {
            alreadySelectedBGProperty.value = false
        }
        imagePreviewsListProperty.value =
            imagePreviewsListProperty.value.map { backgroundPreviewModel ->
                backgroundPreviewModel.copy(isSelected = false)
            }
    }

    /**
     * Loads the full bitmap first and publishes it, since startBlendingWithOriginal reads
     * originalImageObtainedProperty, and then publishes the optimized copy.
     */
    fun originalImageUriObtained(image: Uri) {
        if (backgroundlessImageProperty.value != null) return

        viewModelScope.launch(Dispatchers.IO) {
            val originalBitmap = imageProvider.getBitmapFromUri(image)
            withContext(Dispatchers.Main) {
                originalImageObtainedProperty.value = originalBitmap
            }

            val optimizedOriginalBitmap = imageProvider.getBitmapFromUriWithOptimization(image)
            withContext(Dispatchers.Main) {
                optimizedOriginalImageObtainedProperty.value = optimizedOriginalBitmap
            }
        }
    }

    fun originalImageUriListObtained(imageList: ArrayList<Uri>) {
        // The size is stored before the early return, so position lists keep the batch size on a
        // return to a processed screen.
        imageListSize = imageList.size
        if (backgroundlessImageProperty.value != null) return

        val optimizedOriginalBitmapList = arrayListOf<Bitmap>()
        viewModelScope.launch(Dispatchers.IO) {
            // Processes URIs one at a time; the last full bitmap is also published as the single
            // original, and the optimized list is published only after the last URI.
            imageList.forEachIndexed { index, uri ->
                val originalBitmap = imageProvider.getBitmapFromUri(uri)
                originalImageObtainedListProperty.value?.add(originalBitmap)
                if (index == imageList.lastIndex) {
                    withContext(Dispatchers.Main) {
                        originalImageObtainedProperty.value = originalBitmap
                        originalImageObtainedListProperty.value = originalImageObtainedListProperty.value
                    }
                }

                val optimizedOriginalBitmap =
                    imageProvider.getBitmapFromUriWithOptimization(uri)
                optimizedOriginalBitmapList.add(optimizedOriginalBitmap)
                if (index == imageList.lastIndex) {
                    withContext(Dispatchers.Main) {
                        optimizedOriginalImageObtainedListProperty.value = optimizedOriginalBitmapList
                    }
                }
            }
        }
    }

    fun onShareClicked(
        isBatchMode: Boolean,
        processingImageList: ArrayList<ProcessingImageItem>
    ) {
        // Sharing is assembled off the main thread by collectSharingImages.
        viewModelScope.launch(Dispatchers.IO) {
            collectSharingImages(this@ImageProcessingFragmentViewModel, isBatchMode, processingImageList)
        }
    }

    fun onBackgroundTransformClicked(imageCount: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // Builds whose package name lacks "sky" always cache the unwatermarked cut-out; "sky"
            // builds use it only for a free selected preview, which must not be null here.
            val sourceForCache = if (!PackageManager().packageName.contains("sky")) {
                originalBackgroundlessImageWithoutWaterMarkList[imageCount]
            } else {
                if (selectedBackgroundPreviewProperty.value!!.isFree) {
                    originalBackgroundlessImageWithoutWaterMarkList[imageCount]
                } else {
                    originalBackgroundlessImage
                }
            }
            sourceForCache?.let { source ->
                val bitmapUri: Uri =
                    imageProvider.getCachedImageFileUriFromBitmap(source, "backgroundless$imageCount.png")
                selectedBackgroundPreviewProperty.value?.let { selectedPreview ->
                    withContext(Dispatchers.Main) {
                        BatchBackgroundTransformJob(bitmapUri, this@ImageProcessingFragmentViewModel, selectedPreview)()
                    }
                }
            } ?: withContext(Dispatchers.Main) {
                imageProcessingErrorProperty.value = true
            }
        }
    }

    /**
     * Resets one-shot results and errors to null; the bitmaps and selection state are left as they
     * are.
     */
    fun onAfterNavigateForward() {
        sharingImagesProperty.value = null
        optimizedOriginalImageObtainedProperty.value = null
        errorProperty.value = null
        imageFormatErrorProperty.value = null
        backgroundTransformImageProperty.value = null
        imageProcessingNetworkErrorProperty.value = null
        openPurchaseScreenProperty.value = null
        sharingImagesListProperty.value = null
        cachedImageUriPropertyList.value = null
    }

    /**
     * Runs on the caller's thread and returns the optimized copy instead of publishing it, so
     * batch callers decide where it goes.
     */
    fun croppedBackgroundBatchImageObtained(imageUri: Uri): Bitmap {
        backgroundTransforming = "Transformed"
        val originalBitmap = imageProvider.getBitmapFromUri(imageUri)
        originalBlendedImage = originalBitmap
        return imageProvider.getBitmapWithOptimization(originalBlendedImage!!)
    }

    /**
     * Same as the batch variant, but publishes the optimized copy to blendedImageProperty.
     */
    fun croppedBackgroundImageObtained(imageUri: Uri) {
        backgroundTransforming = "Transformed"
        val originalBitmap = imageProvider.getBitmapFromUri(imageUri)
        originalBlendedImage = originalBitmap
        blendedImageProperty.value = imageProvider.getBitmapWithOptimization(originalBlendedImage!!)
    }

    /**
     * Stores the full bitmap, publishes an optimized copy and reports the time since
     * imageProcessingStartTime.
     */
    internal fun backgroundlessImageObtained(bitmap: Bitmap) {
        originalBackgroundlessImage = bitmap
        backgroundlessImageProperty.value = imageProvider.getBitmapWithOptimization(bitmap)
        analyticsTracker.trackDuration(
            category = "Image Processing",
            variable = "Treatment",
            label = "Time",
            value = System.currentTimeMillis() - imageProcessingStartTime,
        )
    }

    private fun backgroundlessImageWithoutWaterMarkObtained(bitmap: Bitmap) {
        originalBackgroundlessImageWithoutWaterMarkList.add(bitmap)
        backgroundlessImageWithoutWaterMarkProperty.value =
            imageProvider.getBitmapWithOptimization(bitmap)
    }

    /**
     * Blends the same original and mask twice: once without a watermark, for the per-image list,
     * and once with a watermark unless the plan is PRO. In single mode it returns silently if the
     * original is not loaded; in batch mode the list entry at imageCount must exist.
     */
    private suspend fun startBlendingWithOriginal(
        mask: Bitmap,
        waterMarkHeight: Int,
        waterMarkWidth: Int,
        imageCount: Int
    ) {
        val bitmap: Bitmap
        if (!isBatchMode) {
            bitmap = originalImageObtainedProperty.value ?: return
        } else {
            bitmap = originalImageObtainedListProperty.value!![imageCount]!!
        }
        // A null plan counts as not PRO, so the watermark is applied until PRO is known.
        val isNeedWaterMark = activeSubscriptionPlanProperty.value != SubscriptionPlan.PRO

        val backgroundWithoutWatermark = imageProvider.blendBitmapWithMask(bitmap, mask, needToApplyWaterMask = false,
            waterMarkHeight, waterMarkWidth)
        val backgroundWithWatermark = imageProvider.blendBitmapWithMask(bitmap, mask, isNeedWaterMark, waterMarkHeight, waterMarkWidth)

        // The unwatermarked blend is assigned first so the list entry exists; the watermarked
        // blend, when it succeeds, then replaces it as originalBackgroundlessImage.
        if (backgroundWithoutWatermark != null) {
            originalBackgroundlessImage = backgroundWithoutWatermark
            withContext(Dispatchers.Main) {
                backgroundlessImageWithoutWaterMarkObtained(backgroundWithoutWatermark)
            }
        }

        // Only a failure of the watermarked blend is reported; a failed unwatermarked blend just
        // adds no list entry.
        if (backgroundWithWatermark == null) {
            withContext(Dispatchers.Main) {
                imageProcessingErrorProperty.value = true
            }
        } else {
            originalBackgroundlessImage = backgroundWithWatermark
            withContext(Dispatchers.Main) {
                backgroundlessImageObtained(backgroundWithWatermark)
            }
        }
    }

    /**
     * Matches by path, not object equality, returning the first match or -1.
     */
    private fun getIndexOfChosenBGPreview(
        selectedPreview: BackgroundPreviewModel,
        selectedBackgroundPreviewList: List<BackgroundPreviewModel>
    ): Int {
        for (i in selectedBackgroundPreviewList.indices) {
            if (selectedBackgroundPreviewList[i].path == selectedPreview.path)
                return i
        }
        return -1
    }

    /**
     * Refreshes the shown list only when it belongs to the selected theme, so the new selection is
     * highlighted there.
     */
    private fun updateListAfterSwipeIfNeed() {
        if (visibleTheme?.id == selectedThemeProperty.value?.id) {
            selectedBackgroundPreviewProperty.value?.let { selectedPreview ->
                visibleTheme?.let { selectedTheme ->
                    getBackgroundPreviewList(
                        theme = selectedTheme,
                        backgroundPreview = selectedPreview,
                    ) { imagePreviewsListProperty.value = it }
                }
            }

        }
    }

    /**
     * A null preview becomes an empty path, which means no highlight.
     */
    private fun getBackgroundPreviewList(
        theme: BackgroundThemeModel,
        backgroundPreview: BackgroundPreviewModel? = null,
        onSuccessCallback: (List<BackgroundPreviewModel>) -> Unit
    ) {
        getBackgroundPreviewList(theme, backgroundPreview?.path ?: "", onSuccessCallback)
    }

    /**
     * Fetches in viewModelScope and delivers through the callback later, so values read right
     * after the call are still the old ones. Plans other than PRO, including null, apply
     * mapForBilling; a non-empty path marks only the entries with that path as selected.
     */
    private fun getBackgroundPreviewList(
        theme: BackgroundThemeModel,
        path: String,
        onSuccessCallback: (List<BackgroundPreviewModel>) -> Unit
    ) {
        viewModelScope.launch {
            backgroundPreviewsRepo.getBackgroundImagesList(theme)
                .onSuccess { imagesList ->
                    val extendedList =
                        if (activeSubscriptionPlanProperty.value != SubscriptionPlan.PRO) {
                            imagesList.mapForBilling(theme)
                        } else {
                            imagesList
                        }
                    if (path.isNotEmpty()) {
                        onSuccessCallback.invoke(extendedList.map { backgroundPreviewModel ->
                            backgroundPreviewModel.copy(
                                isSelected = backgroundPreviewModel.path == path
                            )
                        })
                    } else {
                        onSuccessCallback.invoke(extendedList)
                    }
                }.onFailure { error ->
                    imageProcessingErrorProperty.value = true
                    Log.e(log, "An error occurred during obtaining data from repo", error)
                }
        }
    }

    /**
     * Chooses the person image: a non-free preview uses originalBackgroundlessImage, and a free
     * one uses the unwatermarked entry for imageCount when present. Without a selection it uses
     * originalBackgroundlessImage. Nothing happens until a backgroundless image exists.
     */
    private fun startBlendingWithBackground(backgroundPath: String, imageCount: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val personImage: Bitmap? = if (selectedBackgroundPreviewProperty.value != null) {
                if (!selectedBackgroundPreviewProperty.value!!.isFree) {
                    originalBackgroundlessImage
                } else {
                    if (originalBackgroundlessImageWithoutWaterMarkList.size > imageCount) {
                        originalBackgroundlessImageWithoutWaterMarkList[imageCount]
                    } else originalBackgroundlessImage
                }
            } else originalBackgroundlessImage
            if (personImage == null) return@launch

            // bundled backgrounds come from assets, custom ones from the file system
            val backgroundBitmap: Bitmap? = if (backgroundPath.contains(ASSETS_PATH)) {
                // Paths containing ASSETS_PATH come from the repository; others are decoded from
                // disk, where BitmapFactory returns null for unreadable files.
                backgroundPreviewsRepo.getPreviewBitmap(backgroundPath)
            } else {
                BitmapFactory.decodeFile(backgroundPath)
            }

            backgroundBitmap?.let { backgroundImage ->
                createSingleImageFromMultipleWithCenterCrop(backgroundImage, personImage)?.let { resultImage ->
                    originalBlendedImage = resultImage
                    blendedImageProperty.value =
                        imageProvider.getBitmapWithOptimization(originalBlendedImage!!)
                } ?: run {
                    Log.e(log, "Something went wrong during blending images")
                    imageProcessingErrorProperty.value = true
                }
            } ?: run {
                Log.e(log, "Something went wrong during obtaining background bitmap")
                withContext(Dispatchers.Main) {
                    imageProcessingErrorProperty.value = true
                }
            }
        }
    }

    /**
     * Batch mode hides the hint without waiting; single mode waits BG_SWITCH_CALL_TIMEOUT (3000
     * ms).
     */
    private fun startTimeoutForSwipeMessage() {
        if (!isSwipeMessageTimeoutStarted) {
            isSwipeMessageTimeoutStarted = true
            viewModelScope.launch(Dispatchers.IO) {
                if (!isBatchMode) {
                    delay(BG_SWITCH_CALL_TIMEOUT)
                }
                withContext(Dispatchers.Main) {
                    swipeMessageHideByTimeoutProperty.value = true
                }
            }
        }
    }

    /**
     * Custom themes need more than two entries and other themes more than one, e.g. a custom list
     * of 3 or a theme list of 2 starts the hint and its timeout.
     */
    private fun showSwipeMessageIfNeed() {
        if (selectedThemeProperty.value?.id == CUSTOM_THEME_ID) {
            if (imagePreviewsListProperty.value.size > CUSTOM_BG_LIST_MIN_SIZE) {
                alreadySelectedBGProperty.value = true
                startTimeoutForSwipeMessage()
            }
        } else if (imagePreviewsListProperty.value.size > 1) {
            alreadySelectedBGProperty.value = true
            startTimeoutForSwipeMessage()
        }
    }

    fun imageWithBatchTransformedBgObtained(bitmapList: ArrayList<Bitmap?>) {
        viewModelScope.launch(Dispatchers.IO){
            // The bitmap list is handed to BatchTransformedBgObtainedJob on IO.
            BatchTransformedBgObtainedJob(bitmapList, this@ImageProcessingFragmentViewModel)()
        }
    }

    fun imageWithTransformedBgObtained(
        bitmap: Bitmap,
        imageCount: Int,
        isTransformed: Boolean
    ) {
        viewModelScope.launch(Dispatchers.IO){
            // Caches the bitmap as "blended<imageCount>.png", publishes its URI for cropping and
            // then drops the blocking view on the main thread.
            val bitmapUri = imageProvider.getCachedImageFileUriFromBitmap(bitmap, "blended$imageCount.png")
            cachedImageForCropProperty.value = bitmapUri
            withContext(Dispatchers.Main){
                showBlockingProperty.value = false
            }
        }
    }

    // without PRO only the leading previews of a theme stay free
    internal fun List<BackgroundPreviewModel>.mapForBilling(theme: BackgroundThemeModel): List<BackgroundPreviewModel> {
        // Themes "woods", "rainbow", "aurora_borealis" and "night" (any case) keep only index 0
        // as-is. Other themes keep indices 0–3, except one whose id is exactly "custom", where
        // every entry is marked non-free. Kept entries retain their own isFree; e.g. five "night"
        // previews make indices 1–4 non-free, and five previews of another theme make only index 4
        // non-free.
        return this.mapIndexed { index, backgroundPreviewModel ->
            when {
                (index < 1 && (theme.id.equals("woods", ignoreCase = true)
                        || theme.id.equals("rainbow", ignoreCase = true)
                        || theme.id.equals("aurora_borealis", ignoreCase = true)
                        || theme.id.equals("night", ignoreCase = true)))
                        || ((index <= 3 && theme.id != "custom") && (!theme.id.equals("woods",
                        ignoreCase = true)
                        && !theme.id.equals("rainbow", ignoreCase = true)
                        && !theme.id.equals("aurora_borealis", ignoreCase = true)
                        && !theme.id.equals("night", ignoreCase = true))
                        ) -> backgroundPreviewModel

                else -> {
                    backgroundPreviewModel.copy(
                        isFree = false
                    )
                }
            }
        }
    }

    /**
     * The format check runs on IO; an allowed single image is cached at index 0, otherwise
     * imageExtensionErrorProperty is raised.
     */
    fun onImageSelectedFromGallery(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            if (imageProvider.checkAllowedImageFormatFromGallery(uri)) {
                onImageAllowedToProcessing(uri)
            } else {
                withContext(Dispatchers.Main) {
                    imageExtensionErrorProperty.value = true
                }
            }
        }
    }

    /**
     * Success publishes (cachedUri, ""); failure clears that property and publishes the error.
     */
    private suspend fun onImageAllowedToProcessing(uri: Uri) {
        val cacheImageResult =
            imageProvider.cacheOriginalImage(uri, imageCount = 0)

        cacheImageResult
            .onSuccess { cachedImageUri ->
                withContext(Dispatchers.Main) {
                    cachedImageUriProperty.value = Pair(cachedImageUri, "")
                }
            }
            .onFailure { error ->
                withContext(Dispatchers.Main) {
                    cachedImageUriProperty.value = null
                    imageCachingErrorProperty.value = error
                }
            }
    }

    fun onMultipleImageSelectedFromGallery(uriList: List<Uri?>) {
        viewModelScope.launch(Dispatchers.IO) {
            onMultipleImageAllowedToProcessing(uriList)
        }
    }

    /**
     * Caches each URI with its own index and requires every entry to be non-null. A failure
     * reports the error but the loop continues, so the published list holds only successes and
     * later positions shift.
     */
    internal suspend fun onMultipleImageAllowedToProcessing(uriList: List<Uri?>) {
        val cachedImageUriList: ArrayList<Uri> = arrayListOf()
        uriList.forEachIndexed { index, uri ->
            val cacheImageResult =
                imageProvider.cacheOriginalImage(uri!!, imageCount = index)

            cacheImageResult
                .onSuccess { cachedImageUri ->
                    withContext(Dispatchers.Main) {
                        cachedImageUriList.add(cachedImageUri)
                    }
                }
                .onFailure { error ->
                    withContext(Dispatchers.Main) {
                        cachedImageUriProperty.value = null
                        imageCachingErrorProperty.value = error
                    }
                }
        }
        cachedImageUriPropertyList.value = cachedImageUriList
    }
}
