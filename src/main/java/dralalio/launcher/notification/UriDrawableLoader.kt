package dralalio.launcher.notification

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import java.io.FileNotFoundException

object UriDrawableLoader {
    /** The image at [uri]; throws IOException when it can't be read. */
    fun loadDrawable(uri: Uri, context: Context): Drawable? =
        (context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString()))
            .use { Drawable.createFromStream(it, uri.toString()) }
}
