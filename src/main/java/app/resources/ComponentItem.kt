package app.resources

import android.content.pm.LauncherActivityInfo
import dralalio.launcher.core.LauncherCore

/** An app's launchable activity, as the launcher lists it. */
class ComponentItem(scope: LauncherCore, val componentInfo: LauncherActivityInfo) :
    BaseWidgetItem(scope, NotificationKey(componentInfo.componentName.packageName, componentInfo.user), SpanSpec(1, 1))
