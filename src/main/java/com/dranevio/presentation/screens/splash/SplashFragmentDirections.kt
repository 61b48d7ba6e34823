/*
 * Builds the navigation directions used to leave the splash screen. One action goes to the sky
 * tutorial with no arguments. The other goes to the image chooser and carries a Uri array in its
 * bundle. The private constructor leaves the companion factories as the only entry points.
 */
package com.dranevio.presentation.screens.splash

import android.net.Uri
import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranevio.R

class SplashFragmentDirections private constructor() {
  private data class ToImageChooserFragment(
    val image: Array<Uri>,
  ) : NavDirections {
    override val actionId: Int = R.id.to_image_chooser_fragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The "image" key is what the destination reads the array from.
        result.putParcelableArray("image", this.image)
        return result
      }
  }

  companion object {
    public fun toSkyTutorialFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.to_sky_tutorial_fragment)

    public fun toImageChooserFragment(image: Array<Uri>): NavDirections =
        ToImageChooserFragment(image)
  }
}
