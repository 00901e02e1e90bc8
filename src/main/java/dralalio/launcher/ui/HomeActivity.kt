package dralalio.launcher.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R

/**
 * The home screen: a header, the home list and a footer under immersive system bars.
 */
class HomeActivity : ImmersiveLauncherActivity() {

    private val ticks = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            core.stateHolder.tick(System.currentTimeMillis())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setBarViews(findViewById(R.id.header), findViewById(R.id.footer))

        val helper = core.dialogs
        helper.initControllers()
        findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = helper.adapter
            ItemTouchHelper(helper.touchHelper).attachToRecyclerView(this)
        }
        helper.screenState.detach()
        helper.screenState.attach()
    }

    override fun onResume() {
        super.onResume()
        registerReceiver(ticks, IntentFilter(Intent.ACTION_TIME_TICK))
        core.stateHolder.resume()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(ticks)
    }
}
