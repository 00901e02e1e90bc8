/*
 * Draws a letter avatar: a filled circle as wide as the smaller side of the bounds, with the
 * name's first character, upper-cased, centred over it. Each colour lives in its own anti-aliased
 * paint. Alpha and colour filters go to both paints, so the circle and the letter fade and tint
 * together. The text is 20 times the screen density, for example 40px at density 2.
 */
package app.resources

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** A circle of [background] with the first letter of [name] in [textColor]. */
class AvatarDrawable(context: Context, val name: String, background: Int, textColor: Int) : Drawable() {
    private val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = background }
    private val letter = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textAlign = Paint.Align.CENTER
        textSize = 20 * context.resources.displayMetrics.density
    }
    /**
     * An empty name gives an empty initial, so only the circle shows.
     */
    val initial = name.take(1).uppercase()

    override fun draw(canvas: Canvas) {
        val b = bounds
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), minOf(b.width(), b.height()) / 2f, circle)
        // The ascent is negative and the descent positive, so subtracting half their sum centres
        // the glyphs. For example, ascent -30 and descent 8 sum to -22, which puts the baseline
        // 11px below the centre.
        canvas.drawText(initial, b.exactCenterX(), b.exactCenterY() - (letter.descent() + letter.ascent()) / 2, letter)
    }

    override fun setAlpha(alpha: Int) {
        circle.alpha = alpha
        letter.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        circle.colorFilter = colorFilter
        letter.colorFilter = colorFilter
    }

    /**
     * Translucent, because the corners outside the circle are left transparent.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

object StringUtils {
    fun toStringValue(text: CharSequence): String = text.toString()
}
