/*
 * Computes and caches pixel sizes for a favorites panel from the screen height, window insets,
 * theme and resources, and tells registered listeners when they change. Callers pass insets
 * through updateWindowInsets and then call setHeight, which reloads the action bar size, derives
 * cellSize and restores the top padding from a stored fraction of the clamped cell size before
 * calling each listener. Most other getters read the cached height and insets on demand, so they
 * return values based on a zero height until setHeight runs. saveFavoritesTopPadding writes the
 * padding back as that fraction under the same preference key.
 */
package app.resources

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.view.WindowInsets
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.util.AppFlags
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class FavoritesLayout(private val context: Context, private val preferences: SharedPreferences) {
    /**
     * Listeners are called synchronously from setHeight and, if requested, when they are added.
     */
    private val listeners = ArrayList<LayoutListener>()

    var actionBarSize = 0
        private set
    var height = 0
        private set
    private var windowInsets: WindowInsets? = null
    var cellSize = 0
        private set
    val density: Float = getDensity(context)
    val scaledDensity: Float = getScaledDensity(context)

    init {
        // Resolved here, the value itself is not kept.
        context.resources.getDimensionPixelSize(R.dimen.favorites_top_section_margin)
    }

    val largeCellSize: Int
        get() = (cellSize * 1.1f).toInt()
    var orientation = 0

    val topGestureInset: Int
        get() =
            if (AppFlags.gestureInsetsEnabled)
                /**
                 * Gesture insets count only when the flag is on, and the value is 0 until insets
                 * have been stored.
                 */
                windowInsets?.systemGestureInsets?.top ?: 0
            else 0

    private fun getTopPadding(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.favorites_top_padding)
    }

    var favoritesTopPadding = 0
        private set

    /**
     * Height without the top and bottom system window insets.
     */
    val availableHeight: Int
        get() = height - topInset - bottomInset

    private val contentHeight: Int
        get() = availableHeight - actionBarSize

    val heightAboveBottomInset: Int
        get() = height - bottomInset

    val topSectionHeight: Int
        get() = loadActionBarSize() + context.resources.getDimension(R.dimen.favorites_top_section_padding).toInt()

    val bottomInset: Int
        get() = windowInsets?.systemWindowInsetBottom ?: 0

    val topInset: Int
        get() = windowInsets?.systemWindowInsetTop ?: 0

    val sidePadding: Int
        get() = context.resources.getDimensionPixelSize(R.dimen.side_padding) * 2

    val gestureBottomInset: Int
        get() =
            if (AppFlags.gestureInsetsEnabled)
                windowInsets?.systemGestureInsets?.bottom ?: 0
            else 0

    // Cell size derived from the available height, never smaller than the action bar size.
    private val computedCellSize: Int
        get() = max(((availableHeight - 500 * density + 0.2f *
                availableHeight) / 2.0f).roundToInt(), actionBarSize)

    /**
     * The larger of the window and gesture bottom insets, so a bottom edge set from it clears
     * both.
     */
    val maxBottomInset: Int
        get() = max(bottomInset, gestureBottomInset)

    /**
     * At density 2 with contentHeight 1200, the range is 160..1000 and the result is 1000.
     */
    val preferredCellWidth: Int
        // 500dp as max, 80dp as min
        get() = contentHeight.coerceIn((80 * density).toInt(), (500 * density).toInt())

    // Cell size kept within the minimum and maximum cell dimensions.
    val clampedCellSize: Int
        get() = cellSize.coerceIn(context.resources.getDimensionPixelSize(R.dimen.cell_min_size),
                context.resources.getDimensionPixelSize(R.dimen.cell_max_size))

    interface LayoutListener {
        fun onLayoutChanged(layout: FavoritesLayout)
    }

    fun getContentTop(): Int = actionBarSize + topInset

    /**
     * The icon size is scaled by the popup_scale dimension and then kept between half of and all
     * of the height below the action bar. For example, with 1000 available and a scaled 300, the
     * result is 500. With no space left, the range is 0..0 and the result is 0.
     */
    fun getScaledSize(iconSize: Int): Int {
        val maxLargeIconSize = (max(availableHeight - actionBarSize, 0))
        return (iconSize * context.resources.getDimension(R.dimen.popup_scale)).toInt()
                .coerceIn((maxLargeIconSize / 2f).toInt(), maxLargeIconSize)
    }

    /**
     * The height parameter shadows the property, so this.height is the screen height. It relies on
     * paddingTop set by setHeight. For example, largeCellSize 110, this.height 2000, paddingTop
     * 40, height 600 and offset 100 give (110+1360)/2 = 735. With maxBottom 1200, 735+600
     * overflows, so the result is max(100, 600) = 600.
     */
    fun computeCellOffset(offset: Int, maxBottom: Int, height: Int): Int {
        if (DeviceInfo.Layout.isLargeLayout()) {
            return cellSize + topInset
        } else {
            val centeredOffset = max((largeCellSize + (this.height - paddingTop - height)) / 2, offset)
            if (centeredOffset + height > maxBottom) {
                return max(offset, maxBottom - height)
            }
            return centeredOffset
        }
    }

    /**
     * Returns true only when the stored insets are replaced. It neither recomputes sizes nor calls
     * listeners, so setHeight must follow. With the flag off, the first call compares against
     * null, finds a mismatch and stores the insets.
     */
    fun updateWindowInsets(windowInsets: WindowInsets): Boolean {
        val shouldStopHere =
                if (AppFlags.useInsetsEquality)
                    windowInsets == this.windowInsets
                else
                    (windowInsets.systemWindowInsetTop == this.windowInsets?.systemWindowInsetTop
                            && windowInsets.systemWindowInsetBottom == this.windowInsets?.systemWindowInsetBottom)

        if (shouldStopHere)
            return false

        this.windowInsets = windowInsets
        return true
    }

    /**
     * Order matters: actionBarSize is the floor of computedCellSize, and cellSize feeds
     * clampedCellSize for the padding below.
     */
    fun setHeight(height: Int) {
        this.height = height
        actionBarSize = loadActionBarSize()
        cellSize = computedCellSize
        paddingTop = getTopPadding()

        // The stored fraction defaults to 1. A clamped cell of 200 with fraction 0.5 gives 100,
        // which is then clamped.
        favoritesTopPadding = clampTopPadding((clampedCellSize
                * preferences.getFloat("dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", 1f)).roundToInt())

        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (listener in ArrayList(listeners))
            listener.onLayoutChanged(this)
    }

    /**
     * Stored as given, with no clamping and no saving. saveFavoritesTopPadding persists it.
     */
    fun setFavoritesTopPadding(paddingTop: Int) {
        this.favoritesTopPadding = paddingTop
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice.
     */
    fun addListener(listener: LayoutListener, callNow: Boolean) {
        listeners.add(listener)
        if (callNow)
            listener.onLayoutChanged(this)
    }

    fun removeListener(listener: LayoutListener) {
        listeners.remove(listener)
    }

    /**
     * Example: panel_large_padding 300 and 250 left after the insets give an upper bound of 250.
     * With panel_padding 50, the result lies within 50..250. If the upper bound drops below
     * panel_padding, both ends equal it.
     */
    fun clampTopPadding(paddingTop: Int): Int {
        val max = min(context.resources.getDimensionPixelSize(R.dimen.panel_large_padding), height
                - maxBottomInset - topInset)
        return paddingTop.coerceIn(
                min(context.resources.getDimensionPixelSize(R.dimen.panel_padding), max), max)
    }

    fun getWidgetSize(info: AppWidgetProviderInfo): Point {
        return Point((density * info.minWidth).toInt(), (density * info.minHeight).toInt())
    }

    private var paddingTop = 0

    /**
     * Returns 0 when the theme does not define actionBarSize. The TypedArray must be recycled
     * after reading.
     */
    private fun loadActionBarSize(): Int {
        val attributes = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val actionBarSize = attributes.getDimension(0, 0f).toInt()
        attributes.recycle()
        return actionBarSize
    }

    /**
     * With panel_spacing_large 24, a spacing of 30 becomes 48. With panel_spacing 16, a spacing of
     * 10 becomes 16.
     */
    fun clampSpacing(spacing: Int): Int {
        val largeSpacing = context.resources.getDimensionPixelSize(R.dimen.panel_spacing_large)
        return if (spacing > largeSpacing)
            max(spacing, largeSpacing * 2)
        else
            max(spacing, context.resources.getDimensionPixelSize(R.dimen.panel_spacing))
    }

    /**
     * Centers a block of the given height on y, keeps it below the top bound and above the bottom
     * inset, and never above contentTop. Example: topInset 50, action bar 100, cellSize 200,
     * height 2000, bottomInset 80 give bounds 250..1920. Then y 300 with height 400 starts at 100
     * and is raised to 250.
     */
    fun clampY(y: Int, height: Int): Int {
        val contentTop = topInset + actionBarSize
        val panelBottomBound = this.height - bottomInset
        val panelTopBound = max(topInset + cellSize, contentTop)
        var newTop = y - (height / 2f).toInt()
        if (newTop < panelTopBound) {
            newTop = max(min(panelTopBound, y), contentTop)
        }
        if (newTop + height > panelBottomBound) {
            return max(panelBottomBound - height, contentTop)
        }

        return newTop
    }

    companion object {
        fun getDensity(context: Context): Float = context.resources.displayMetrics.density

        fun getScaledDensity(context: Context): Float = context.resources.displayMetrics.scaledDensity
    }

    /**
     * Saved as a fraction of the clamped cell size, so setHeight scales the padding when the cell
     * size changes.
     */
    fun saveFavoritesTopPadding() {
        val paddingPercentage = this.favoritesTopPadding / clampedCellSize.toFloat()
        preferences.edit {
            putFloat("dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", paddingPercentage)
        }
    }
}
