package dralalio.launcher.ui

import android.os.Bundle
import dralalio.launcher.R

/**
 * The home screen: a header, the home list and a footer under immersive system bars.
 */
class HomeActivity : ImmersiveLauncherActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setBarViews(findViewById(R.id.header), findViewById(R.id.footer))
    }
}
