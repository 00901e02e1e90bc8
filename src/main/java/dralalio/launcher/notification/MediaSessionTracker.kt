package dralalio.launcher.notification

import android.media.session.MediaController

/** The media sessions that post notifications. */
class MediaSessionTracker {
    /** The session the launcher shows, if any. */
    class SelectedSession(val controller: MediaController?)
}
