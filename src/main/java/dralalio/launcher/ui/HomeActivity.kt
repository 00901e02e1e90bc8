package dralalio.launcher.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.HomeScreenState
import app.resources.LauncherAction
import app.resources.ScreenState
import app.resources.SystemBars
import app.resources.SystemUiController
import common.BaseScreen
import dralalio.launcher.R
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.util.SwipeController
import dralalio.launcher.widget.LongPressDetector
import kotlin.math.abs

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
        // Made with the current look: a recreation asked for before is done.
        core.resultHost.themeRepository.homeRecreatePending = false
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
            // A long press on the list, away from its rows, opens the launcher's settings.
            val longPress = LongPressDetector(this) { core.navigator.router.dispatch(LauncherAction.LAUNCH_SETTINGS); true }
            val slop = ViewConfiguration.get(context).scaledTouchSlop
            var downY = 0f
            setOnTouchListener { view, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downY = event.y
                        longPress.schedule()
                    }
                    MotionEvent.ACTION_MOVE -> if (abs(event.y - downY) > slop) longPress.cancel()
                    else -> longPress.cancel()
                }
                swipe.onTouch(view, event)
            }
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
        // The look changed while another activity was in front.
        if (core.resultHost.themeRepository.homeRecreatePending) recreate()
        if (!ticking) applicationContext.registerReceiver(ticks, IntentFilter(Intent.ACTION_TIME_TICK))
        ticking = true
        core.stateHolder.resume(this)
        // What changed while the home was away shows now, and the weather is fetched once its update time has passed.
        core.ui.homeView.refresh()
        val weather = core.weatherModule.weather
        if (core.weatherManager.isWeatherEnabled && System.currentTimeMillis() > weather.nextUpdateTime) weather.refresh()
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

    /** Back leaves any other screen for the home screen; the home activity itself is never closed by it. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        (core.gestures.screen as? BaseScreen)?.onBackPressed()
        if (core.dialogs.currentScreen != ScreenState.HOME) core.dialogs.transitionTo(HomeScreenState(core))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!core.lifecycle.activityObserver.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
