/*
 * Drawable that fills IconManager's base icon path with one solid color, scaled from a 100-unit
 * design box into its bounds. Each bounds change records the center and reshapes the path through
 * IconManager's path transformer, and draw then paints that path. Alpha changes and color filters
 * throw.
 */
package app.resources

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import dralalio.launcher.icon.IconManager

open class PathIconDrawable(context: Context, private val color: Int) : Drawable() {

    // 画笔
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        //设置颜色
        setColor(this@PathIconDrawable.color)
    }
    // 路径
    private val iconPath = IconManager.basePath
    /**
     * The Path copy constructor gives a separate copy of the base path for the first transform.
     */
    private var transformedPath = Path(iconPath)
    // 一个绘图的矩阵
    private val matrix = Matrix()
    // 边界的中心点
    protected var centerX = 0f
        /**
         * Subclasses can read the center, but it is only written in updateBounds.
         */
        private set
    protected var centerY = 0f
        private set

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        bounds.run {
            updateBounds(this)
        }
    }

    /**
     * bounds是大小
     * 更新一下中心点坐标
     */
    protected open fun updateBounds(bounds: Rect) {
        // Overrides must call this, or the center and the path keep their old bounds.
        centerX = bounds.exactCenterX()
        centerY = bounds.exactCenterY()
        updatePath(bounds)
    }

    private fun updatePath(bounds: Rect) {
        // Scale matrix to scale of bounds
        val scaleX = bounds.width() / 100f
        val scaleY = bounds.height() / 100f
        // 根据bounds的大小缩放矩阵
        matrix.setScale(scaleX, scaleY)

        // Transform the path using scaled matrix
        IconManager.pathTransformer.transform(matrix, transformedPath)

        // Move the path to starting to bounds location
        matrix.postTranslate(bounds.left.toFloat(), bounds.top.toFloat())

        // Trasform the path again using translated matrix (Snapshot the current path shape)
        IconManager.pathTransformer.transform(matrix, iconPath)
    }

    /**
     * getAlpha always reports 255, and any attempt to change the alpha throws.
     */
    override fun setAlpha(i: Int) = throw UnsupportedOperationException()

    override fun getAlpha(): Int = 255

    /**
     * Pixels outside the shape stay untouched, so the result is translucent.
     */
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    // 绘制路径
    override fun draw(canvas: Canvas) = canvas.drawPath(iconPath, paint)

    /**
     * Color filters are rejected in the same way as alpha changes.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) =
            throw UnsupportedOperationException()
}
