/*
 * Sets a view's background tint list through ViewCompat, passing null along unchanged.
 */
package app.resources

import android.content.res.ColorStateList
import android.view.View
import androidx.core.view.ViewCompat

object TintCompat {
    fun applyBackgroundTint(view: View, tint: ColorStateList?) {
        ViewCompat.setBackgroundTintList(view, tint)
    }
}
