package dralalio.launcher.util

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

object Animations {
    /** Options that open an activity growing out of [view]. */
    fun makeLaunchOptions(view: View): Bundle? =
        ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.width, view.height).toBundle()

    /** Options that fade an activity in. */
    fun makeDefaultOptions(context: Context): Bundle? =
        ActivityOptions.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle()
}

object PackageUtils {
    fun isPackageInstalled(packageManager: PackageManager, packageName: String): Boolean = try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

object WallpaperSettings {
    /** The home has one page, so the wallpaper doesn't scroll with it. */
    fun isScrollingEnabled(): Boolean = false
}

/** The activity this context belongs to: itself, or the first one down its chain of base contexts. */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext?.findActivity()
    else -> null
}
