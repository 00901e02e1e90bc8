package dralalio.launcher.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.LauncherAction
import app.resources.SystemBars
import app.resources.SystemUiController
import common.BaseScreen
import dralalio.launcher.R
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.util.SwipeController

/**
 * The home screen: a header, the home list and a footer under immersive system bars.
 */
class HomeActivity : ImmersiveLauncherActivity(), SystemUiController {

    private val systemBars = SystemBars { applySystemUiIfEnabled(it == LauncherAction.HIDE_STATUS_BAR, true) }

    override fun getSystemBars() = systemBars

    private var ticking = false
    private val ticks = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            core.stateHolder.tick(System.currentTimeMillis())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(core.theming.activityThemeRes)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setBarViews(findViewById(R.id.header), findViewById(R.id.footer))

        val helper = core.dialogs
        helper.initControllers()
        val rubberBand = findViewById<RubberBandLayout>(R.id.rubber_band)
        val swipe = SwipeController(this, this, rubberBand, helper, core.preferences)
        findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = helper.adapter
            ItemTouchHelper(helper.touchHelper).attachToRecyclerView(this)
            setOnTouchListener(swipe)
            edgeEffectFactory = OverscrollHelper(rubberBand, swipe)
        }
        window.decorView.apply {
            setOnApplyWindowInsetsListener { view, insets ->
                core.gridState.updateWindowInsets(insets)
                view.onApplyWindowInsets(insets)
            }
            addOnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
                if (bottom - top != oldBottom - oldTop) core.gridState.setHeight(bottom - top)
            }
        }
        helper.screenState.detach()
        helper.screenState.attach()
        NotificationListener.setHolderAndAttach(core.notificationManager)
    }

    override fun onDestroy() {
        NotificationListener.detachHolder()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (!ticking) applicationContext.registerReceiver(ticks, IntentFilter(Intent.ACTION_TIME_TICK))
        ticking = true
        core.stateHolder.resume(this)
    }

    override fun onPause() {
        super.onPause()
        // A recreation the theme asks for twice may leave the host without this registration.
        if (ticking) try {
            applicationContext.unregisterReceiver(ticks)
        } catch (e: IllegalArgumentException) {
        }
        ticking = false
        core.stateHolder.pause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        core.getPermissionManager().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if ((core.gestures.screen as? BaseScreen)?.onBackPressed() != true) super.onBackPressed()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!core.lifecycle.activityObserver.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
