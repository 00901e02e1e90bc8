package app.resources

typealias Launcher = dralalio.launcher.core.LauncherCore
