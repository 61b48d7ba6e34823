/*
 * Shows a cut-out foreground bitmap over a background that the user can pan, zoom and rotate with
 * multi-touch, and renders the framed composite at the original background resolution. setImages
 * must run first: it sizes the preview from the view's size, resizes the background to cover the
 * foreground, and may restore a saved position. Each gesture writes only pre* candidate values;
 * check() raises the candidate background zoom when rotation needs it, and a gesture's candidates
 * reach the drawn fields only when all four foreground corners stay inside the candidate
 * background rectangle. onDraw paints both layers from the committed fields with one shared
 * Matrix, plus an outline, watermark, frame or guide lines depending on mode and gesture state.
 * getResultBitmap replays the committed background transform on the full-size background in a
 * coroutine and hands the composite to a callback.
 */
package com.dranevio.presentation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.dranevio.R
import com.dranevio.data.prefs.ProcessingImagePosition
import com.dranevio.data.util.PackageManager
import com.dranevio.presentation.gesture_detectors.MultiTouchGestureDetector
import com.dranevio.presentation.screens.background_transformation.TransformationState

import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The view is its own CoroutineScope; its context ties every launched coroutine to job, which
 * onDetachedFromWindow cancels.
 */
class BackgroundTransformationView(context: Context, attrs: AttributeSet) :
    View(context, attrs),
    CoroutineScope
{
    // Background resized by setImages to cover the foreground preview; it is drawn centred and
    // then rotated, zoomed and shifted by the committed fields below.
    private var backgroundToTransform: Bitmap? = null
    // pre* fields are candidates written by gesture callbacks; check() copies them into the
    // committed fields only when the resulting layout keeps the foreground inside the background,
    // otherwise the screen keeps the last accepted layout.
    private var preScaleFactor = 1f
    private var preBackgroundOffsetX = 0f
    private var preBackgroundOffsetY = 0f
    private var preBackgroundRotation = 0f
    // Committed background transform: offsets in view pixels from the centred position and
    // rotation in degrees, read by onDraw, getCurrentImagePosition and getResultBitmap.
    private var backgroundOffsetX = 0f
    private var backgroundOffsetY = 0f
    private var backgroundRotation = 0f
    // Background zoom; gesture candidates must exceed 1 and are capped at 2, and check() may raise
    // the candidate further while rotating, again capped at 2.
    private var scaleFactor = 1f

    // Same bitmap as backgroundlessImage; drawn at its native size times foregroundScale.
    private var foregroundToTransform: Bitmap? = null
    private var preForegroundScale = 1f

    // Starts at previewScale so the foreground fits the view minus margins; gesture candidates
    // must exceed 0.08 and are capped at 3.
    private var foregroundScale = 1f
    // Full-resolution background kept for getResultBitmap; the preview draws the resized copy
    // instead.
    private var originalBackground: Bitmap? = null

    // Set once the watermark bitmap and position are computed, so that work happens on the first
    // watermark draw only.
    private var isWaterMarkAdded = false

    private var preForegroundRotation = 0f
    private var preForegroundOffsetX = 0f
    private var preForegroundOffsetY = 0f
    private var foregroundRotation = 0f
    private var foregroundOffsetX = 0f
    private var foregroundOffsetY = 0f

    // Routes gestures to the background when true and to the foreground when false.
    private var isBgTransforming = true
    // Controls the light grey frame drawn around the background outside sky mode.
    private var isFrameVisible = true



    // Receives every touch event; its listener turns scale, move and rotate callbacks into
    // candidate values.
    private val multiTouchGestureDetector =
        MultiTouchGestureDetector(context, MultiTouchGestureDetectorListener())
    // Declared before uiScope because uiScope reads coroutineContext, which reads job, while the
    // view is being constructed.
    private val job = Job()
    // Shared by both bitmap draws in onDraw and reset after each, so the foreground never inherits
    // the background transform.
    private val transformBitmapMatrix = Matrix()
    private val paint = Paint()
    // Runs on Dispatchers.IO, so getResultBitmap work and its callback happen off the main thread.
    private val uiScope = CoroutineScope(coroutineContext)

    private var isFgTransforming = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        multiTouchGestureDetector.onTouchEvent(event)
        // Returning true keeps the view receiving the rest of the gesture's events after the first
        // touch.
        return true
    }

    override val coroutineContext: CoroutineContext get() = Dispatchers.IO + job

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling job keeps getResultBitmap coroutines that have not started from running; the
        // work has no suspension point, so one already running goes to the end.
        job.cancel()
    }

    // Layers are drawn back to front: background, then foreground, then overlays, so the overlays
    // sit on top.
    override fun onDraw(canvas: Canvas) {
        canvas.save()
        backgroundToTransform?.let { bg ->
            transformBitmapMatrix.preRotate(backgroundRotation, bg.width / 2f, bg.height / 2f)
            transformBitmapMatrix.postScale(scaleFactor, scaleFactor, bg.width / 2f, bg.height / 2f)
            transformBitmapMatrix.postTranslate((measuredWidth.toFloat() - bg.width) / 2 + backgroundOffsetX, (measuredHeight.toFloat() - bg.height) / 2 + backgroundOffsetY)
            canvas.drawBitmap(bg, transformBitmapMatrix, paint)
            // Reset so the foreground starts from the identity matrix.
            transformBitmapMatrix.reset()
        }

        // The foreground follows the same transform order with its own fields; all overlays sit
        // inside this block, so none are drawn without a foreground.
        foregroundToTransform?.let { fg ->
            transformBitmapMatrix.preRotate(
                foregroundRotation,
                fg.width / 2f,
                fg.height / 2f
            )
            transformBitmapMatrix.postScale(
                foregroundScale,
                foregroundScale,
                fg.width / 2f,
                fg.height / 2f
            )
            transformBitmapMatrix.postTranslate(
                (measuredWidth.toFloat() - fg.width) / 2 + foregroundOffsetX,
                (measuredHeight.toFloat() - fg.height) / 2 + foregroundOffsetY
            )
            canvas.drawBitmap(fg, transformBitmapMatrix, paint)
            with (transformBitmapMatrix) {
                reset()
            }

            // In sky mode a white outline follows the rotated foreground, and the watermark, frame
            // and guides are not drawn.
            if (isSkyApp) {
                val borderPaint = Paint().apply {
                    style = Paint.Style.STROKE
                    color = Color.WHITE
                }
                // Outline size is the scaled bitmap size; getRectangle rotates it about the view
                // centre plus the foreground offset, matching the matrix used for the bitmap.
                val fgWidth =
                    (foregroundToTransform!!.width * foregroundScale).toInt()
                val fgHeight =
                    (foregroundToTransform!!.height * foregroundScale).toInt()

                val rectangleWithVerticesCoords =
                    getRectangle(
                        fgWidth,
                        fgHeight,
                        foregroundOffsetX,
                        foregroundOffsetY,
                        foregroundRotation
                    )

                // Joins the corners in the order getRectangle produced them and closes the loop
                // back to the first.
                canvas.drawLine(
                    rectangleWithVerticesCoords.xA.toFloat(),
                    rectangleWithVerticesCoords.yA.toFloat(),
                    rectangleWithVerticesCoords.xB.toFloat(),
                    rectangleWithVerticesCoords.yB.toFloat(),
                    borderPaint
                )
                canvas.drawLine(
                    rectangleWithVerticesCoords.xB.toFloat(),
                    rectangleWithVerticesCoords.yB.toFloat(),
                    rectangleWithVerticesCoords.xC.toFloat(),
                    rectangleWithVerticesCoords.yC.toFloat(),
                    borderPaint
                )
                canvas.drawLine(
                    rectangleWithVerticesCoords.xC.toFloat(),
                    rectangleWithVerticesCoords.yC.toFloat(),
                    rectangleWithVerticesCoords.xD.toFloat(),
                    rectangleWithVerticesCoords.yD.toFloat(),
                    borderPaint
                )
                canvas.drawLine(
                    rectangleWithVerticesCoords.xD.toFloat(),
                    rectangleWithVerticesCoords.yD.toFloat(),
                    rectangleWithVerticesCoords.xA.toFloat(),
                    rectangleWithVerticesCoords.yA.toFloat(),
                    borderPaint
                )
            } else if (waterMarkNeeded) {
                // Watermark drawn only outside sky mode and only after setWaterMarkNeeded(true).
                setWaterMarkBitmap(canvas)
            }

            if (!isSkyApp) {
                // Guides appear only during a foreground gesture, from its first callback until
                // onEnd.
                if (isFrameVisible) drawFrame(canvas)
                if(isFgTransforming)
                drawLinesForObjectPlacement(canvas)
            }
        }
    }

    // Outlines the visible part of the scaled background; any exception while drawing is printed
    // and the rest of the frame skipped.
    private fun drawFrame(canvas: Canvas) {
        try {
            val paint = Paint().apply {
                style = Paint.Style.STROKE
                strokeWidth = 2f
                color = Color.LTGRAY
            }

            // Beyond 10 degrees either way the axis-aligned bounds no longer describe the rotated
            // background, so top and bottom snap to the view edges. Otherwise top is the centred
            // background's top plus the vertical offset: an 800 px view and a 600 px scaled
            // background with offset 0 give 100.
            val top = if (backgroundRotation < -10f || backgroundRotation > 10f) {
                1f
            } else {
                (measuredHeight - backgroundToTransform!!.height * scaleFactor) / 2 +
                        backgroundOffsetY
            }

            val bottom = (if (backgroundRotation < -10f || backgroundRotation > 10f) {
                measuredHeight.toFloat()
            } else {
                // Bottom is clipped to the view height, then lifted 1 px so the stroke stays
                // inside the view.
                var bottom = top + backgroundToTransform!!.height * scaleFactor
                bottom = if (bottom < measuredHeight) bottom else measuredHeight.toFloat()
                bottom
            }) - 1f

            // Left and right ignore rotation; they follow the scaled width, centred plus the
            // horizontal offset.
            val left = (measuredWidth - backgroundToTransform!!.width * scaleFactor) / 2 +
                    backgroundOffsetX
            val right = left + backgroundToTransform!!.width * scaleFactor

            // Edges outside the view are pinned 1 px inside it, so each side of the frame stays
            // visible.
            val fixLeft = if (left > 0) left else 1f
            val fixTop = if (top > 0) top + 1f else 1f
            val fixRight = if (right < measuredWidth) right else measuredWidth - 1f

            canvas.drawLine(
                fixLeft,
                fixTop,
                fixRight,
                fixTop,
                paint
            )

            canvas.drawLine(
                fixLeft,
                bottom,
                fixRight,
                bottom,
                paint
            )

            canvas.drawLine(
                fixLeft,
                fixTop,
                fixLeft,
                bottom,
                paint
            )

            canvas.drawLine(
                fixRight,
                fixTop,
                fixRight,
                bottom,
                paint
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Draws blue alignment guides: centre lines when the foreground's first corner is near its
    // centred position, otherwise edge lines when the foreground nears the background's top or
    // bottom or the view's left or right.
    private fun drawLinesForObjectPlacement(canvas: Canvas) {
        try {
            val paint = Paint().apply {
                style = Paint.Style.STROKE
                strokeWidth = 2f
                color = Color.BLUE
            }

            // fgViewLeft and fgViewTop mark where the foreground's first corner would sit if
            // centred with no offset. Within 20 px of either, guides through the view centre
            // replace the edge guides.
            val bgViewTop =
                (measuredHeight.toFloat() - backgroundToTransform!!.height * scaleFactor) / 2 +
                        backgroundOffsetY

            // Bottom edge of the scaled background in view coordinates; the bottom guide compares
            // against it.
            val bgViewBottom = bgViewTop + backgroundToTransform!!.height * scaleFactor

            val centerHorizontal = (canvas.width / 2).toFloat()
            val fgViewLeft = centerHorizontal - foregroundToTransform!!.width * foregroundScale / 2

            val centerVertical = (canvas.height / 2).toFloat()
            val fgViewTop = centerVertical - foregroundToTransform!!.height * foregroundScale / 2

            val width = (foregroundToTransform!!.width * foregroundScale).toInt()
            val height = (foregroundToTransform!!.height * foregroundScale).toInt()

            // Rotated corners of the scaled foreground, built the same way as the sky outline.
            val rectangle = getRectangle(
                width,
                height,
                foregroundOffsetX,
                foregroundOffsetY,
                foregroundRotation
            )

            // The window is 20 px each way: with fgViewLeft at 400, a first-corner x from 380 to
            // 420 draws the vertical centre line.
            if (rectangle.xA - 20 <= fgViewLeft && rectangle.xA + 20 >= fgViewLeft ||
                rectangle.yA - 20 <= fgViewTop && rectangle.yA + 20 >= fgViewTop
            ) {
                // Snap guides through the view center when the object is close to it
                if (rectangle.xA - 20 <= fgViewLeft && rectangle.xA + 20 >= fgViewLeft) {
                    canvas.drawLine(
                        measuredWidth.toFloat() / 2,
                        0F,
                        measuredWidth.toFloat() / 2,
                        measuredHeight.toFloat(),
                        paint
                    )
                }

                // The same 20 px test on y draws the horizontal centre line; both centre lines can
                // show at once.
                if (rectangle.yA - 20 <= fgViewTop && rectangle.yA + 20 >= fgViewTop) {
                    canvas.drawLine(
                        0f,
                        measuredHeight.toFloat() / 2,
                        measuredWidth.toFloat(),
                        measuredHeight.toFloat() / 2,
                        paint
                    )
                }
            } else {
                // Edge guides trigger 50 px before the edge and sit 20 px inside it; when the
                // background top is above the view, the line stays 20 px below the view top.
                if (rectangle.yA <= bgViewTop + 50f) {
                    canvas.drawLine(
                        0F,
                        if (bgViewTop > 0) bgViewTop + 20f else 20f,
                        measuredWidth.toFloat(),
                        if (bgViewTop > 0) bgViewTop + 20f else 20f,
                        paint
                    )
                }

                // The bottom guide uses the same 50 px trigger against the background bottom and
                // sits 20 px above it or above the view bottom, whichever is higher on screen.
                if (rectangle.yD >= bgViewBottom - 50f) {
                    canvas.drawLine(
                        0F,
                        if (bgViewBottom < measuredHeight) bgViewBottom - 20f else measuredHeight - 20f,
                        measuredWidth.toFloat(),
                        if (bgViewBottom < measuredHeight) bgViewBottom - 20f else measuredHeight - 20f,
                        paint
                    )
                }

                // Left and right guides use the view edges, not the background; the right test
                // triggers 70 px early, and both lines sit 20 px inside the view.
                if (rectangle.xA <= 50f) {
                    canvas.drawLine(
                        20f,
                        0F,
                        20f,
                        measuredHeight.toFloat(),
                        paint
                    )
                }

                if (rectangle.xB >= (measuredWidth - 70f)) {
                    canvas.drawLine(
                        measuredWidth.toFloat() - 20,
                        0F,
                        measuredWidth.toFloat() - 20,
                        measuredHeight.toFloat(),
                        paint
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Private properties

    private var isSkyApp: Boolean = false
    // Set by setWaterMarkNeeded; onDraw reads it only outside sky mode.
    private var waterMarkNeeded: Boolean = false
    // Square watermark bitmap and its top-left position, computed once by setWatermarkPosition.
    private var resizedWatermark: Bitmap? = null
    private var left: Float = 0f
    private var top: Float = 0f
    // Cut-out foreground kept for the watermark setup and the final composite.
    private var backgroundlessImage: Bitmap? = null
    // Ratio from original background pixels to foreground pixels, the larger of the two axis
    // ratios; getResultBitmap divides offsets by it.
    private var basicScale = 1f
    // Factor that fits the foreground into the view less the margin on each side; the background
    // preview is scaled by it too.
    private var previewScale = 1f
    // Foreground rectangle, set in sky mode by setImages and replaced whenever checkOffsets
    // commits a gesture.
    private var backgroundlessRectangle: RectangleWithVerticesCoords? = null
    // Candidate foreground rectangle built by check() from the pre* foreground values.
    private var preBackgroundlessRectangle: RectangleWithVerticesCoords? = null

    // Public methods

    fun setWaterMarkNeeded(isWaterMarkNeeded: Boolean = false) {
        waterMarkNeeded = isWaterMarkNeeded
    }

    // Must run after layout: width, height and the measured sizes feed previewScale and the sky
    // rectangle; a non-null saved position then overrides the scales set here.
    fun setImages(
        backgroundlessImage: Bitmap,
        background: Bitmap,
        imagePosition: ProcessingImagePosition?
    ) {
        // Sky mode is chosen on each setImages call from whether the package name contains "sky".
        isSkyApp = (PackageManager().packageName
            .contains("sky"))
        this.backgroundlessImage = backgroundlessImage
        foregroundToTransform = backgroundlessImage
        originalBackground = background
        // Example: a 1000x800 foreground over a 2000x1000 background gives max(0.5, 0.8) = 0.8.
        basicScale =
            max(
                backgroundlessImage.width.toFloat() / background.width,
                backgroundlessImage.height.toFloat() / background.height
            )

        val margin =
            context.resources.getDimensionPixelSize(R.dimen.bg_transform_bgless_margin)
        // With a 1080x1920 view and a 16 px margin, that foreground gives min(1048/1000, 1888/800)
        // = 1.048, so width limits the fit.
        previewScale = min(
            (width.toFloat() - 2 * margin) / backgroundlessImage.width,
            (height.toFloat() - 2 * margin) / backgroundlessImage.height
        )
        foregroundScale = previewScale
        preForegroundScale = previewScale
        // In sky mode the first foreground rectangle is the unrotated preview centred in the view,
        // corners listed clockwise from top-left.
        if (isSkyApp) {
            val startX: Int = this.measuredWidth / 2
            val startY: Int = this.measuredHeight / 2
            val actualHeight = (backgroundlessImage.height * previewScale).toInt()
            val actualWidth = (backgroundlessImage.width * previewScale).toInt()

            val x0: Double = startX - (actualWidth / 2.0)
            val y0: Double = startY - (actualHeight / 2.0)

            val xA: Double = startX + (actualWidth / 2.0)
            val yA: Double = startY - (actualHeight / 2.0)

            val xB: Double = startX + (actualWidth / 2.0)
            val yB: Double = startY + (actualHeight / 2.0)

            val xC: Double = startX - (actualWidth / 2.0)
            val yC: Double = startY + (actualHeight / 2.0)

            backgroundlessRectangle = RectangleWithVerticesCoords(
                actualHeight, actualWidth,
                x0, y0,
                xA, yA,
                xB, yB,
                xC, yC
            )
        }
        // The background is resized to cover the foreground preview on both axes: 2000x1000 times
        // 0.8 and 1.048 gives 1676x838, against a foreground of about 1048x838.
        backgroundToTransform = resizeBitmap(
            background,
            backgroundlessImage.width,
            backgroundlessImage.height,
            previewScale
        )

        // A saved position replaces both committed and candidate values, so the first gesture
        // starts from it; null keeps the values set above.
        setImagePosition(imagePosition)
        invalidate()
    }

    // Every field of a non-null position must be non-null, since each is read with !!.
    private fun setImagePosition(imagePosition: ProcessingImagePosition?) {
        imagePosition?.let {
            scaleFactor = it.scaleFactor!!
            backgroundOffsetX = it.backgroundOffsetX!!
            backgroundOffsetY = it.backgroundOffsetY!!
            backgroundRotation = it.backgroundRotation!!

            foregroundScale = it.foregroundScale!!
            foregroundOffsetX = it.foregroundOffsetX!!
            foregroundOffsetY = it.foregroundOffsetY!!
            foregroundRotation = it.foregroundRotation!!

            preScaleFactor = it.scaleFactor!!
            preBackgroundOffsetX = it.backgroundOffsetX!!
            preBackgroundOffsetY = it.backgroundOffsetY!!
            preBackgroundRotation = it.backgroundRotation!!

            preForegroundScale = it.foregroundScale!!
            preForegroundOffsetX = it.foregroundOffsetX!!
            preForegroundOffsetY = it.foregroundOffsetY!!
            preForegroundRotation = it.foregroundRotation!!
        }
    }

    // Snapshot of the eight committed values, the counterpart of setImagePosition.
    fun getCurrentImagePosition() = ProcessingImagePosition(
        scaleFactor,
        backgroundOffsetX,
        backgroundOffsetY,
        backgroundRotation,
        foregroundScale,
        foregroundOffsetX,
        foregroundOffsetY,
        foregroundRotation
    )

    // Computes the watermark on the first call from this canvas's size, then reuses it; a later
    // change of canvas size does not resize it.
    private fun setWaterMarkBitmap(canvas: Canvas) {
        if (!isWaterMarkAdded) {
            setWatermarkPosition(canvas)
        }
        canvas.drawBitmap(resizedWatermark!!, left, top, null)
    }

    private fun setWatermarkPosition(canvas: Canvas) {
        val bitmap =
            backgroundlessImage!!.copy(
                Bitmap.Config.ARGB_8888, true
            )

        val width = if (bitmap.height < bitmap.width) canvas.width else canvas.width
        val watermark = BitmapFactory.decodeResource(context.resources, R.drawable.premium_watermark)
        // Scale makes the watermark height match the longer canvas side, and newSize uses the
        // scaled width for both sides: a 200x400 watermark on a 1080x1920 canvas gets scale 4.8
        // and side 960.
        val scale = max(canvas.height, canvas.width).toFloat() / watermark.height
        val newSize = (watermark.width * scale).toInt()

        resizedWatermark = Bitmap.createScaledBitmap(watermark, newSize, newSize, true)

        // Anchors the square at the bottom-right corner: with the numbers above, left 120 and top
        // 960.
        left = width.toFloat() - newSize
        top = canvas.height.toFloat() - newSize
        isWaterMarkAdded = true
    }

    // The result has the foreground's pixel size; the background under it is cut from the
    // full-size background using the committed background transform.
    fun getResultBitmap(callback: (Bitmap) -> Unit) {
        uiScope.launch {
            originalBackground?.let { background ->
                backgroundlessImage?.let {
                    val image = it.copy(Bitmap.Config.ARGB_8888, true)
                    // finalScale maps foreground pixels to original background pixels: for
                    // 1000x800 over 2000x1000 it is min(2, 1.25) = 1.25, and with scaleFactor 1.5
                    // the crop is about 833x667 background pixels.
                    val finalScale =
                        min(
                            background.width.toDouble() / image.width,
                            background.height.toDouble() / image.height
                        )
                    val widthOfScaledImageOnFinalCanvas =
                        image.width * finalScale / scaleFactor
                    val heightOfScaledImageOnFinalCanvas =
                        image.height * finalScale / scaleFactor

                    val matrix = Matrix()
                    // createBitmap with this rotation returns a bitmap enlarged to the rotated
                    // bounds, whose centre stays the background centre the crop is measured from.
                    matrix.setRotate(backgroundRotation)

                    val originalBackgroundRotated =
                        Bitmap.createBitmap(
                            background,
                            0,
                            0,
                            background.width,
                            background.height,
                            matrix,
                            true
                        )
                    // View-pixel offsets become original-background pixels by undoing zoom,
                    // basicScale and previewScale; the crop moves opposite to the offset, since
                    // shifting the background right reveals more of its left side.
                    val offsetX = backgroundOffsetX
                        .toInt() / scaleFactor / basicScale / previewScale
                    val offsetY = backgroundOffsetY
                        .toInt() / scaleFactor / basicScale / previewScale

                    val leftBorder = originalBackgroundRotated.width.toFloat() / 2 -
                            widthOfScaledImageOnFinalCanvas / 2.toDouble() - offsetX
                    val topBorder = originalBackgroundRotated.height.toFloat() / 2 -
                            (heightOfScaledImageOnFinalCanvas / 2.toDouble()) - offsetY

                    // Crop size is capped by the rotated bitmap so createBitmap never receives a
                    // width or height beyond it.
                    val widthBorder =
                        min(widthOfScaledImageOnFinalCanvas.toInt(), originalBackgroundRotated.width)
                    val heightBorder =
                        min(heightOfScaledImageOnFinalCanvas.toInt(), originalBackgroundRotated.height)


                    // The check lets the foreground sit a few pixels past the background edge, so
                    // the crop is kept inside the rotated bitmap, which createBitmap requires.
                    val finalResultBackground =
                        Bitmap.createBitmap(
                            originalBackgroundRotated,
                            leftBorder.toInt().coerceIn(0, originalBackgroundRotated.width - widthBorder),
                            topBorder.toInt().coerceIn(0, originalBackgroundRotated.height - heightBorder),
                            widthBorder,
                            heightBorder
                        )

                    // Scaling the crop to the foreground size aligns both layers pixel for pixel
                    // before the foreground is drawn over it.
                    val resizedFinalResultBackground = Bitmap.createScaledBitmap(
                        finalResultBackground,
                        image.width,
                        image.height,
                        false
                    )

                    val result = Bitmap.createBitmap(
                        image.width,
                        image.height,
                        Bitmap.Config.ARGB_8888
                    )

                    val canvas = Canvas(result)
                    canvas.drawBitmap(resizedFinalResultBackground, 0f, 0f, null)
                    canvas.drawBitmap(image, 0f, 0f, null)

                    // Invoked on an IO dispatcher thread, so any view work in the callback has to
                    // be moved to the main thread by the caller.
                    callback(result)
                }
            }
        }
    }

    // Only background values and the two base scales are captured; foreground placement is not
    // part of this state.
    fun getTransformationState() = TransformationState(
        scaleFactor, basicScale, previewScale, backgroundOffsetX, backgroundOffsetY, backgroundRotation
    )

    // Restores the committed values and sets the background pre* candidates alike, so the next
    // gesture starts from the restored state.
    fun setTransformationState(state: TransformationState) {
        // Overwriting basicScale and previewScale keeps result offsets converted with the scales
        // in effect when the state was taken.
        scaleFactor = state.scaleFactor
        basicScale = state.basicScale
        previewScale = state.previewScale
        backgroundOffsetX = state.globalOffsetX
        backgroundOffsetY = state.globalOffsetY
        backgroundRotation = state.globalRotation
        preScaleFactor = state.scaleFactor
        preBackgroundOffsetX = state.globalOffsetX
        preBackgroundOffsetY = state.globalOffsetY
        preBackgroundRotation = state.globalRotation

        invalidate()
    }

    // Switching layer also hides the foreground guides until the next foreground gesture; it does
    // not redraw.
    fun setBackgroundTransforming(isBackground: Boolean) {
        isBgTransforming = isBackground
        isFgTransforming = false
    }

    // Called from onEnd; the redraw removes the guide lines.
    fun onFgTransformingStop(){
        isFgTransforming = false
        invalidate()
    }

    fun setFrameVisible(isVisible: Boolean) {
        isFrameVisible = isVisible
        this.invalidate()
    }

    // Scales source to cover finalWidth x finalHeight, then applies previewScale; the local
    // basicScale equals the field value setImages computes for the same bitmaps.
    private fun resizeBitmap(
        source: Bitmap,
        finalWidth: Int,
        finalHeight: Int,
        previewScale: Float
    ): Bitmap {
        val initialWidth = source.width
        val initialHeight = source.height

        val basicScale = max(finalWidth.toFloat() / initialWidth, finalHeight.toFloat() / initialHeight)
        val scale = basicScale * previewScale

        val matrix = Matrix()
        matrix.setScale(scale, scale)

        // toInt truncates, so each side can be up to one pixel short of the exact product.
        val targetWidth: Int = (initialWidth * scale).toInt()
        val targetHeight: Int = (initialHeight * scale).toInt()

        return Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false)
    }

    // Gives the corners of a rectangle centred at the view centre plus the offset and rotated by
    // the angle; used for the foreground, the sky outline and the candidate background.
    private fun getRectangle(
        imageInnerWidth: Int,
        imageInnerHeight: Int,
        foregroundOffsetX: Float,
        foregroundOffsetY: Float,
        foregroundRotation: Float
    ): RectangleWithVerticesCoords {
        val startX: Int = this.measuredWidth / 2
        val startY: Int = this.measuredHeight / 2

        // Centre is truncated to whole pixels, and half sizes below use integer division, so a
        // width of 101 puts corners 50 px either side.
        val x0: Int = (startX + foregroundOffsetX).toInt()
        val y0: Int = (startY + foregroundOffsetY).toInt()

        val width = imageInnerWidth / 2
        val height = imageInnerHeight / 2

        // The angle is folded into [0, 360] first; sin and cos give the same corners either way.
        val theta: Double = Math.toRadians(getNonGlobalAngle(foregroundRotation).toDouble())
        // hXOffset and hYOffset reduce to minus half width and minus half height, wXOffset and
        // wYOffset to plus half width and plus half height: the corner offsets before rotation.
        val hXOffset = (x0 - width - x0).toDouble()

        val wXOffset = (x0 + width - x0).toDouble()
        val hYOffset = (y0 - height - y0).toDouble()
        val wYOffset = (y0 + height - y0).toDouble()

        // Corners rotated by theta around the rectangle center (x0, y0)
        val x0pr: Double = x0.toDouble()
        val y0pr: Double = y0.toDouble()
        // Each offset (dx, dy) maps to (dx·cos − dy·sin, dx·sin + dy·cos) plus the centre; at 90
        // degrees the corner (+w, −h) lands at (+h, +w) from the centre.
        val xApr: Double = (cos(theta) * wXOffset) - (sin(theta) * hYOffset) + x0pr
        val yApr: Double = (sin(theta) * wXOffset) + (cos(theta) * hYOffset) + y0pr
        val xBpr: Double = (cos(theta) * wXOffset) - (sin(theta) * wYOffset) + x0pr
        val yBpr: Double = (sin(theta) * wXOffset) + (cos(theta) * wYOffset) + y0pr
        val xCpr: Double = (cos(theta) * hXOffset) - (sin(theta) * wYOffset) + x0pr
        val yCpr: Double = (sin(theta) * hXOffset) + (cos(theta) * wYOffset) + y0pr
        val xDpr: Double = (cos(theta) * hXOffset) - (sin(theta) * hYOffset) + x0pr
        val yDpr: Double = (sin(theta) * hXOffset) + (cos(theta) * hYOffset) + y0pr

        // Height is passed before width and the corners as top-left, top-right, bottom-right,
        // bottom-left before rotation, the same order setImages uses.
        return RectangleWithVerticesCoords(
            imageInnerHeight, imageInnerWidth,
            xDpr, yDpr,
            xApr, yApr,
            xBpr, yBpr,
            xCpr, yCpr
        )
    }

    // Folds an angle into [0, 360]: 750 gives 30, -30 gives 330, -400 gives 320; negative whole
    // turns such as -720 give 360, positive ones give 0.
    private fun getNonGlobalAngle(rotation: Float): Float {
        val multiple = abs(rotation.toInt() / 360)
        var globalRotation = rotation

        if (rotation >= 0f) {
            if (multiple > 0) {
                globalRotation -= multiple * 360
            }
        } else {
            if (multiple > 0) {
                globalRotation = abs(360 + (rotation + multiple * 360))
            } else {
                globalRotation = abs(360 + rotation)
            }
        }
        return globalRotation
    }

    // Validates the candidates of the latest gesture: rebuilds the candidate foreground rectangle,
    // raises the candidate background zoom if the rotation needs it, then lets checkOffsets commit
    // or keep the committed state. Nothing happens before setImages provides a background.
    private fun check() {
        val background = backgroundToTransform
        if (background != null) {
            preForegroundScale.let { scale ->
                foregroundToTransform?.let { foreBitmap ->
                    preBackgroundlessRectangle = getRectangle(
                        (foreBitmap.width * scale).toInt(),
                        (foreBitmap.height * scale).toInt(),
                        preForegroundOffsetX,
                        preForegroundOffsetY,
                        preForegroundRotation
                    )
                }
            }

            // The fold below maps the angle to 0..180, so 330 and 30 are treated alike.
            val globalPreRotation = getNonGlobalAngle(preBackgroundRotation)

            backgroundlessImage?.let {
                val nonGlobalPreRotation =
                    if (globalPreRotation <= 180f) globalPreRotation else 360 - globalPreRotation
                val nonGlobalPreRotationRadians = Math.toRadians(nonGlobalPreRotation.toDouble())

                var scale = 1.0

                val preScaledWidth = it.width * preForegroundScale
                val preScaledHeight = it.height * preForegroundScale

                // scale is how far the foreground, turned by the background angle, must shrink for
                // its bounding box to fit the zoomed background. Beyond 90 degrees the angle is
                // measured from 90 and the background's width and height swap roles.
                if (nonGlobalPreRotation <= 90f) {
                    scale =
                        min(
                            background.width * preScaleFactor / (
                                    preScaledWidth * cos(nonGlobalPreRotationRadians)
                                            + preScaledHeight * sin(nonGlobalPreRotationRadians)
                                    ),
                            background.height * preScaleFactor / (
                                    preScaledWidth * sin(nonGlobalPreRotationRadians)
                                            + preScaledHeight * cos(nonGlobalPreRotationRadians)
                                    )
                        )
                } else {

                    val nonGlobalPreRotationRadians =
                        Math.toRadians(abs(nonGlobalPreRotation - 90f).toDouble())

                    scale = min(
                        background.height * preScaleFactor / (
                                preScaledWidth * cos(nonGlobalPreRotationRadians)
                                        + preScaledHeight * sin(nonGlobalPreRotationRadians)
                                ),
                        background.width * preScaleFactor / (
                                preScaledWidth * sin(nonGlobalPreRotationRadians)
                                        + preScaledHeight * cos(nonGlobalPreRotationRadians)
                                )
                    )

                }

                // Example at 30 degrees with a 1676x838 background, zoom 1 and a 1048x838
                // foreground: bounding boxes of 1327 and 1250 give scale min(1.263, 0.670) =
                // 0.670, so the shrunk size is 703x562.
                val preScaledWidthAfterRotation = ceil(scale * preScaledWidth)
                val preScaledHeightAfterRotation = ceil(scale * preScaledHeight)

                // Only when both sides would shrink is the zoom raised by the smaller inverse
                // ratio, min(838/562, 1048/703) ≈ 1.49 in the example, then capped at 2.
                if (preScaledHeightAfterRotation < preScaledHeight &&
                    preScaledWidthAfterRotation < preScaledWidth
                ) {
                    preScaleFactor *= min(
                        preScaledHeight / preScaledHeightAfterRotation,
                        preScaledWidth / preScaledWidthAfterRotation
                    ).toFloat()
                    preScaleFactor = max(0F, min(preScaleFactor, 2f))
                }

                // The background rectangle gets 15 px extra in each dimension, so a foreground
                // exactly at the edge still passes.
                checkOffsets(
                    (background.width * preScaleFactor).toInt() + 15,
                    (background.height * preScaleFactor).toInt() + 15
                )
            }


        }
    }

    // Commits all candidate values at once when every corner of the candidate foreground lies
    // inside the candidate background rectangle; otherwise the committed layout stays and nothing
    // is redrawn.
    private fun checkOffsets(
        backgroundWidth: Int,
        backgroundHeight: Int
    ) {
        backgroundToTransform?.let {
            // The background rectangle uses the candidate offset and rotation with the same centre
            // and rotation scheme as the foreground, so both are compared in view coordinates.
            val currentBackgroundRectangle = getRectangle(
                backgroundWidth,
                backgroundHeight,
                preBackgroundOffsetX,
                preBackgroundOffsetY,
                preBackgroundRotation
            )
            preBackgroundlessRectangle?.let {
                if (checkRectBelongToRect(it, currentBackgroundRectangle)) {
                    // All eight values are copied, including those of the layer not being moved,
                    // which still hold their last candidates.
                    backgroundlessRectangle = preBackgroundlessRectangle
                    scaleFactor = preScaleFactor
                    backgroundOffsetX = preBackgroundOffsetX
                    backgroundOffsetY = preBackgroundOffsetY
                    backgroundRotation = preBackgroundRotation
                    foregroundScale = preForegroundScale
                    foregroundOffsetX = preForegroundOffsetX
                    foregroundOffsetY = preForegroundOffsetY
                    foregroundRotation = preForegroundRotation

                    this.invalidate()
                }
            }
        }
    }

    // Tests points from the foreground centre toward (centerXWithOffset, centerYWithOffset), one
    // unit of path length per step and starting with zero shift; the first shift at which the
    // foreground fits inside bgRectangle is taken from the background offsets, and if none fits
    // both offsets return to zero.
    private fun foundOptimalOffsetForMovement(
        centerXWithOffset: Int,
        centerYWithOffset: Int,
        bgRectangle: RectangleWithVerticesCoords,
        bglessRectangle: RectangleWithVerticesCoords
    ) {
        val centerXBackgroundless = (bglessRectangle.xA + bglessRectangle.width / 2).toInt()
        val centerYBackgroundless = (bglessRectangle.yA + bglessRectangle.height / 2).toInt()

        val path = Path()

        path.moveTo(centerXWithOffset.toFloat(), centerYWithOffset.toFloat())
        path.lineTo(centerXBackgroundless.toFloat(), centerYBackgroundless.toFloat())

        val pathMeasure = PathMeasure(path, false)

        val coordinates = FloatArray(2) { 0f }

        pathMeasure.getPosTan(0f, coordinates, null)

        var pathLength = pathMeasure.length.roundToInt()

        var weHaveOptimalCentralOffset = false

        while (pathLength >= 0) {
            pathMeasure.getPosTan(pathLength.toFloat(), coordinates, null)

            val x = coordinates[0].roundToInt()
            val y = coordinates[1].roundToInt()

            val xOffset = (x - centerXBackgroundless)
            val yOffset = (y - centerYBackgroundless)
            if (checkRectBelongToRect(bglessRectangle, bgRectangle, xOffset.toDouble(), yOffset.toDouble())) {
                weHaveOptimalCentralOffset = true
                backgroundOffsetX -= xOffset
                backgroundOffsetY -= yOffset
                break
            }
            pathLength--
        }

        if (!weHaveOptimalCentralOffset) {
            backgroundOffsetX = 0f
            backgroundOffsetY = 0f
        }
    }

    // The point lies inside when the four triangles it forms with the sides add up to the rectangle area
    private fun checkIsPointBelongToRect(
        xP: Double,
        yP: Double,
        rectangle: RectangleWithVerticesCoords
    ): Boolean {
        // Rectangle area from its stored sizes; for a 100x50 rectangle, its centre forms four
        // triangles of 1250 each, summing exactly to 5000.
        val s = with(rectangle) { width * height }
        // Each term is half the absolute cross product for the point and one side, taking sides
        // A-B, B-C, C-D, D-A, so the vertices must follow the perimeter.
        val s1 = with(rectangle) {
            0.5 * abs(
                xA * (yB - yP) +
                        xB * (yP - yA) +
                        (yA - yB) * xP
            ) +
                    0.5 * abs(
                xB * (yC - yP) +
                        xC * (yP - yB) +
                        (yB - yC) * xP
            ) +
                    0.5 * abs(
                xC * (yD - yP) +
                        xD * (yP - yC) +
                        (yC - yD) * xP
            ) +
                    0.5 * abs(
                xD * (yA - yP) +
                        xA * (yP - yD) +
                        (yD - yA) * xP
            )

        }

        // Rounding the sum gives a tolerance of under one unit of area; a point outside makes the
        // triangles overlap and the sum exceed the area.
        return s1.roundToInt() <= s
    }

    // Rectangles are convex, so the four shifted corners being inside decides containment of the
    // whole rectangle.
    private fun checkRectBelongToRect(
        firstRect: RectangleWithVerticesCoords,
        belongToRect: RectangleWithVerticesCoords,
        offsetX: Double = 0.0,
        offsetY: Double = 0.0
    ): Boolean {

        val rectCheckList = listOf(
            checkIsPointBelongToRect(
                firstRect.xA + offsetX,
                firstRect.yA + offsetY,
                belongToRect
            ),
            checkIsPointBelongToRect(
                firstRect.xD + offsetX,
                firstRect.yD + offsetY,
                belongToRect
            ),
            checkIsPointBelongToRect(
                firstRect.xB + offsetX,
                firstRect.yB + offsetY,
                belongToRect
            ),
            checkIsPointBelongToRect(
                firstRect.xC + offsetX,
                firstRect.yC + offsetY,
                belongToRect
            )
        )

        // True only if no corner failed.
        return !rectCheckList.contains(false)
    }

    // Turns detector callbacks into candidate values for the layer chosen by isBgTransforming and
    // runs check() after each, so acceptance is decided per callback.
    inner class MultiTouchGestureDetectorListener :
        MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener() {
        override fun onScale(detector: MultiTouchGestureDetector) {
            if(isBgTransforming) {
                // Candidates start from the committed zoom; for the background, values of 1 or
                // below are ignored, so it cannot zoom below its covering size.
                val scale = max(0f, min(scaleFactor * detector.scale, 2f))
                if (scale > 1f) {
                    preScaleFactor = scale
                }
            } else {
                // Marks a foreground gesture so onDraw shows guides until onEnd.
                isFgTransforming = true
                val scale = max(0f, min(foregroundScale * detector.scale, 3f))
                if (scale > 0.08) {
                    preForegroundScale = scale
                }
            }
            check()
        }

        override fun onMove(detector: MultiTouchGestureDetector) {
            if(isBgTransforming) {
                // Candidate is the committed offset plus the detector's movement, so a rejected
                // candidate is replaced on the next callback rather than accumulated.
                preBackgroundOffsetX = backgroundOffsetX + detector.moveX
                preBackgroundOffsetY = backgroundOffsetY + detector.moveY
            } else {
                isFgTransforming = true
                preForegroundOffsetX = foregroundOffsetX + detector.moveX
                preForegroundOffsetY = foregroundOffsetY + detector.moveY
            }
            check()
        }

        override fun onRotate(detector: MultiTouchGestureDetector) {
            if(isBgTransforming) {
                // Rotation candidates follow the same rule; angles are not folded here, since
                // getRectangle and check() fold them.
                preBackgroundRotation = backgroundRotation + detector.rotation
            } else {
                isFgTransforming = true
                preForegroundRotation = foregroundRotation + detector.rotation
            }
            check()
        }

        override fun onEnd(detector: MultiTouchGestureDetector) {
            // Ends guide drawing for every gesture, background ones included.
            onFgTransformingStop()
        }
    }
}
