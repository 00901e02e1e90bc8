package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint

/**
 * Uses native [BlurMaskFilter] as a post-processing effect for shadows.
 *
 */
internal class BlurShadowRenderer(private val radius: Int) {

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val drawPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private val blurFilter: BlurMaskFilter

    /**
     * Synchronized because both paints are shared and changed on every call.
     */
    @Synchronized
    fun drawBlurredShadow(bitmap: Bitmap, blurMaskFilter: BlurMaskFilter, near: Int, area: Int, canvas: Canvas) {
        val offset = IntArray(2)

        maskPaint.maskFilter = blurMaskFilter

        // The offset receives the mask's position relative to the bitmap, which can be negative
        // because the blur spreads past the edges.
        val shadow = bitmap.extractAlpha(maskPaint, offset)

        drawPaint.alpha = near

        // Draw near shadow
        canvas.drawBitmap(shadow, offset[0].toFloat(), offset[1].toFloat(), drawPaint)

        // Lower bottom offset for area shadow
        val offY = offset[1] + radius * KEY_SHADOW_DISTANCE

        // Draw area shadow
        drawPaint.alpha = area
        // The area shadow is shifted down by radius * 48/2304. For example, radius 96 gives a 2px
        // drop.
        canvas.drawBitmap(shadow, offset[0].toFloat(), offY, drawPaint)

        // Draw actual bitmap
        drawPaint.alpha = 255
        // Drawn last at full opacity so the bitmap covers both shadows.
        canvas.drawBitmap(bitmap, 0f, 0f, drawPaint)
    }

    @Synchronized
    fun drawShadow(bitmap: Bitmap, canvas: Canvas) {
        // The near and area shadow alphas are 30 and 61 out of 255.
        drawBlurredShadow(bitmap, blurFilter, 30, 61, canvas)
    }

    init {
        // For example, radius 96 gives a blur radius of 1px.
        blurFilter = BlurMaskFilter(radius * BLUR_FACTOR, BlurMaskFilter.Blur.NORMAL)
    }

    companion object {
        // Blur radius and area shadow offset, relative to [radius]
        private const val BLUR_FACTOR = 24f / 2304f
        private const val KEY_SHADOW_DISTANCE = 48f / 2304f
    }

}
