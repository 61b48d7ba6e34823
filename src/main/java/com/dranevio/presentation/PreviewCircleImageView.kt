/*
 * Draws a bitmap as a circle centred in the view's padded area, over an optional tiled pattern and
 * under a stroke ring. The stroke colour, stroke width and pattern come from XML attributes that
 * init reads once. setImage stores the source bitmap and invalidates, and onDraw center-crops that
 * bitmap to the usable size on every draw. Subclasses reuse strokeWidth and the usable-size
 * helpers to place their own drawing.
 */
package com.dranevio.presentation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

import com.dranevio.R

open class PreviewCircleImageView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var paint = Paint()
    private var originalImage: Bitmap? = null
    private var strokeColor = Color.TRANSPARENT
    protected var strokeWidth: Int = 0
    private var opacityPatternShader: BitmapShader? = null

    override fun onDraw(canvas: Canvas?) {
        val w = getUsableWidth()
        val h = getUsableHeight()
        if (h == 0 || w == 0) {
            return
        }
        // Example: a usable area of 200 by 100 gives a radius of 50, so each circle here has
        // radius 50 - strokeWidth around paddingLeft + 100, paddingTop + 50.
        val centerX = paddingLeft + (w / 2)
        val centerY = paddingTop + (h / 2)
        val radius = min(w, h) / 2
        // The paint is reused across frames, and the ring below leaves it in stroke style, so
        // resetting it keeps the fills from being drawn as outlines.
        paint.reset()

        opacityPatternShader?.let {
            paint.shader = it
            canvas?.drawCircle(
                centerX.toFloat(),
                centerY.toFloat(),
                radius.toFloat() - strokeWidth,
                paint
            )
        }

        originalImage?.let {
            scaleCenterCrop(it, h, w)?.let { scaled ->
                paint.shader = BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                canvas?.drawCircle(
                    centerX.toFloat(),
                    centerY.toFloat(),
                    radius.toFloat() - strokeWidth,
                    paint
                )
            }
        }

        paint.shader = null
        paint.color = strokeColor
        paint.strokeWidth = strokeWidth.toFloat()
        paint.style = Paint.Style.STROKE
        canvas?.drawCircle(
            centerX.toFloat(),
            centerY.toFloat(),
            radius.toFloat() - strokeWidth,
            paint
        )
        super.onDraw(canvas)
    }

    protected fun getUsableWidth(): Int {
        return width - (paddingLeft + paddingRight)
    }

    protected fun getUsableHeight(): Int {
        return height - (paddingTop + paddingBottom)
    }

    fun setImage(image: Bitmap) {
        originalImage = image
        invalidate()
    }

    fun setImage(uri: Uri) {
        // Decodes the URI synchronously on the calling thread before redrawing.
        originalImage = getBitmapFromUri(uri, context)
        invalidate()
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreviewCircleImageView)
        try {
            strokeColor = typedArray.getColor(R.styleable.PreviewCircleImageView_strokeColor, Color.TRANSPARENT)
            strokeWidth = typedArray.getDimensionPixelSize(R.styleable.PreviewCircleImageView_strokeWidth, 0)

            BitmapFactory.decodeResource(context.resources, typedArray.getResourceId(R.styleable.PreviewCircleImageView_pattern, 0))
                ?.let {
                    opacityPatternShader = BitmapShader(it, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                }
        } finally {
            // Recycling in finally returns the attribute array even when a read throws.
            typedArray.recycle()
        }
    }
}
