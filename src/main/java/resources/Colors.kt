package resources

import android.content.Context
import app.resources.ResourceUtils

object Colors {
    /** The colour of resource [id]. */
    fun fromResource(context: Context, id: Int): Int = ResourceUtils.getColor(context, id)
}
