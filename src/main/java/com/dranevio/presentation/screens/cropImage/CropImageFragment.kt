/*
 * Lets the user crop one image or a batch of images with UCrop and returns the resulting URIs to
 * the previous screen's saved state under CROPPED_FG. With one image, the UCrop editor opens at
 * once. With several, the view model first prepares the batch and a two-column grid is shown.
 * Tapping a grid item then opens the editor for that image, with a row of preset ratio cells below
 * it. A finished crop enters through the companion's handleCropResult, which either returns the
 * single result or, in batch mode, passes it on so the edited image replaces its grid entry;
 * companion fields hold the live screen and listener from onViewCreated to onDestroyView.
 * Accepting opens the purchase screen unless the plan is PRO.
 */
package com.dranevio.presentation.screens.cropImage

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.github.beldetra.properties.android.onClick
import com.github.beldetra.properties.androidx.bindNonNull
import com.dranevio.R
import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.data.crop.CropOption
import com.dranevio.data.crop.CropOptionItem
import com.dranevio.databinding.FragmentCropImageBinding
import com.dranevio.presentation.adapters.CropOptionAdapter
import com.dranevio.presentation.adapters.ResizeListAdapter
import com.dranevio.presentation.hide
import com.dranevio.presentation.screens.chooseimage.ChooseImageFragmentDirections
import com.dranevio.presentation.screens.imageprocessing.CROPPED_FG
import com.dranevio.presentation.show
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropFragment
import com.yalantis.ucrop.model.AspectRatio
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One instance is the callback for the ratio cells, the grid items and batch crop results, so both
 * adapters and the companion call back into the same screen.
 */
class CropImageFragment :
    Fragment(),
    CropOptionAdapter.CellClickListener,
    ResizeListAdapter.ItemClickListener,
    BatchUriListener {

    private var _binding: FragmentCropImageBinding? = null
    /**
     * Throws if read while _binding is null, so it is only usable between onCreateView and the end
     * of the view's life.
     */
    private val binding get() = _binding!!
    private val viewModel: CropImageFragmentViewModel by viewModel()
    private val args: CropImageFragmentArgs by navArgs()

    /**
     * Every crop writes to this one file in the cache directory, so each new crop overwrites the
     * previous output.
     */
    private val croppedImageName = "SampleCropImage.png"

    /**
     * Rebuilt by setOptionAdapter whenever the edited image changes, because the adapter takes its
     * preview URI in the constructor.
     */
    private var previewImagesAdapter: CropOptionAdapter? = null
    /**
     * Filled once per view by setCropOptionList; the adapter shares this list, so selection
     * changes flip isSelected in place and are then redrawn.
     */
    private val cropOptionList = ArrayList<CropOptionItem>()
    private var resizeListAdapter: ResizeListAdapter? = null
    /**
     * Index into uriList of the image being edited: it stays 0 in single mode, a grid tap sets it
     * in batch mode, and cropped results are written back at this index.
     */
    private var selectedImagePosition = 0
    /**
     * Starts as the navigation argument and is replaced by the view model's prepared batch;
     * ResizeListAdapter is given this same instance, so in-place replacements show after
     * notifyItemChanged.
     */
    private val uriList = ArrayList<Uri>()
    /**
     * Set only by setupFragment; in batch mode it stays uninitialised until a grid item is tapped,
     * which is why onDestroyView checks isInitialized.
     */
    private lateinit var fragment: UCropFragment

    companion object {

        /**
         * Static so that handleCropResult, which has no instance, can reach the current screen;
         * this field and fragmentContext are set in onViewCreated and cleared in onDestroyView.
         */
        private var batchUriListener: BatchUriListener? = null
        private var fragmentContext: Fragment? = null

        fun setBatchUriListener(listener: BatchUriListener?) {
            batchUriListener = listener
        }

        /**
         * Also static; it is true when more than one image was passed in, and it decides where
         * handleCropResult sends a result.
         */
        private var isBatchMode = false

        /**
         * In batch mode both the listener and the URI must be non-null, as the !! throws
         * otherwise. In single mode the URI, which may be null, is wrapped in a one-item list,
         * stored in the previous back stack entry's saved state, and the screen pops. Either
         * branch needs a live view, since the companion fields are null after onDestroyView.
         */
        fun handleCropResult(resultUri: Uri?) {
            if (isBatchMode) {
                batchUriListener!!.onBatchUriListener(resultUri!!)
            } else {
                var editedBgList = ArrayList<Uri?>()
                editedBgList.add(resultUri)
                // The result is stored before popBackStack so the previous screen finds it when it
                // comes back to the front.
                fragmentContext!!.findNavController().previousBackStackEntry?.savedStateHandle?.set(
                    CROPPED_FG,
                    editedBgList
                )
                fragmentContext!!.findNavController().popBackStack()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentCropImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Reset first because the flag is static and would otherwise keep the previous screen's
        // mode.
        isBatchMode = false

        uriList.clear()
        // Example: two URIs in args.image give uriList a size of 2 and turn batch mode on, while
        // one URI keeps single mode.
        uriList.addAll(ArrayList(args.image.toList()))
        if (uriList.size > 1) {
            isBatchMode = true
        }
        fragmentContext = this
        setBatchUriListener(this)

        setCropOptionList()

        // The view model's copy of an edited batch image replaces the entry at
        // selectedImagePosition, and only that grid cell is redrawn. resizeListAdapter is created
        // by setCropImageList, so this expects the grid to exist.
        bindNonNull(viewModel.cachedImageUriProperty) {
            uriList[selectedImagePosition] = it
            resizeListAdapter!!.notifyItemChanged(selectedImagePosition)
        }

        // The prepared batch arrives here: nulls are dropped, the value is reset to null after use
        // so the same list is not applied twice, and the grid is built.
        bindNonNull(viewModel.cachedCropImageUriPropertyList) {
            uriList.clear()
            uriList.addAll(it.filterNotNull())
            viewModel.cachedCropImageUriPropertyList.value = null
            setCropImageList()
        }

        // Batch mode blocks the screen while the view model prepares the images, and
        // setCropImageList lifts the overlay. Single mode opens the editor on the first image with
        // the custom ratio and uses that image as the cell preview.
        if (isBatchMode) {
            binding.blocking.show()
            binding.saveProgressText.text = getString(R.string.preparing_images)
            viewModel.getBatchCropImage(ArrayList<Uri?>(uriList))
        } else {
            startCrop(CropOption.OPTION_CUSTOM.number)
            setOptionAdapter(0)
        }

        // From the grid, or in single mode, close leaves the screen. From a batch editor, it goes
        // back to the grid.
        binding.closeButton.onClick {
            if (binding.resizeImageList.isVisible || !isBatchMode) {
                findNavController().popBackStack()
            } else {
                binding.fragmentContainer.visibility = View.GONE
                binding.optionView.visibility = View.GONE
                binding.resizeImageList.visibility = View.VISIBLE
            }
        }

        // Without PRO, the purchase screen opens. In batch mode with the grid showing, the whole
        // uriList goes back under CROPPED_FG. Otherwise the current UCrop fragment is asked to
        // crop and save behind the blocking overlay.
        binding.acceptButton.onClick {
            // Example: in batch mode, any plan other than PRO goes straight to the purchase
            // screen, whether the grid or an editor is showing.
            if (isBatchMode && viewModel.subscriptionPlanProperty.value != SubscriptionPlan.PRO) {
                openPurchaseScreen()
            } else {
                // Returns the full list, including images that were never opened in the editor.
                if (binding.resizeImageList.isVisible && isBatchMode) {
                    fragmentContext!!.findNavController().previousBackStackEntry?.savedStateHandle?.set(
                        CROPPED_FG,
                        uriList
                    )
                    fragmentContext!!.findNavController().popBackStack()
                } else if (viewModel.subscriptionPlanProperty.value == SubscriptionPlan.PRO) {
                    // In batch mode onBatchUriListener hides this overlay, and in single mode
                    // handleCropResult leaves the screen instead.
                    binding.blocking.show()
                    binding.saveProgressText.text = getString(R.string.preparing_images)
                    fragment.cropAndSaveImage()
                } else {
                    openPurchaseScreen()
                }
            }
        }
    }

    /**
     * The crop fragment and the shared fields go with this screen's view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The UCrop fragment was added to the activity's fragment manager, not this fragment's, so
        // it has to be removed by hand; the isAdded check skips one that is already gone.
        if (::fragment.isInitialized && fragment.isAdded) {
            requireActivity().supportFragmentManager.beginTransaction().remove(fragment)
                .commitAllowingStateLoss()
        }
        // Clearing these keeps handleCropResult and the listener from pointing at a destroyed
        // view.
        fragmentContext = null
        setBatchUriListener(null)
    }

    /**
     * Uses the image at pos as the preview in every ratio cell, together with the shared option
     * list, laid out as a horizontal row.
     */
    private fun setOptionAdapter(pos: Int) {
        previewImagesAdapter = CropOptionAdapter(uriList[pos], cropOptionList, this)
        binding.optionView.adapter = previewImagesAdapter
        binding.optionView.layoutManager =
            LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
    }

    /**
     * Posted with runOnUiThread so that the view changes run on the main thread, whichever thread
     * delivered the list. It swaps the editor for a two-column staggered grid over uriList.
     */
    private fun setCropImageList() {
        requireActivity().runOnUiThread {
            binding.blocking.hide()
            binding.fragmentContainer.visibility = View.GONE
            binding.optionView.visibility = View.GONE
            binding.resizeImageList.visibility = View.VISIBLE
            binding.resizeImageList.layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            resizeListAdapter =
                ResizeListAdapter(
                    uriList,
                    requireActivity(),
                    this
                )
            // Stable ids must be set before the adapter is attached, because RecyclerView rejects
            // the change once the adapter has observers.
            resizeListAdapter!!.setHasStableIds(true)
            binding.resizeImageList.adapter = resizeListAdapter
        }
    }

    /**
     * A new UCrop fragment replaces the current one, so the crop frame starts again from the
     * source image with the tapped cell's ratio.
     */
    private fun onCropOptionSelected(cropOption: CropOptionItem) {
        startCrop(cropOption.optionAspectRatio)
    }

    /**
     * The source is the selected entry of uriList, the destination is the shared cache file, and
     * the ratio value goes on to advancedConfig.
     */
    private fun startCrop(optionAspectRatio: Int) {
        val uCrop: UCrop = UCrop.of(
            uriList[selectedImagePosition],
            Uri.fromFile(
                File(
                    requireActivity().cacheDir,
                    croppedImageName
                )
            )
        )
        setupFragment(advancedConfig(uCrop, optionAspectRatio))
    }

    /**
     * Each call replaces the UCropFragment in the container, so only the latest one, which
     * cropAndSaveImage acts on, is kept. onDestroyView removes it.
     */
    private fun setupFragment(uCrop: UCrop) {
        fragment =
            uCrop.getFragment(uCrop.getIntent(requireContext()).extras)
        requireActivity().supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment, "UCropFragment")
            .commitAllowingStateLoss()
    }

    /**
     * Sets full compression quality, hides the bottom controls and lists nine ratios from
     * CropOption: CUSTOM first, then ONE to EIGHT. The value passed in is UCrop's
     * selectedByDefault index into that list, so it picks the starting ratio; with the bottom
     * controls hidden, the editor has no ratio picker of its own. Only a value of 0 enables
     * free-style cropping, where the frame can be reshaped. Example: 0 selects CUSTOM with a free
     * frame, and 2 selects OPTION_TWO with a fixed frame.
     */
    private fun advancedConfig(uCrop: UCrop, optionAspectRatio: Int): UCrop {
        val options: UCrop.Options = UCrop.Options()
        options.setCompressionQuality(100)
        options.setHideBottomControls(true)
        if (optionAspectRatio == 0) options.setFreeStyleCropEnabled(true) else options.setFreeStyleCropEnabled(
            false
        )
        options.setAspectRatioOptions(
            optionAspectRatio,
            AspectRatio(
                CropOption.OPTION_CUSTOM.name,
                CropOption.OPTION_CUSTOM.valueX,
                CropOption.OPTION_CUSTOM.valueY
            ),
            AspectRatio(
                CropOption.OPTION_ONE.name,
                CropOption.OPTION_ONE.valueX,
                CropOption.OPTION_ONE.valueY
            ),
            AspectRatio(
                CropOption.OPTION_TWO.name,
                CropOption.OPTION_TWO.valueX,
                CropOption.OPTION_TWO.valueY
            ),
            AspectRatio(
                CropOption.OPTION_THREE.name,
                CropOption.OPTION_THREE.valueX,
                CropOption.OPTION_THREE.valueY
            ),
            AspectRatio(
                CropOption.OPTION_FOUR.name,
                CropOption.OPTION_FOUR.valueX,
                CropOption.OPTION_FOUR.valueY
            ),
            AspectRatio(
                CropOption.OPTION_FIVE.name,
                CropOption.OPTION_FIVE.valueX,
                CropOption.OPTION_FIVE.valueY
            ),
            AspectRatio(
                CropOption.OPTION_SIX.name,
                CropOption.OPTION_SIX.valueX,
                CropOption.OPTION_SIX.valueY
            ),
            AspectRatio(
                CropOption.OPTION_SEVEN.name,
                CropOption.OPTION_SEVEN.valueX,
                CropOption.OPTION_SEVEN.valueY
            ),
            AspectRatio(
                CropOption.OPTION_EIGHT.name,
                CropOption.OPTION_EIGHT.valueX,
                CropOption.OPTION_EIGHT.valueY
            )
        )
        return uCrop.withOptions(options)
    }

    /**
     * The new crop starts first, then only the tapped cell is marked selected;
     * notifyDataSetChanged redraws every cell because two may have changed.
     */
    override fun onCellClickListener(cropOptionItem: CropOptionItem, pos: Int) {
        onCropOptionSelected(cropOptionItem)
        cropOptionList.forEachIndexed { index, cropOptionItem -> cropOptionItem.isSelected = index == pos }
        previewImagesAdapter!!.notifyDataSetChanged()
    }

    /**
     * Reached from handleCropResult in batch mode. It returns to the grid and gives the cropped
     * URI to the view model with selectedImagePosition, which still holds the tapped grid item.
     */
    override fun onBatchUriListener(cropUri: Uri) {
        binding.blocking.hide()
        binding.fragmentContainer.visibility = View.GONE
        binding.optionView.visibility = View.GONE
        binding.resizeImageList.visibility = View.VISIBLE
        viewModel.getCropImage(cropUri, selectedImagePosition)
    }

    /**
     * Opens the editor for the tapped grid image: the selection goes back to the first, custom
     * cell, the option row previews this image, and the crop starts with the custom ratio to match
     * that cell.
     */
    override fun onItemClickListener(pos: Int) {
        selectedImagePosition = pos
        binding.fragmentContainer.visibility = View.VISIBLE
        binding.optionView.visibility = View.VISIBLE
        binding.resizeImageList.visibility = View.GONE
        cropOptionList.forEachIndexed { index, cropOptionItem -> cropOptionItem.isSelected = index == 0 }
        setOptionAdapter(selectedImagePosition)
        startCrop(CropOption.OPTION_CUSTOM.number)
    }

    private fun openPurchaseScreen() {
        findNavController().navigate(
            ChooseImageFragmentDirections.toPurchaseFragment()
        )
    }

    /**
     * Builds the cells in display order, and only the first, custom, is passed as initially
     * selected, to match the starting ratio. Each cell carries a CropOption number that becomes
     * UCrop's default ratio index when tapped, so cells with the same number give the same frame.
     */
    private fun setCropOptionList() {
        // The view may be recreated, so the options are rebuilt from scratch.
        cropOptionList.clear()

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.custom),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.ic_logo
                ),
                CropOption.OPTION_CUSTOM.number,
                true
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.post),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.insta_post
                ),
                CropOption.OPTION_ONE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.story),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.insta_story
                ),
                CropOption.OPTION_TWO.number
            )
        )

        // Shares OPTION_ONE with several other cells, so tapping any of them produces the same
        // ratio.
        cropOptionList.add(
            CropOptionItem(
                getString(R.string.profile),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.insta_profile
                ),
                CropOption.OPTION_ONE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.post),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.fb_post
                ),
                CropOption.OPTION_ONE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.cover),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.fb_cover
                ),
                CropOption.OPTION_THREE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.profile),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.fb_profile
                ),
                CropOption.OPTION_ONE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.post),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.twitter_post
                ),
                CropOption.OPTION_ONE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.cover),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.twitter_cover
                ),
                CropOption.OPTION_FOUR.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.profile),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.twitter_profile
                ),
                CropOption.OPTION_FIVE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.post),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.linkedin_post
                ),
                CropOption.OPTION_ONE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.cover),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.linkedin_cover
                ),
                CropOption.OPTION_SIX.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.profile),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.linkedin_profile
                ),
                CropOption.OPTION_SEVEN.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.banner),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.youtube_banner
                ),
                CropOption.OPTION_FIVE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.thumbnail),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.youtube_thumb
                ),
                CropOption.OPTION_FIVE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.channel),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.youtube_channel
                ),
                CropOption.OPTION_ONE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.intro),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.youtube_intro
                ),
                CropOption.OPTION_FIVE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.outro),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.youtube_outro
                ),
                CropOption.OPTION_FIVE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.profile),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.etsy_profile
                ),
                CropOption.OPTION_ONE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.banner),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.etsy_banner
                ),
                CropOption.OPTION_EIGHT.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.player),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.etsy_player
                ),
                CropOption.OPTION_FIVE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.thumbnail),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.etsy_thumb
                ),
                CropOption.OPTION_FIVE.number
            )
        )

        cropOptionList.add(
            CropOptionItem(
                getString(R.string.cover),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.etsy_cover
                ),
                CropOption.OPTION_EIGHT.number
            )
        )

        // The last of the 24 cells; every one is redrawn when the selection changes.
        cropOptionList.add(
            CropOptionItem(
                getString(R.string.info_panel),
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.etsy_info_panel
                ),
                CropOption.OPTION_FIVE.number
            )
        )
    }
}
