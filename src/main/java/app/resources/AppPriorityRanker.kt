/*
 * Assigns an integer rank to a widget frame: frames found in the apps list outrank everything,
 * then preferred packages or matching bit patterns in instantiatedMillis, then frames with
 * updatedMillis set, then the rest.
 */
package app.resources

import dralalio.launcher.util.DialogUtil

class AppPriorityRanker(private val apps: List<WidgetFrame>) {
    fun rankFor(
            frame: WidgetFrame,
            instantiatedMillis: Long,
            updatedMillis: Boolean,
    ): Int {
        if (apps.isNotEmpty()) {
            val index = apps.indexOf(frame)
            if (index >= 0) {
                // Offset by 3 so listed frames always rank above the fixed ranks 0 to 2; index 0
                // gives 3 and index 4 gives 7.
                return index + 3
            }
        }

        if (frame.packageName in preferredPackages) {
            return 2
        } else if (instantiatedMillis != 0L) {
            // matching bit patterns rank like preferred packages
            if (instantiatedMillis and 0x601f40L == 6299456L) {
                return 2
            }
            if (instantiatedMillis and 458752L == 458752L) {
                return 2
            }
        }

        return if (updatedMillis) 1 else 0
    }

    companion object {
        private val preferredPackages by DialogUtil.createLazy(PreferredPackagesProvider)
    }
}
