/*
 * Builds a list row with an optional title and subtitle, taken from string resources unless text
 * is passed directly, plus an optional click handler. bind fills a TitledViewHolder and hides each
 * text view whose text is null or empty. Equality combines the parent's equals with both texts.
 */
package app.resources

import android.view.View
import androidx.annotation.StringRes
import dralalio.launcher.core.LauncherCore

/**
 * A resource id of 0 means no text. An explicit title or subtitle overrides its resource id.
 */
class TitledItem(core: LauncherCore,
                 @StringRes titleRes: Int = 0,
                 @StringRes subtitleRes: Int = 0,
                 private val title: CharSequence? = if (titleRes != 0) core.context().getString(titleRes) else null,
                 private val subtitle: CharSequence? = if (subtitleRes != 0) core.context().getString(subtitleRes) else null,
                 private val onClick: View.OnClickListener? = null)
    : ItemDiffTarget(core, ItemAdapter.TITLED, 25769803781L) {

    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * Rows count as the same item only when equals holds, texts included.
     */
    override fun areItemsTheSame(other: ItemDiffTarget): Boolean {
        return this == other
    }

    override fun bind(holder: ItemAdapter.ItemViewHolder) {
        // require throws IllegalArgumentException for any other holder type.
        require(holder is ItemAdapter.TitledViewHolder)

        // Text is written only when shown, so a hidden view keeps its earlier text.
        holder.titleView().apply {
            (title.isNullOrEmpty().not()).let {
                visibility = if (it) View.VISIBLE else View.GONE
                if (it) {
                    text = title
                }
            }
        }

        holder.subtitleView().apply {
            (subtitle.isNullOrEmpty().not()).let {
                visibility = if (it) View.VISIBLE else View.GONE
                if (it) {
                    text = subtitle
                }
            }
        }

        // A row without a click action takes no touches, so the list's own gestures still reach it.
        holder.itemView.setOnClickListener(onClick)
        holder.itemView.isClickable = onClick != null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is TitledItem)
            return false

        if (super.equals(other).not())
            return false

        if (title != other.title)
            return false

        if (subtitle != other.subtitle)
            return false

        return true
    }

    /**
     * Only key() is hashed, so rows that differ just in text share a hash while equals still
     * separates them.
     */
    override fun hashCode(): Int {
        return key().hashCode()
    }
}
