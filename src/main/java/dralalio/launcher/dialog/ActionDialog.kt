/*
 * Builds a read-only set of dialog settings from a builder lambda and hands them to a view holder
 * for display. The constructor creates an ActionDialogBuilder, runs the caller's block on it so
 * the setter calls fill its fields, then copies every field into this dialog's properties. Setters
 * that take resource ids resolve text and drawables through the given Context before delegating to
 * the plain setters. The purchase helpers choose button labels and click handlers depending on
 * whether the PurchaseManager reports the feature as purchased.
 */
package dralalio.launcher.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import dralalio.launcher.R
import dralalio.launcher.purchase.FeatureType
import dralalio.launcher.purchase.PurchaseManager

/**
 * The block runs exactly once, inside init, before any property is read; cancelable is stored
 * exactly as passed.
 */
open class ActionDialog(private val context: Context, val cancelable: Boolean, block: ActionDialogBuilder.() -> Unit) : DialogBase() {

    /**
     * Never null: init calls error(), which throws IllegalStateException, when the block did not
     * set a title.
     */
    val title: CharSequence
    val message: CharSequence?
    val positiveAction: Action?
    val negativeAction: Action?
    val toggleAction: ToggleAction?
    val onCancel: DialogAction?
    val positiveText: CharSequence?
    var subtitle: CharSequence?
        private set
    var neutralText: CharSequence?
        private set
    val negativeText: CharSequence?
    val titleIcon: Drawable?
    val icon: Drawable?
    val iconVisible: Boolean
    val messageSelectable: Boolean
    val customLayoutId: Int
    val customAction: Action?
    val showIcon: Boolean

    /**
     * Inner so the resource setters can reach the dialog's context. Each setter overwrites earlier
     * values, so the last call in the block wins.
     */
    inner class ActionDialogBuilder() {
        internal var title: CharSequence? = null
        internal var message: CharSequence? = null
        internal var messageSelectable = false
        internal var positiveText: CharSequence? = null
        internal var positiveAction: Action? = null
        internal var subtitle: CharSequence? = null
        internal var negativeText: CharSequence? = null
        internal var negativeAction: Action? = null
        internal var neutralText: CharSequence? = null
        internal var titleIcon: Drawable? = null
        internal var icon: Drawable? = null
        internal var showIcon = false
        /**
         * Independent of showIcon: the icon is visible by default, while showIcon defaults to
         * false.
         */
        internal var iconVisible = true
        internal var onCancel: DialogAction? = null
        internal var toggleAction: ToggleAction? = null
        /**
         * Stays 0 unless setCustomView is called.
         */
        internal var customLayoutId: Int = 0
        internal var customAction: Action? = null

        fun setTitle(title: CharSequence?) {
            this.title = title
        }

        fun setTitleRes(res: Int) {
            setTitle(context.getText(res))
        }

        fun setTitleIcon(drawable: Drawable?) {
            this.titleIcon = drawable
        }

        fun setTitleIconRes(res: Int) {
            setTitleIcon(context.getDrawable(res))
        }

        fun setIcon(drawable: Drawable?, visible: Boolean) {
            this.icon = drawable
            this.iconVisible = visible
        }

        fun setIconRes(res: Int, visible: Boolean) {
            setIcon(context.getDrawable(res), visible)
        }

        fun setMessage(message: CharSequence?, isSelectable: Boolean = false) {
            this.message = message
            this.messageSelectable = isSelectable
        }

        fun setMessageRes(res: Int, isSelectable: Boolean = false) {
            setMessage(context.getText(res), isSelectable)
        }

        /**
         * Sets all four values together, so an omitted argument resets its field to null and
         * clears what an earlier call stored.
         */
        fun setButtons(positiveText: CharSequence? = null,
                       subtitle: CharSequence? = null,
                       neutralText: CharSequence? = null,
                       action: Action? = null) {
            this.positiveText = positiveText
            this.subtitle = subtitle
            this.neutralText = neutralText

            this.positiveAction = action
        }

        /**
         * A resource id of 0 for subtitle or neutralText becomes null without a getText call;
         * positiveText is always resolved and must be a valid id.
         */
        fun setButtonsRes(positiveText: Int,
                          subtitle: Int = 0,
                          neutralText: Int = 0,
                          action: Action? = null) {
            setButtons(context.getText(positiveText),
                    if (subtitle != 0) context.getText(subtitle) else null,
                    if (neutralText != 0) context.getText(neutralText) else null,
                    action)
        }

        fun setPositiveButton(positive: Boolean, action: Action?) {
            // true selects the purchase_default label and false selects enable. Subtitle and
            // neutral text are cleared through setButtons' defaults.
            setButtonsRes(if (positive) R.string.purchase_default else R.string.enable, action = action)
        }

        fun setNegativeButton(text: CharSequence?, action: Action?) {
            negativeText = text
            negativeAction = action
        }

        fun setNegativeButtonRes(res: Int, action: Action? = null) {
            setNegativeButton(context.getText(res), action)
        }

        fun setCancelButton(cancel: Boolean, action: Action? = null) {
            // true selects the cancel label and false selects dont_want.
            setNegativeButtonRes(if (cancel) R.string.cancel else R.string.dont_want, action)
        }

        fun setShowIcon(show: Boolean = true) {
            showIcon = show
        }

        fun setCloseButton(action: Action? = null) {
            setNegativeButtonRes(R.string.close, action)
        }

        fun setToggleAction(action: ToggleAction?) {
            toggleAction = action
        }

        fun setCustomView(layoutResId: Int, action: Action?) {
            customLayoutId = layoutResId
            customAction = action
        }

        /**
         * Example with the feature purchased and positive false: the positive button reads enable
         * and runs denied; the negative button reads dont_want and also runs denied.
         */
        fun setPurchaseAction(purchaseManager: PurchaseManager,
                              positive: Boolean,
                              denied: DialogAction? = null,
                              positiveAction: ToggleAction?) {
            if (purchaseManager.feature.isPurchased) {
                setPositiveButton(positive) { dialog, _ ->
                    if (positive && purchaseManager.feature.isPurchased) {
                        positiveAction?.invoke(dialog, true)
                    } else {
                        denied?.invoke(dialog)
                    }
                }
            } else {
                // When the feature is not purchased, the preview's buttons and click handler take
                // the positive slot instead.
                setPreview(purchaseManager)
            }
            // When positive is true, the negative button reports a decline by passing false to the
            // same positiveAction.
            setCancelButton(positive) { dialog, _ ->
                if (positive) {
                    positiveAction?.invoke(dialog, false)
                } else {
                    denied?.invoke(dialog)
                }
            }
        }

        fun setPreview(purchaseManager: PurchaseManager, upgrade: Boolean = false) {
            // The preview's message goes into the positiveText argument and its positiveText into
            // subtitle. The dialog argument is ignored and the view is forwarded to
            // preview.onClick.
            val preview = purchaseManager.preview(upgrade, FeatureType.FEATURE_PREVIEW)
            setButtons(preview.message, preview.positiveText) { _, view ->
                preview.onClick.invoke(view)
            }
        }

    }

    init {
        val dialogBuilder = ActionDialogBuilder()
        // The builder must be fully configured before the assignments below read from it.
        dialogBuilder.run(block)
        // init with builder
        title = dialogBuilder.title ?: error("Title cannot be null")
        message = dialogBuilder.message
        positiveAction = dialogBuilder.positiveAction
        negativeAction = dialogBuilder.negativeAction
        toggleAction = dialogBuilder.toggleAction
        onCancel = dialogBuilder.onCancel
        positiveText = dialogBuilder.positiveText
        subtitle = dialogBuilder.subtitle
        neutralText = dialogBuilder.neutralText
        negativeText = dialogBuilder.negativeText
        titleIcon = dialogBuilder.titleIcon
        icon = dialogBuilder.icon
        iconVisible = dialogBuilder.iconVisible
        messageSelectable = dialogBuilder.messageSelectable
        customLayoutId = dialogBuilder.customLayoutId
        customAction = dialogBuilder.customAction
        showIcon = dialogBuilder.showIcon
    }

    /**
     * Passes this finished dialog to DialogHolder, which renders it inside the given parent.
     */
    override fun createViewHolder(parent: DialogParent): DialogHolderBuilder<out DialogBase> {
        return DialogHolder(parent, this)
    }

}
