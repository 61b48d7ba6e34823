/*
 * Custom button view that inflates an icon-and-title layout into itself and fills it from XML
 * attributes, using the chooseButtonStyle theme attribute for defaults. After construction,
 * setters can change the title, icon and icon start margin. lock and unlock switch clickability
 * and dim or restore the view.
 */
package com.dranevio.presentation.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dranevio.R
import com.dranevio.databinding.ChooseButtonBinding
import com.dranevio.presentation.convertDpToPx

class ChooseButton : ConstraintLayout {

    /**
     * Property initializers run after the super call but before the constructor body, so the
     * binding exists when the attributes are applied below.
     */
    private val binding =
        ChooseButtonBinding.inflate(LayoutInflater.from(context), this)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.ChooseButton,
            R.attr.chooseButtonStyle, 0)
        try {
            binding.icon.setImageDrawable(typedArray.getDrawable(R.styleable.ChooseButton_buttonIcon))
            binding.title.text = typedArray.getString(R.styleable.ChooseButton_buttonTitle)
            binding.root.background =
                typedArray.getDrawable(R.styleable.ChooseButton_buttonBackground)
            // A tint of 0 is treated as "not set", so a fully transparent tint can never be
            // applied from XML.
            val iconTint = typedArray.getColor(R.styleable.ChooseButton_buttonIconTint, 0)
            if (!iconTint.equals(0)) {
                binding.icon.setColorFilter(iconTint)
            }
            // The dimension attribute already arrives in pixels, so the dp conversion in
            // setIconStartMargin is skipped here.
            setIconStartMarginInPx(
                typedArray.getDimensionPixelSize(
                    R.styleable.ChooseButton_buttonMarginStart,
                    0
                )
            )
            binding.title.setTextColor(
                typedArray.getColor(R.styleable.ChooseButton_buttonTitleColor,
                    ContextCompat.getColor(context, R.color.transparent_white_1))
            )
        } finally {
            // Recycling happens in finally, so the TypedArray is returned even if a read above
            // throws.
            typedArray.recycle()
        }

    }

    fun setTitle(title: Int) {
        this.binding.title.text = context.getString(title)
    }

    fun setIcon(image: Int) {
        this.binding.icon.setImageDrawable(ContextCompat.getDrawable(context, image))
    }

    fun setIconStartMargin(margin: Int){
        // Takes dp, unlike the XML attribute, and converts it before it reaches the shared pixel
        // setter.
        setIconStartMarginInPx(context.convertDpToPx(margin))
    }

    private fun setIconStartMarginInPx(margin: Int) {
        // The icon's parent must be this ConstraintLayout, or the cast throws; the other three
        // margins are reset to 0 each call.
        val layoutParams = binding.icon.layoutParams as LayoutParams
        layoutParams.setMargins(margin,0,0,0)
        binding.icon.layoutParams = layoutParams
    }

    fun lock(){
        isClickable = false
        alpha = 0.4f
    }

    fun unlock(){
        isClickable = true
        alpha = 1f
    }


}
