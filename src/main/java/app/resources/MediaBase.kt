package app.resources

import okhttp3.MediaType

/** A media payload: its type, its size in bytes and where its bytes are read from. */
abstract class MediaBase {
    abstract fun getType(): MediaType?

    abstract fun getSizeBytes(): Long

    abstract fun getSource(): MediaSource
}
