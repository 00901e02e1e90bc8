/*
 * Supplies the fixed set of package names that AppPriorityRanker ranks as 2, exposed as a function
 * so its companion can build the set through DialogUtil.createLazy.
 */
package app.resources

internal object PreferredPackagesProvider : () -> Set<String> {
    override fun invoke(): Set<String> {
        // Each call builds a new set, and setOf keeps the listed order for iteration.
        return setOf(
                "com.google.android.apps.photos",
                "com.google.android.apps.maps",
                "com.google.android.gm",
                "com.google.android.deskclock",
                "com.whatsapp",
                "com.facebook.orca",
                "com.google.android.youtube",
                "com.spotify.music",
                "com.instagram.android",
                "com.snapchat.android",
                "com.viber.voip",
                "com.twitter.android",
                "com.google.android.music",
                "com.google.android.calendar",
                "com.netflix.mediaclient",
                "bbc.iplayer.android",
        )
    }
}
