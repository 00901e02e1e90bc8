/*
 * Wraps an already open BufferedSource as an OkHttp ResponseBody that reports the given MIME type
 * and byte length.
 */
package app.resources

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource

class MediaBody(
        private val mimeType: String?, private val sizeBytes: Long,
        private val source: BufferedSource
) : ResponseBody() {
    /**
     * A null or unparseable MIME type yields no content type.
     */
    override fun contentType() = if (mimeType != null) MediaType.parse(mimeType) else null

    override fun contentLength() = sizeBytes

    override fun source() = source
}
