/*
 * Adds a small badge to the circular preview, drawn after the base image, pattern and ring
 * whenever the view is selected or closed. The badge is a filled circle placed on the ring's 45°
 * top-right point, with a tinted icon centred in it. When both flags are set, the closed icon is
 * used instead of the selected one. Sizes, colours and the starting flags come from XML
 * attributes, and the setters redraw only when a flag actually changes.
 */
package com.dranevio.presentation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap

import com.dranevio.R

class PreviewCircleSelectImageView(context: Context, attrs: AttributeSet) :
    PreviewCircleImageView(context, attrs) {

    private val selectCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var selectedCircleSize: Int = 0
    private var isCircleSelected: Boolean = false
    private var selectedCircleColor: Int = 0
    private var isCircleClosed: Boolean = false
    private var selectedCircleIcon: Drawable? = null
    private var closedCircleIcon: Drawable? = null
    private var selectedCircleIconColor: Int = 0

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (isCircleSelected || isCircleClosed) {
            val h = getUsableHeight()
            val w = getUsableWidth()
            val radius = min(w, h) / 2
            val selectedRadius = selectedCircleSize / 2
            // cateteLength is the gap along the diagonal between the circle's edge and the corner
            // of its bounding square, radius·√2 - radius. Projecting it with sin 45° gives how far
            // the 45° point lies from that corner on each axis. For a radius of 50 these are about
            // 20.71 and 14.64.
            val cateteLength = sqrt(2 * radius.toFloat().pow(2)) - radius
            val diagonalLength = sin(Math.PI / 4) * cateteLength
            val diagonalLengthX = (radius - diagonalLength)
            // Centers the badge on the circle's edge at 45° top right; the circle is centred in the
            // usable area, for example paddingLeft + 85.36 and paddingTop + 14.64 when it is a
            // 100 px square. The stroke shift uses integer division.
            val xCirclePos = paddingLeft + w / 2 + diagonalLengthX - (strokeWidth / 2)
            val yCirclePos = paddingTop + h / 2 - radius + diagonalLength + (strokeWidth / 2)

            selectCirclePaint.color = selectedCircleColor
            selectCirclePaint.style = Paint.Style.FILL
            canvas?.drawCircle(
                xCirclePos.toFloat(),
                yCirclePos.toFloat(),
                selectedRadius.toFloat(), selectCirclePaint
            )

            // The icon gets half the badge diameter, using integer division: an 18 px badge gives
            // selectedRadius 9 and iconSize 18 - 9 = 9.
            val iconSize = (selectedRadius * 2) - (selectedRadius * 2) / 2
            val currentIcon = when {
                isCircleClosed -> {
                    closedCircleIcon
                }
                else -> {
                    selectedCircleIcon
                }
            }
            // Tints the chosen drawable in place and rasterizes it at its intrinsic size; the
            // result is then scaled into dest.
            currentIcon?.apply { setTint(selectedCircleIconColor) }?.toBitmap()
                ?.let { bitmap ->
                    val ratio = when {
                        bitmap.height >= bitmap.width -> {
                            iconSize.toFloat() / bitmap.height
                        }
                        else -> iconSize.toFloat() / bitmap.width
                    }

                    val bitmapHeight = ratio * bitmap.height
                    val bitmapWidth = ratio * bitmap.width

                    val dest = RectF(
                        xCirclePos.toFloat() - bitmapWidth / 2,
                        yCirclePos.toFloat() - bitmapHeight / 2,
                        xCirclePos.toFloat() + bitmapWidth / 2,
                        yCirclePos.toFloat() + bitmapHeight / 2
                    )

                    canvas?.drawBitmap(bitmap, null, dest, null)
                }
        }
    }

    /**
     * Skips the redraw when the flag is unchanged.
     */
    fun setCircleSelected(isSelected: Boolean) {
        if (isSelected == isCircleSelected) {
            return
        }
        isCircleSelected = isSelected
        invalidate()
    }

    fun setCircleClosed(isClosed: Boolean) {
        if (isClosed == isCircleClosed) {
            return
        }
        isCircleClosed = isClosed
        invalidate()
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreviewCircleSelectImageView)
        try {
            // Without attributes, the badge is 18 dp, white with a black icon, and both flags
            // start false.
            selectedCircleSize = typedArray.getDimensionPixelSize(
                R.styleable.PreviewCircleSelectImageView_selectedCircleSize,
                context.convertDpToPx(18)
            )
            selectedCircleColor = typedArray.getColor(
                R.styleable.PreviewCircleSelectImageView_selectedCircleColor,
                context.getColor(R.color.white)
            )
            selectedCircleIconColor = typedArray.getColor(
                R.styleable.PreviewCircleSelectImageView_selectedCircleIconColor,
                context.getColor(R.color.black)
            )
            isCircleSelected = typedArray.getBoolean(
                R.styleable.PreviewCircleSelectImageView_isCircleSelected,
                false
            )
            isCircleClosed = typedArray.getBoolean(
                R.styleable.PreviewCircleSelectImageView_isCircleClosed,
                false
            )

            selectedCircleIcon = AppCompatResources.getDrawable(
                context,
                R.drawable.ic_check_selected_preview
            )

            closedCircleIcon = AppCompatResources.getDrawable(
                context,
                R.drawable.ic_close_red
            )
        } finally {
            typedArray.recycle()
        }
    }
}
