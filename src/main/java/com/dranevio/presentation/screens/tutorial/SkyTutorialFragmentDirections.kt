/*
 * Builds Navigation component directions from this screen. The companion factory wraps an array of
 * image Uris in a private NavDirections. That object exposes the action id and a freshly built
 * Bundle carrying the array.
 */
package com.dranevio.presentation.screens.tutorial

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavDirections
import com.dranevio.R
import java.util.Arrays

class SkyTutorialFragmentDirections private constructor() {
  private data class ToImageChooserFragment(
    public val image: Array<Uri>
  ) : NavDirections {
    public override val actionId: Int = R.id.to_image_chooser_fragment

    public override val arguments: Bundle
      get() {
      val result = Bundle()
      // The destination reads the array by the key "image". A new Bundle is created on each
      // access.
      result.putParcelableArray("image", this.image)
      return result
    }

    public override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is ToImageChooserFragment) {
        return false
      }
      if (this.image != other.image) {
        return false
      }
      return true
    }

    public override fun hashCode(): Int {
      // The hash is computed from the array's elements.
      return Arrays.hashCode(this.image)
    }

    public override fun toString(): String {
      return "ToImageChooserFragment(image=${Arrays.toString(this.image)})"
    }
  }

  public companion object {
    public fun toImageChooserFragment(image: Array<Uri>): NavDirections =
        ToImageChooserFragment(image)
  }
}
