/*
 * Shows a scrolling list of font options built from a PickerListener that callers fill in first:
 * title, summary, options, the current choice, a select callback and one optional action button.
 * The dialog reads that state only when its view is built, so anything set later is not shown. A
 * tap reports the option and closes the dialog unless dismissOnSelect was turned off; a long press
 * runs the option's own handler if it has one.
 */
package dralalio.launcher.text

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import dralalio.launcher.dialog.DialogBase
import dralalio.launcher.dialog.DialogHolderBuilder
import dralalio.launcher.dialog.DialogParent
import java.io.File

/** A font choice: one of the font types. */
open class FontOption(val type: Int) {
    /**
     * Equal only to an object of exactly the same class with the same type, so FontOption(1) never
     * equals a FontFileOption.
     */
    override fun equals(other: Any?) = other != null && other.javaClass == javaClass && (other as FontOption).type == type

    override fun hashCode() = type
}

/** A stored font file, a custom font choice. */
class FontFileOption(val file: File) : FontOption(1) {
    /**
     * Two file options are equal when their files are, which is what lets a stored font be marked
     * as current.
     */
    override fun equals(other: Any?) = other is FontFileOption && other.file == file

    override fun hashCode() = file.hashCode()
}

/**
 * Lists font options, each shown in its own typeface; the current one is marked, a tap picks one
 * and a long press may act on it.
 */
class FontPickerDialog(private val picker: Builder.PickerListener) : DialogBase() {

    class Builder(private val context: Context) {
        class Option(val option: FontOption, val title: CharSequence, val summary: CharSequence?, val typeface: Typeface?, val onLongClick: (() -> Unit)?)

        /**
         * Inner, so it reads the Builder's context for resource text.
         */
        inner class PickerListener {
            val context: Context get() = this@Builder.context
            var title: CharSequence? = null
                private set
            var summary: CharSequence? = null
                private set
            var current: FontOption? = null
                private set
            val options = ArrayList<Option>()
            var action: Pair<CharSequence, () -> Unit>? = null
                private set
            /**
             * True unless showPicker passes false.
             */
            var dismissOnSelect = true
                private set
            var onSelect: ((FontOption) -> Unit)? = null
                private set

            fun setTitle(res: Int) {
                title = context.getText(res)
            }

            fun addOption(option: FontOption, titleRes: Int = 0, title: CharSequence? = null, summary: CharSequence? = null,
                          typeface: Typeface? = null, onLongClick: (() -> Unit)? = null) {
                // An explicit title wins; otherwise titleRes is looked up, so leaving both at
                // their defaults makes getText(0) throw.
                options += Option(option, title ?: context.getText(titleRes), summary, typeface, onLongClick)
            }

            fun setSummary(res: Int) {
                summary = context.getText(res)
            }

            /** Marks [option] as the current choice. */
            fun addHeader(option: FontOption) {
                current = option
            }

            /** Shows the picker once it is built; [onSelect] hears the option tapped. */
            fun showPicker(dismissOnSelect: Boolean, onSelect: (FontOption) -> Unit) {
                this.dismissOnSelect = dismissOnSelect
                this.onSelect = onSelect
            }

            fun addAction(res: Int, action: () -> Unit) {
                // One action is kept; a later call replaces it.
                this.action = context.getText(res) to action
            }
        }
    }

    override fun createViewHolder(parent: DialogParent): DialogHolderBuilder<out DialogBase> = object : DialogHolderBuilder<FontPickerDialog>(parent, this) {
        override fun build(): View {
            val context = parent.context
            val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            list.addView(TextView(context).apply { text = picker.title })
            picker.summary?.let { summary -> list.addView(TextView(context).apply { text = summary }) }
            for (option in picker.options) {
                list.addView(TextView(context).apply {
                    tag = option.option
                    text = if (option.summary != null) "${option.title}\n${option.summary}" else option.title
                    typeface = option.typeface
                    // Uses the equals above, so a file option is marked when its file matches the
                    // current one.
                    isSelected = option.option == picker.current
                    setOnClickListener {
                        picker.onSelect?.invoke(option.option)
                        // The callback runs before the dismiss.
                        if (picker.dismissOnSelect) parent.dismiss()
                    }
                    // Returning true marks the long press handled, so no click follows it.
                    option.onLongClick?.let { longClick -> setOnLongClickListener { longClick(); true } }
                })
            }
            // The action button does not close the dialog.
            picker.action?.let { (label, run) -> list.addView(Button(context).apply { text = label; setOnClickListener { run() } }) }
            return ScrollView(context).apply { addView(list) }
        }
    }
}
