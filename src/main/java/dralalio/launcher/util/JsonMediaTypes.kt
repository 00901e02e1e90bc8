/*
 * Holds one shared OkHttp media type value for UTF-8 JSON.
 */
package dralalio.launcher.util

import okhttp3.MediaType

object JsonMediaTypes {
    val JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8")
}
