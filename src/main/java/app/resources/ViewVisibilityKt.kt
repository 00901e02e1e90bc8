/*
 * Visibility helpers for views: one removes the view from layout, the other hides it but keeps its
 * space.
 */
package app.resources

import android.view.View

fun View.setGoneUnless(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}

fun View.setInvisibleWhen(condition: Boolean) {
    visibility = if (condition) View.INVISIBLE else View.VISIBLE
}
