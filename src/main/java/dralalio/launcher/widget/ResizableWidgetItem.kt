/*
 * Models a resizable launcher widget whose width is a percentage of its container and whose height
 * is kept in pixels within provider and resource bounds. State comes in through applyState in the
 * constructor and through readProviderInfo, and setters such as setWidthPercent, resetHeight and
 * setStartAligned change it. updateWidgetSize applies it to the hosted view. sizeApplied acts as a
 * dirty marker: those setters clear it, and updateWidgetSize does its work only while it is false
 * or when forced. persistSize and saveFlags write the width percent, the height in dp and the
 * flags back to the launcher database.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import app.resources.BaseWidgetItem
import app.resources.DisplayUtils
import app.resources.FavoritesLayout
import app.resources.IconStyle
import app.resources.ItemDiffTarget
import app.resources.MathUtils
import app.resources.NotificationKey
import app.resources.ResourceUtils
import app.resources.SpanSpec
import app.resources.WidgetFrame
import app.resources.getIconSize
import common.reportError

import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.icon.IconFactory
import dralalio.launcher.scrollbar.ScrollbarConfig
import dralalio.launcher.util.SwitchCaseException

/**
 * The span given to the superclass uses spanX with a height of 1; applyState then passes the
 * state's spanX and spanY to setSpan.
 */
class ResizableWidgetItem(
        appScope: LauncherCore,
        widgetState: WidgetState
) : BaseWidgetItem(
        appScope,
        NotificationKey(appScope, widgetState.packageName, widgetState.user),
        SpanSpec(widgetState.spanX, 1)
) {

    /**
     * Larger of the provider's minResizeWidth and the default resource; updateWidgetSize uses it
     * as the floor for the computed width.
     */
    private var minWidth: Int = 0
    private var minHeight: Int = 0
    /**
     * Lower bound for clampHeight, set only by updateHeight.
     */
    private var minResizeHeight: Int = 0

    /**
     * Percentage of the usable container width left after margins and side padding.
     */
    private var widthPercent: Int = 0
    private var widgetWidth: Int = 0
    private var height: Int = 0
    /**
     * Saved scale converted from dp to px; updateHeight never lets height drop below it.
     */
    private var baseHeight: Int = 0
    private val gridState: FavoritesLayout = appScope.gridState

    /**
     * The low six bits hold size flags and bit 0x40 marks start alignment.
     */
    private var flags: Int = 0
    /**
     * updateWidgetSize accepts only ALIGN_START and ALIGN_END and throws SwitchCaseException for
     * anything else.
     */
    var alignment: Int = 0
    // True once the current size has been applied to the widget view
    private var sizeApplied: Boolean = false

    var configIntent: Intent? = null
    var widgetId = widgetState.widgetId

    val widgetFrame = WidgetFrame(iconStyle, widgetState.frameOwner)
    val owner get() = widgetFrame.owner

    override val isWidthResizable: Boolean = true
    override val isHeightResizable: Boolean = true
    override val isSizeable: Boolean = true

    /**
     * widgetId is initialised from the same widgetState before this block runs, so the id check in
     * applyState passes here.
     */
    init {
        applyState(widgetState)
    }

    fun readProviderInfo(widgetProviderInfo: AppWidgetProviderInfo) {
        val resources = context.resources
        val minimumWidth = resources.getDimensionPixelSize(
                R.dimen.default_widget_min_resize_width
        )
        this.minWidth = Math.max(widgetProviderInfo.minResizeWidth, minimumWidth)

        val minHeight = resources.getDimensionPixelSize(
                R.dimen.default_widget_min_resize_height
        )
        val maxHeight = resources.getDimensionPixelSize(
                R.dimen.default_widget_max_resize_height
        )
        // For example, with a provider minResizeHeight of 40 px and bounds of 60 and 300, the
        // value is clamped to 60, and height becomes max(60, baseHeight).
        updateHeight(MathUtils.clamp(widgetProviderInfo.minResizeHeight, minHeight, maxHeight))

        // Holds the provider's minHeight, not the local clamp bound declared above.
        this.minHeight = widgetProviderInfo.minHeight
    }

    fun getMinHeight() = minHeight

    override fun bindOptionsButton(launcher: LauncherCore) {
        addOptionsClickListener(R.id.menu_widget_options) {
            _, _ -> launcher.optionsMenu.show(this)
        }
    }

    fun setFlagBits(flag: Int, set: Boolean) {
        this.flags = if (set) {
            flags or flag
        } else {
            flags and flag.inv()
        }
    }

    /**
     * Stored in dp and truncated, so 330 px at density 2.75 saves as 120.
     */
    fun persistSize() {
        val height = (height / DisplayUtils.getDensity(context)).toInt()
        scope.database.launcherState.updateSize(itemInfo.id, widthPercent, height)
    }

    /**
     * Clears sizeApplied so the next updateWidgetSize applies the new height.
     */
    fun resetHeight(height: Int) {
        // Raising baseHeight as well means a later updateHeight cannot shrink the widget below
        // this value.
        this.baseHeight = height
        this.height = height
        this.sizeApplied = false
    }

    private fun updateHeight(height: Int) {
        minResizeHeight = height
        // With baseHeight 400 and a clamped minimum of 60, height stays 400.
        this.height = Math.max(height, baseHeight)
    }

    fun updateWidgetSize(root: View, widget: AppWidgetHostView, force: Boolean) {
        if (!sizeApplied || force) {
            val rootWidth = root.width
            // Returns before sizeApplied is set, so the next call retries once the root has been
            // laid out.
            if (rootWidth <= 0) {
                // If the root has not been laid out yet, the error is reported and nothing
                // changes.
                reportError(RuntimeException("Root view width is zero. Aborting updating widget size"))
                return
            }

            // This throws if readProviderInfo has not run yet, because minWidth and
            // minResizeHeight would still be 0.
            if (!(minWidth > 0 && minResizeHeight > 0 && rootWidth > 0 && height > 0)) {
                throw IllegalStateException(
                        "At least one widget dimension is invalid (<= 0): " +
                         "containerWidth=$rootWidth, minResizeWidth=$minWidth, " +
                                 "minResizeHeight=$minResizeHeight, height=$height"
                )
            }

            val lp = root.layoutParams as ViewGroup.MarginLayoutParams
            // The current margins are added back, so repeated calls start from the unmargined
            // width rather than shrinking it each time.
            val containerWidth = rootWidth + lp.marginStart + lp.marginEnd

            val resources = context.resources
            val favoritesPaddingMin = resources.getDimensionPixelSize(
                    R.dimen.widget_container_margin_min
            )
            val favoritesPaddingMax = resources.getDimensionPixelSize(
                    R.dimen.widget_container_margin_max
            )

            val margin: Pair<Int, Int>

            when (alignment) {
                ALIGN_START -> {
                    // Negative margins extend the root past its parent's padding, shifting it
                    // start-wards by the difference between max and min padding.
                    margin = Pair(0, -(favoritesPaddingMax - favoritesPaddingMin))
                }

                ALIGN_END -> {
                    margin = Pair(
                            -favoritesPaddingMin,
                            -favoritesPaddingMax
                    )
                }

                else -> throw SwitchCaseException(alignment)
            }

            lp.marginStart = margin.first
            lp.marginEnd = margin.second
            root.layoutParams = lp

            // For example, root 1080 with ALIGN_END margins -16 and -32 and side padding 0 gives
            // 1128; at 50 percent with minWidth 200 the width is max(564, min(1128, 200)) = 564.
            val containerWidthFinal = containerWidth - margin.first - margin.second - gridState.sidePadding
            widgetWidth = Math.max(
                    (widthPercent / 100f * containerWidthFinal).toInt(),
                    Math.min(containerWidthFinal, minWidth)
            )

            val widthDp = (widgetWidth / DisplayUtils.getDensity(context)).toInt()
            val heightDp = (height / DisplayUtils.getDensity(context)).toInt()
            // The dp size is posted to the main looper instead of being applied inline, so the
            // provider is notified after this layout pass.
            Handler(Looper.getMainLooper()).post(WidgetSizeUpdater(widget, widthDp, heightDp))

            // Without the start-aligned flag, a widget narrower than its container is centred.
            val gravity = if (hasFlags(FLAG_START_ALIGNED)) {
                Gravity.START
            } else {
                Gravity.CENTER_HORIZONTAL
            }
            val containerLp = FrameLayout.LayoutParams(widgetWidth, height, gravity)
            widget.layoutParams = containerLp
            // Set only after the layout params are applied, so a forced call is the only way to
            // redo the work before a setter clears it.
            sizeApplied = true
        }
    }


    fun clampHeight(height: Int): Int {
        // The upper bound is the same max resource that readProviderInfo uses.
        return MathUtils.clamp(height, minResizeHeight, context.resources.getDimensionPixelSize(R.dimen.default_widget_max_resize_height))
    }

    /**
     * Reports one dp width and height as both the minimum and maximum size, with no options
     * bundle.
     */
    private class WidgetSizeUpdater(
            val widget: AppWidgetHostView,
            val width: Int,
            val height: Int) : Runnable {

        override fun run() {
            widget.updateAppWidgetSize(null, width, height, width, height)
        }

    }

    fun clearSizeFlags() {
        // Clears only the low six size bits, so start alignment survives.
        flags = flags and FLAGS_SIZE.inv()
    }

    /**
     * Clears sizeApplied so the next updateWidgetSize recomputes the width.
     */
    fun setWidthPercent(widthPercent: Int) {
        this.widthPercent = widthPercent
        this.sizeApplied = false
    }

    fun setStartAligned(startAligned: Boolean) {
        // Alignment changes the gravity, so the layout must be reapplied.
        this.sizeApplied = false
        flags = if (startAligned) {
            flags or FLAG_START_ALIGNED
        } else {
            flags and FLAG_START_ALIGNED.inv()
        }
    }

    fun saveFlags() {
        scope.database.launcherState.updateFlags(itemInfo.id, flags)
    }

    fun hasNoSizeFlags(): Boolean = flags and FLAGS_SIZE == 0

    fun hasFlags(flag: Int) = flags and flag == flag

    fun getHeight() = height

    var cellCount = 0

    /**
     * Converts the scale to px for baseHeight but leaves height and sizeApplied untouched; a
     * mismatched widget id throws before anything is assigned.
     */
    fun applyState(widgetState: WidgetState) {
        if (widgetState.widgetId != widgetId) {
            throw IllegalArgumentException("Widget id doesn't match")
        }
        widthPercent = widgetState.widthPercent
        val scaleDp = widgetState.scale
        baseHeight = (scaleDp * DisplayUtils.getDensity(context)).toInt()
        flags = widgetState.flags
        alignment = widgetState.alignment
        setSpan(
                widgetState.spanX,
                widgetState.spanY,
                widgetState.iconStyle,
                null,
                0,
                ScrollbarConfig.default(),
                0,
                0
        )
    }

    override fun onRestoreWidget(launcher: LauncherCore, widget: View, target: ItemDiffTarget, arguments: Bundle?) {

    }

    override fun createIconDrawable(): Drawable {
        val iconStyle = IconStyle(context,
                ResourceUtils.getDrawable(context, R.drawable.ic_widgets),
                ResourceUtils.getColor(context, R.color.widget_icon),
                ResourceUtils.getColor(context, R.color.widgets_icon_background)
        )
        // Draws the generic widgets glyph at the preferred icon size, using this item's style
        // size.
        return IconFactory.createIcon(
                scope.preferences.getIconSize(),
                iconStyle, this.iconStyle.size
        )
    }

    companion object {
        // Lower six bits hold the size flags
        private const val FLAGS_SIZE = 0x3f
        private const val FLAG_START_ALIGNED = 0x40

        private const val ALIGN_START = 0
        private const val ALIGN_END = 1
    }

}
