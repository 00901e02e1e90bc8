package app.resources

import okhttp3.MediaType

class MediaBody(
        private val mimeType: String?, private val sizeBytes: Long,
        private val source: MediaSource
) : MediaBase() {
    /**
     * A null MIME type gives a null type without calling parse.
     */
    override fun getType() = if (mimeType != null) MediaType.parse(mimeType) else null

    override fun getSizeBytes() = sizeBytes

    override fun getSource() = source
}
