/*
 * Shows a before/after comparison in which a second image, wrapped in a ClipDrawable, is revealed
 * from the left as far as a seek bar's progress, while a slider panel follows the thumb across the
 * screen. Progress 0–100 drives two derived values: the clip level (progress × 100, out of 10000)
 * and a pixel offset (progress × screen width / 100). One LayoutParams object is shared by a
 * delayed startup callback and the seek bar listener, and each of them updates it and reassigns it
 * to the panel. The binding exists only between onCreateView and onDestroyView. The get-started
 * button opens the image chooser.
 */
package com.dranevio.presentation.screens.tutorial

import android.graphics.Point
import android.graphics.drawable.ClipDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dranevio.R
import com.dranevio.databinding.FragmentSkyTutorialBinding
import com.dranevio.presentation.screens.share.ShareFragmentDirections

//[Sky] tutorial fragment, user can swipe the seekbar to have replacement result of different level.
class SkyTutorialFragment : Fragment() {

    private var _binding: FragmentSkyTutorialBinding? = null
    /**
     * Throws if used outside the view lifecycle, since onDestroyView clears the backing field.
     */
    private val binding get() = _binding!!
    /**
     * A starting percentage of 40 gives a clip level of 4000 of 10000, so 40% of the second
     * image's width is drawn.
     */
    private val initialProgress = 40

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {

        _binding = FragmentSkyTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

       binding.tvGetStarted.setOnClickListener {
           startImageChooser()
       }
       if (binding.ivTwo.drawable != null) {
           // Keeps the layout's image as the background, so it stays fully visible behind the
           // clipped copy set below.
           binding.ivTwo.background = binding.ivTwo.drawable
       }

       val unpressedDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.sky_tutorial_image_two)
       // Draws only the leading level/10000 share of the width, measured from the start edge.
       val filled = ClipDrawable(unpressedDrawable, Gravity.START or Gravity.TOP, ClipDrawable.HORIZONTAL)
       binding.ivTwo.setImageDrawable(filled)
       filled.setLevel(initialProgress * 100)
       // The thumb is hidden, and mutate keeps this alpha change from reaching other users of the
       // same drawable state.
       binding.seekBar.thumb.mutate().alpha = 0
       binding.seekBar.progress = initialProgress
       val params = LinearLayout.LayoutParams(
           LinearLayout.LayoutParams.WRAP_CONTENT,
           LinearLayout.LayoutParams.MATCH_PARENT
       )

       val point = Point()
       requireActivity().windowManager.defaultDisplay.getSize(point)
       val screenWidth = point.x
       // Show a delay on startup so we can get the width of the panel programatically
       Handler().postDelayed({
           // Example: with a 1080 px screen and a 60 px ivLeft, the margin is 40*1080/100 - 60 =
           // 432 - 60 = 372.
           params.leftMargin = initialProgress * screenWidth / 100  - binding.ivLeft.getWidth()

           binding.clSlider.setLayoutParams(params)
       }, 50)

       binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
           override fun onProgressChanged(
               seekBar: SeekBar,
               progress: Int,
               fromUser: Boolean) {
               // Setting progress re-enters this callback with the clamped value, which then takes
               // the else branch, so progress stays within 5..95.
               if (progress < 5) {
                   seekBar.progress = 5
               } else if (progress > 95) {
                   seekBar.progress = 95
               } else {
                   val x = progress * screenWidth / 100

                   // Near the right edge the panel is pinned flush to the screen edge. Example:
                   // screen 1080, progress 95 gives x = 1026; with a 120 px panel, 54 < 120, so
                   // the margin becomes 960.
                   if (screenWidth - x < binding.clSlider.width) {
                       params.leftMargin = screenWidth - binding.clSlider.width
                   } else {
                       params.leftMargin = x - binding.ivLeft.width
                   }

                   filled.setLevel(progress * 100)
                   binding.clSlider.layoutParams = params
               }
           }

           override fun onStartTrackingTouch(seekBar: SeekBar) {
               // The side images are hidden while dragging and shown again in onStopTrackingTouch.
               binding.ivLeft.visibility = View.INVISIBLE
               binding.ivRight.visibility = View.INVISIBLE
           }

           override fun onStopTrackingTouch(seekBar: SeekBar) {
               binding.ivLeft.visibility = View.VISIBLE
               binding.ivRight.visibility = View.VISIBLE
           }
       })
    }

    private fun startImageChooser(){
        //Start image choosing fragment.
        val action =
            ShareFragmentDirections
                .toImageChooserFragment(
                    arrayListOf<Uri>().toTypedArray())

        // Passes an empty Uri array, so the chooser starts with no images preselected.
        findNavController().navigate(action)
    }

}
