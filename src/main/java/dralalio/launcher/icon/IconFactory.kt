package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.resources.IconStyle

object IconFactory {
    /**
     * The style's icon, tinted with its colour, on a circle of its background, [size] pixels wide
     * ([defaultSize] when no size is set).
     */
    fun createIcon(size: Int, style: IconStyle, defaultSize: Int): Drawable {
        val pixels = if (size > 0) size else defaultSize
        val bitmap = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawCircle(pixels / 2f, pixels / 2f, pixels / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = style.background })
        style.icon?.mutate()?.let {
            val inset = pixels / 4
            it.setBounds(inset, inset, pixels - inset, pixels - inset)
            it.setTint(style.color)
            it.draw(canvas)
        }
        return BitmapDrawable(null, bitmap)
    }
}
