package app.resources

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import dralalio.launcher.R

/** How an icon is drawn: the [icon] in [color] on a [background] circle, [size] pixels wide. */
class IconStyle(context: Context, val icon: Drawable?, val color: Int, val background: Int) {
    val size: Int = context.resources.getDimensionPixelSize(R.dimen.icon_size)
}

/** The icon size the user chose, in pixels; the default icon size until then. */
fun SharedPreferences.getIconSize(): Int = getInt("dralalio.launcher.key.ICON_SIZE", 0)

object MathUtils {
    /** [value] within [min] and [max]; [min] wins when they cross. */
    fun clamp(value: Int, min: Int, max: Int): Int = maxOf(min, minOf(value, max))
}
