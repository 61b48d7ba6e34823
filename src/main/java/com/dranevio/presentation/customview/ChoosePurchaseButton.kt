/*
 * Selectable price option built from two layouts inflated into one ConstraintLayout. The outer
 * layout holds the chosen and unchosen appearance, and the inner layout holds the title,
 * description and discount texts. The constructor reads the starting state and texts from XML, and
 * shows description and discount only when those attributes are present. setChosen keeps isChosen
 * and the two outer views in step, and also restyles the title. The constructor sets only
 * visibility, so the title font and color change only after a setChosen call.
 */
package com.dranevio.presentation.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.dranevio.R
import com.dranevio.databinding.ChoosePurchaseButtonBinding
import com.dranevio.databinding.ChoosePurchaseButtonInnerLayoutBinding
import com.dranevio.presentation.show

class ChoosePurchaseButton : ConstraintLayout {

    private val binding =
        ChoosePurchaseButtonBinding.inflate(LayoutInflater.from(context), this)

    private val innerView =
        ChoosePurchaseButtonInnerLayoutBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Only written here, never read back; visibility is the state that is actually shown.
     */
    private var isChosen = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChoosePurchaseButton)

        try {
            isChosen = typedArray.getBoolean(R.styleable.ChoosePurchaseButton_isChosen, false)
            val title = typedArray.getString(R.styleable.ChoosePurchaseButton_priceTitle)
            val description = typedArray.getString(R.styleable.ChoosePurchaseButton_priceDescription)
            val discount = typedArray.getString(R.styleable.ChoosePurchaseButton_priceDiscount)

            innerView.priceTitle.text = title
            // Without the attribute, the view keeps its layout-defined visibility, and the texts
            // stay unset.
            if (description != null) {
                innerView.priceDescription.show()
                innerView.priceDescription.text = description
            }

            if (discount != null) {
                innerView.discountDescription.show()
                innerView.discountDescription.text = discount
            }

            // The two outer views are kept mutually exclusive: exactly one is visible for a given
            // isChosen.
            binding.multipleMainLayout.isVisible = isChosen
            binding.singleLineView.isVisible = !isChosen

        } finally {
            typedArray.recycle()
        }

    }

    // Whatever child is passed, the inner layout is the view that gets added
    override fun addView(child: View?) {
        super.addView(innerView.root)
    }

    fun setChosen(isChosen: Boolean) {
        this.isChosen = isChosen
        binding.multipleMainLayout.isVisible = isChosen
        binding.singleLineView.isVisible = !isChosen

        // Chosen gives a bold title in light blue, and unchosen gives a regular title in white.
        if (isChosen) {
            innerView.priceTitle.typeface =
                ResourcesCompat.getFont(context, R.font.helvetica_neue_bold)
            innerView.priceTitle.setTextColor(ContextCompat.getColor(context, R.color.light_blue_2))
        } else {
            innerView.priceTitle.typeface =
                ResourcesCompat.getFont(context, R.font.helvetica_neue_regular)
            innerView.priceTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
    }

    fun setTitle(title: String) {
        innerView.priceTitle.text = title
    }

    fun setDescription(description: String) {
        innerView.priceDescription.show()
        innerView.priceDescription.text = description
    }

    fun setDiscount(discount: String) {
        // Shows the discount view, while the text goes into discountDescription.
        innerView.discount.show()
        innerView.discountDescription.text = discount
    }

}
