package app.resources

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat

object ResourceUtils {
    /** The boolean a theme attribute holds in the context's theme; false when the theme lacks it. */
    fun getBooleanAttr(context: Context, attr: Int): Boolean {
        val value = TypedValue()
        return context.theme.resolveAttribute(attr, value, true) &&
                value.type == TypedValue.TYPE_INT_BOOLEAN && value.data != 0
    }

    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

    fun getDrawable(context: Context, id: Int): Drawable? = ContextCompat.getDrawable(context, id)
}
