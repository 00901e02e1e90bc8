package app.resources

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object DisplayUtils {
    /** A drawable that takes tints on every SDK level. */
    fun wrap(drawable: Drawable): Drawable = DrawableCompat.wrap(drawable)

    fun getDensity(context: Context): Float = context.resources.displayMetrics.density
}
