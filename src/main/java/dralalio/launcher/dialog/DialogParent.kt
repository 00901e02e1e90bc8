package dralalio.launcher.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window

/**
 * The window a dialog model is shown in: its holder's views are its content.
 */
class DialogParent(context: Context, val model: DialogBase) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(model.createViewHolder(this).build())
    }
}
