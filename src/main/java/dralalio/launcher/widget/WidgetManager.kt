/*
 * Manages the launcher's app widgets: it allocates widget ids through its host, asks the platform
 * to bind them, runs the bind-permission and configuration activities, and hands finished ids to a
 * drop target. A creation request is stored in pendingRequest and advanced by
 * handlePendingRequest, either at once when an activity is given or later when the lifecycle
 * reports one. onActivityResult then consumes the result and may chain a configure step. It also
 * builds host views for stored widget items, updates or removes their database rows, and pauses or
 * resumes host listening from lifecycle callbacks.
 */
package dralalio.launcher.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.TransactionTooLargeException
import android.view.View

import common.AppIdentity
import common.PackageUser
import app.resources.SettingsStore
import app.resources.AnalyticsTracker
import app.resources.Logger
import app.resources.TickListener
import app.resources.Users
import app.resources.BaseWidgetItem
import common.DropTarget
import common.ItemChangeSet

import dralalio.launcher.core.LauncherCore
import dralalio.launcher.util.AppFlags
import dralalio.launcher.util.SwitchCaseException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers itself with the core lifecycle and its activity observer during init, so it receives
 * activity results and session or widget-change callbacks from construction on.
 */
open class WidgetManager(val core: LauncherCore) : SettingsStore.ActivityResultListener, TickListener {
	/**
	 * One creation in progress; widgetId stays -1 on the dialog path, where no id is allocated up
	 * front.
	 */
	class WidgetRequest(
		val requestCode: Int,
		val widgetId: Int = -1,
		val providerInfo: AppWidgetProviderInfo,
		val holder: WidgetHolder?,
		val isConfigAllowed: Boolean = true,
		val dropTarget: DropTarget
	)

	/**
	 * Receives the final id; when isValid returns false, creation stops at request time, before
	 * adding, and when a bind result comes back.
	 */
	interface WidgetHolder {
		fun isValid(): Boolean

		fun setWidgetId(widgetId: Int)
	}

	private val context: Context

	private val userProfiles: Users

	private val prefs: AnalyticsTracker

	protected val appWidgetManager: AppWidgetManager

	private val widgetHost: LauncherAppWidgetHost

	/**
	 * At most one request at a time; set by requestCreateWidget or a granted self-bind, cleared
	 * when consumed, failed or replaced.
	 */
	private var pendingRequest: WidgetRequest? = null

	init {
		context = core.context
		userProfiles = core.userProfiles
		prefs = core.prefs
		appWidgetManager = AppWidgetManager.getInstance(context)
		widgetHost = LauncherAppWidgetHost(core)
		core.lifecycle.addListener(this)
		core.lifecycle.activityObserver.addListener(this)
	}

	/**
	 * Configure and self-bind keep pendingRequest while their activity runs so onActivityResult
	 * can match it, clearing it only if the launch fails; configure-only and dialog clear it at
	 * once.
	 */
	private fun handlePendingRequest(activity: Activity) {
		val request = pendingRequest ?: return
		when (request.requestCode) {
			WIDGET_BIND_CONFIGURE_REQUEST_CODE -> {
				// check throws IllegalStateException here and leaves pendingRequest set.
				check(request.isConfigAllowed) { "widget configuration not allowed" }
				if (!startConfigureActivity(activity, request.widgetId, request.requestCode)) {
					pendingRequest = null
				}
			}

			WIDGET_BIND_SELF_BIND_REQUEST_CODE -> {
				val provider = request.providerInfo
				// Asks the user to allow binding this id to this provider and profile; the answer
				// arrives in onActivityResult under the same code.
				val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, request.widgetId)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider.provider)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE, provider.getProfile())
				try {
					activity.startActivityForResult(intent, WIDGET_BIND_SELF_BIND_REQUEST_CODE)
				} catch (e: ActivityNotFoundException) {
					Logger.reportError(context, e)
					pendingRequest = null
				}
			}

			WIDGET_CONFIGURE_ONLY_REQUEST_CODE -> {
				check(request.isConfigAllowed) { "widget configuration not allowed" }
				// The launch outcome is not used; onActivityResult for this code only clears
				// state.
				startConfigureActivity(activity, request.widgetId, request.requestCode)
				pendingRequest = null
			}

			WIDGET_BIND_SHOW_DIALOG_REQUEST_CODE -> {
				pendingRequest = null
				// The selection places the chosen item's cell at the drop target; if that fails
				// the widget item is removed again.
				core.dialogManager.requestDialog {
					setOnSelection { item ->
						if (core.tiles.setTile(
								CellRef.create(item.index),
								request.dropTarget
							)
						) {
							Analytics.onWidgetCreated(prefs, context, request.providerInfo)
						} else {
							removeWidget(item as ResizableWidgetItem)
						}
					}
				}
			}

			else -> throw SwitchCaseException(request.requestCode)
		}
	}

	fun requestCreateWidget(
		provider: AppWidgetProviderInfo,
		dropTarget: DropTarget,
		allowConfigure: Boolean = true,
		allowBind: Boolean = true,
		holder: WidgetHolder? = null,
		options: Bundle? = null,
		activity: Activity? = null
	) {
		// A new request replaces any unfinished one and frees its id; a dialog request holds -1,
		// which deleteAppWidgetId ignores.
		pendingRequest?.let {
			Logger.log(RuntimeException("old pending request got thrown away"))
			deleteAppWidgetId(it.widgetId)
		}
		if (holder != null && !holder.isValid()) {
			return
		}
		val persistable = dropTarget.isPersistable()
		// Example: allowBind true with a persistable target takes the dialog branch; any other
		// combination allocates an id and tries binding directly.
		if (!allowBind || !persistable) {
			val component = provider.provider
			val appWidgetId = widgetHost.allocateAppWidgetId()
			val requestCode: Int
			// A silent bind adds the widget at once when configuration is off or the provider has
			// no configure activity; otherwise the request waits on configuration, or, when
			// binding is refused, on the user's permission.
			if (appWidgetManager.bindAppWidgetIdIfAllowed(
					appWidgetId,
					component,
					options
				)
			) {
				if (!allowConfigure || provider.configure == null) {
					addWidget(appWidgetId, provider, holder, dropTarget)
					return
				}
				requestCode = WIDGET_BIND_CONFIGURE_REQUEST_CODE
			} else {
				requestCode = WIDGET_BIND_SELF_BIND_REQUEST_CODE
			}
			pendingRequest = WidgetRequest(
				requestCode,
				appWidgetId,
				provider,
				holder,
				allowConfigure,
				dropTarget
			)
		} else {
			pendingRequest = WidgetRequest(
				WIDGET_BIND_SHOW_DIALOG_REQUEST_CODE,
				providerInfo = provider,
				holder = holder,
				isConfigAllowed = allowConfigure,
				dropTarget = dropTarget
			)
		}
		// Without an activity, the request runs when the lifecycle next supplies one.
		if (activity != null) {
			handlePendingRequest(activity)
		} else {
			observeCurrentActivity()
		}
	}

	private fun addWidget(
		appWidgetId: Int,
		widgetInfo: AppWidgetProviderInfo?,
		holder: WidgetHolder?,
		dropTarget: DropTarget
	) {
		// require throws IllegalArgumentException for the unset id -1.
		require(appWidgetId != -1) { "id invalid" }
		if (holder != null && !holder.isValid()) {
			return
		}
		// Runs in a coroutine; if the drop target refuses the widget, the id is freed instead of
		// left allocated.
		core.launch {
			if (dropTarget.addWidget(appWidgetId, widgetInfo)) {
				holder?.setWidgetId(appWidgetId)
			} else {
				deleteAppWidgetId(appWidgetId)
			}
		}
	}

	/**
	 * Memory and view are updated first, then the database on the IO dispatcher; a failed write is
	 * only logged, so the two can differ. Nothing happens unless the home item is a
	 * ResizableWidgetItem with a different alignment.
	 */
	fun updateHomeWidgetAlignment(alignment: Int) {
		val item = prefs.homeSettings.homeItem
		if (item is ResizableWidgetItem && item.alignment != alignment) {
			item.alignment = alignment
			core.ui.homeView.refresh()
			core.launch {
				withContext(Dispatchers.IO) {
					try {
						core.database.widgetDao.updateAlignment(item.launcher.id, alignment)
					} catch (e: Exception) {
						Logger.log(e)
					}
				}
			}
		}
	}

	private fun setHostListening(listening: Boolean) {
		widgetHost.setResumed(listening)
	}

	/**
	 * Reports an error and returns false instead of throwing when the host cannot start the
	 * configure activity.
	 */
	private fun startConfigureActivity(
		activity: Activity,
		appWidgetId: Int,
		requestCode: Int
	): Boolean {
		return try {
			widgetHost.startAppWidgetConfigureActivityForResult(
				activity,
				appWidgetId,
				0,
				requestCode,
				null
			)
			true
		} catch (e: Exception) {
			Logger.notifyError(context)
			false
		}
	}

	private fun observeCurrentActivity() {
		// If the reference yields null, the request stays pending.
		core.lifecycle.observe { activityRef ->
			val activity = activityRef.get()
			if (activity != null) {
				handlePendingRequest(activity)
			}
		}
	}

	/**
	 * Permission results are never consumed here.
	 */
	override fun onRequestResult(activity: Activity, requestCode: Int, permission: String, allowed: Boolean): Boolean {
		return false
	}

	/**
	 * Returns true for its own three codes and false for any other, leaving those to other
	 * listeners.
	 */
	override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
		when (requestCode) {
			WIDGET_BIND_CONFIGURE_REQUEST_CODE, WIDGET_BIND_SELF_BIND_REQUEST_CODE -> {
				val request = this.pendingRequest
				if (request != null) {
					pendingRequest = null
					// A missing intent or extra gives -1, which fails the match below.
					val appWidgetId =
						data?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
							?: -1
					// The widget id is kept only when the result is OK for the same id, and only then is the
					// widget added or configured
					if (appWidgetId != -1 && request.widgetId == appWidgetId && resultCode == Activity.RESULT_OK && (request.holder == null || request.holder.isValid())) {
						if (requestCode == WIDGET_BIND_CONFIGURE_REQUEST_CODE) {
							addWidget(request.widgetId, request.providerInfo, request.holder, request.dropTarget)
						} else if (requestCode == WIDGET_BIND_SELF_BIND_REQUEST_CODE) {
							val provider = request.providerInfo
							val needsConfig = provider.configure != null
							if (needsConfig && request.isConfigAllowed) {
								// A granted bind for a provider with a configure activity needs a
								// second round trip: the request is stored again under the
								// configure code and launched from the same activity.
								pendingRequest = WidgetRequest(
									WIDGET_BIND_CONFIGURE_REQUEST_CODE,
									request.widgetId,
									provider,
									request.holder,
									request.isConfigAllowed,
									request.dropTarget
								)
								handlePendingRequest(activity)
							} else {
								addWidget(request.widgetId, provider, request.holder, request.dropTarget)
							}
						}
						return true
					}
					// On a mismatch, cancel or invalid holder the requested id is freed, and so is
					// a different id the result reported unless it is -1.
					deleteAppWidgetId(request.widgetId)
					if (request.widgetId != appWidgetId) {
						deleteAppWidgetId(appWidgetId)
					}
				}
			}

			WIDGET_CONFIGURE_ONLY_REQUEST_CODE -> pendingRequest = null

			else -> return false
		}
		return true
	}

	fun addWidgetCallback(callback: LauncherAppWidgetHost.ProvidersListener) {
		widgetHost.addListener(callback)
	}

	fun removeWidgetCallback(callback: LauncherAppWidgetHost.ProvidersListener) {
		widgetHost.removeListener(callback)
	}

	/**
	 * Null user returns providers of every profile; otherwise only that profile's providers whose
	 * package matches, so providers from packages a and b filtered for a keep only a's.
	 */
	protected open fun getInstalledProviders(user: PackageUser?): List<AppWidgetProviderInfo> {
		if (user == null) {
			val providers = ArrayList<AppWidgetProviderInfo>()
			for (profile in core.userProfiles.users) {
				providers.addAll(appWidgetManager.getInstalledProvidersForProfile(profile))
			}
			return providers
		}
		val providers = ArrayList(appWidgetManager.getInstalledProvidersForProfile(user.user))
		val iterator = providers.iterator()
		while (iterator.hasNext()) {
			if (iterator.next().provider.packageName != user.packageName) {
				iterator.remove()
			}
		}
		return providers
	}

	fun startListening() {
		widgetHost.startListening()
	}

	/**
	 * Listening pauses when widgets change and resumes when a session starts.
	 */
	override fun onWidgetsChanged() {
		setHostListening(false)
	}

	override fun onSessionStarted(timestamp: Long) {
		setHostListening(true)
	}

	/**
	 * -1 marks no id and is ignored, so callers may pass unset ids.
	 */
	fun deleteAppWidgetId(appWidgetId: Int) {
		if (appWidgetId != -1) {
			widgetHost.deleteAppWidgetId(appWidgetId)
		}
	}

	fun bindProviderInfo(info: AppWidgetProviderInfo, baseItem: BaseWidgetItem) {
		core.launch {
			withContext(Dispatchers.IO) {
				core.database.widgetDao.updateProvider(baseItem, info)
			}
		}
	}

	/**
	 * The item leaves the change set and its rows are updated on IO with errors only logged; the
	 * change set is committed afterwards, and only then is the widget id released.
	 */
	fun removeWidget(item: ResizableWidgetItem) {
		core.launch {
			val changes = ItemChangeSet(core)
			withContext(Dispatchers.IO) {
				changes.remove(item.launcher)
				try {
					val database = core.database
					database.widgetDao.remove(item.launcher.id)
					database.itemDao.setState(item.launcher.id, 1)
				} catch (e: Exception) {
					Logger.log(e)
				}
			}
			changes.commit()
			deleteAppWidgetId(item.widgetId)
		}
	}

	/**
	 * Matches by component within the item's package and profile; null when none is installed.
	 */
	fun findProviderInfo(item: AppIdentity): AppWidgetProviderInfo? {
		return getInstalledProviders(item.packageUser).firstOrNull { provider ->
			item.provider == provider.provider
		}
	}

	/**
	 * Chooses one of two fixed resource ids by the home setting.
	 */
	fun widgetResId(): Int {
		return if (prefs.homeSettings.useAlternateWidgetRes) 2131820974 else 2131820972
	}

	/**
	 * Recomputed on each read; like getInstalledProviders(null), but an oversized binder reply
	 * gives an empty list instead of an exception.
	 */
	val installedProvidersAll: List<AppWidgetProviderInfo>
		get() {
			return try {
				val providers = ArrayList<AppWidgetProviderInfo>()
				for (profile in userProfiles.users) {
					providers.addAll(appWidgetManager.getInstalledProvidersForProfile(profile))
				}
				providers
			} catch (ignored: TransactionTooLargeException) {
				emptyList<AppWidgetProviderInfo>()
			}
		}

	/**
	 * Returns null in safe mode, when the provider cannot be resolved, or when the host builds no
	 * view; otherwise a live view or a placeholder, both tagged with the item.
	 */
	fun createWidgetView(item: ResizableWidgetItem, holder: SectionHostView): LauncherAppWidgetHostView? {
		var appWidget: LauncherAppWidgetHostView? = null
		if (core.context.packageManager.isSafeMode) {
			return null
		}
		// With bit 2 no provider is looked up; with bit 1 it is searched among the owner's
		// installed providers; otherwise the platform is asked for the bound id.
		val provider: AppWidgetProviderInfo?
		if (item.hasFlags(2)) {
			provider = null
		} else if (item.hasFlags(1)) {
			provider = findProviderInfo(item.owner)
		} else {
			provider = appWidgetManager.getAppWidgetInfo(item.widgetId)
		}
		// Example: bit 1 without bit 16 allocates a new id, ORs 16 into cellCount, and binds with
		// the owner's user and provider, passing the config intent's extras only under bit 32; bit
		// 32 and configIntent are cleared either way. A successful bind clears the size flags and,
		// when the provider has a configure activity and no extras were used, sets bit 4.
		if (!item.hasFlags(2) && !item.hasNoSizeFlags()) {
			if (provider == null) {
				val message = "Removing restored widget: id=${item.widgetId} belongs to component ${item.owner}, as the provider is null"
				Logger.log(RuntimeException(message))
				removeWidget(item)
				return null
			} else if (item.hasFlags(1)) {
					if (!item.hasFlags(16)) {
						item.widgetId = widgetHost.allocateAppWidgetId()
						item.cellCount = item.cellCount or 16
						val isConfig = item.hasFlags(32)
						val options = if (isConfig) item.configIntent?.extras else null
						val owner = item.owner
						val isBound = appWidgetManager.bindAppWidgetIdIfAllowed(
							item.widgetId, owner.user, owner.provider, options
						)
						item.configIntent = null
						item.setFlagBits(32, false)
						if (isBound) {
							item.clearSizeFlags()
							if (provider.configure != null && !isConfig) {
								item.setFlagBits(4, true)
							}
						}
					}
				} else if (item.hasFlags(4) && provider.configure == null) {
					item.clearSizeFlags()
				}
		}
		if (item.hasNoSizeFlags()) {
			if (provider == null) {
				// Removal is posted to the holder's handler rather than run inline.
				holder.handler.post(Runnable { removeWidget(item) })
				return null
			}
			item.readProviderInfo(provider)
			appWidget = this.widgetHost.createWidgetView(context, item.widgetId, provider)
			if (appWidget == null) {
				return null
			}
		} else {
			// Placeholder until the widget can be bound
			appWidget = PendingWidgetHostView(core)
		}
		// Both view kinds get the same setup and keep the item as their tag.
		appWidget.visibility = View.VISIBLE
		appWidget.isFocusable = true
		appWidget.tag = item
		appWidget.setWidgetViewHolder(holder)
		appWidget.setPadding(0, 0, 0, 0)
		return appWidget
	}

	/**
	 * Stops host updates and drops its views; startListening restarts only the updates.
	 */
	fun release() {
		widgetHost.stopListening()
		widgetHost.clearViews()
	}

	companion object {
		private const val WIDGET_CONFIGURE_ONLY_REQUEST_CODE = 5401
		private const val WIDGET_BIND_CONFIGURE_REQUEST_CODE = 5397
		private const val WIDGET_BIND_SELF_BIND_REQUEST_CODE = 5398
		private const val WIDGET_BIND_SHOW_DIALOG_REQUEST_CODE = 5399

		/**
		 * AppFlags.isSafe chooses the ScreenshotSaver subclass over the plain manager.
		 */
		fun create(core: LauncherCore): WidgetManager {
			return if (AppFlags.isSafe) ScreenshotSaver(core) else WidgetManager(core)
		}
	}
}
