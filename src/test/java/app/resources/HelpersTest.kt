/*
 * Robolectric unit tests that fix the behaviour of small helpers in this package: Json serializers
 * for chars and char arrays, hand-built serial descriptors, a concurrent state counter and the
 * buffer fusion on it, an empty coroutine context, a certificate chain cleaner, an OkHttp response
 * body, a growable byte buffer, a number parser, the range store, an app priority ranker and a
 * path icon drawable. Most tests build their subject directly. The range store test instead takes
 * the store from the running application's database, so it works on the application's own
 * instance.
 */
package app.resources

import android.content.ComponentName
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Process
import common.AppIdentity
import common.PackageUser
import dralalio.launcher.LauncherApplication
import dralalio.launcher.util.JsonMediaTypes
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.charset.StandardCharsets
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import kotlin.concurrent.thread
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun charsAndCharArraysGoThroughJsonBothWays() {
        // A char encodes as a one-character JSON string. A char array encodes as a JSON array of
        // such strings, one per char, so the twelve chars of "hello, world" give twelve elements,
        // with the comma and the space included. An empty JSON array decodes to a zero-length
        // array.
        assertEquals("\"x\"", Json.encodeToString(CharSerializer, 'x'))
        assertEquals('x', Json.decodeFromString(CharSerializer, "\"x\""))
        val encoded = Json.encodeToString(CharArraySerializer, "hello, world".toCharArray())
        assertEquals("[\"h\",\"e\",\"l\",\"l\",\"o\",\",\",\" \",\"w\",\"o\",\"r\",\"l\",\"d\"]", encoded)
        assertEquals("hello, world", String(Json.decodeFromString(CharArraySerializer, encoded)))
        assertEquals(0, Json.decodeFromString(CharArraySerializer, "[]").size)
        assertEquals("kotlin.CharArray", CharArraySerializer.descriptor.serialName)
    }

    @Test
    fun descriptorsNameArraysAndDescribeKeysAndValues() {
        val item = PrimitiveDescriptor("Item", PrimitiveKind.STRING)
        // The array descriptor takes its serial name from the item's name plus "Array" and reports
        // LIST. It returns the same item descriptor for any non-negative index, even 3 with no
        // element count given, and rejects a negative index with IllegalArgumentException.
        val array = ArrayDescriptor(item)
        assertEquals("ItemArray", array.serialName)
        assertEquals(StructureKind.LIST, array.kind)
        assertSame(item, array.getElementDescriptor(3))
        assertThrows(IllegalArgumentException::class.java) { array.getElementDescriptor(-1) }

        val value = PrimitiveDescriptor("Value", PrimitiveKind.INT)
        // The map descriptor alternates by index parity: 0 and 2 give the key descriptor and 1
        // gives the value. getElementIndex accepts numeric names only, so "1" maps to 1 and "key"
        // throws.
        val map = KeyValueDescriptor("Map", item, value)
        assertEquals(StructureKind.MAP, map.kind)
        assertEquals(listOf(item, value, item), (0..2).map { map.getElementDescriptor(it) })
        assertEquals(1, map.getElementIndex("1"))
        assertThrows(IllegalArgumentException::class.java) { map.getElementIndex("key") }
    }

    @Test
    fun stateCountersAndBuffers() = runBlocking {
        // stateOf accepts a null initial value and exposes it as is.
        assertNull(stateOf<String?>(null).value)
        val counter = stateOf(0)
        (1..4).map { thread { repeat(10_000) { addToCounter(counter, 1) } } }.forEach { it.join() }
        assertEquals(40_000, counter.value)

        // For capacities 0, 1 and BUFFERED with DROP_OLDEST, buffer returns the state flow itself
        // rather than wrapping it.
        for (capacity in intArrayOf(0, 1, Channel.BUFFERED)) {
            assertSame(counter, buffer(counter, EmptyCoroutineContext, capacity, BufferOverflow.DROP_OLDEST))
        }
        // Capacity 5 with SUSPEND, and capacity 1 with DROP_LATEST, each return a distinct flow.
        // Its first element is still the counter's current value of 40,000.
        val fused = buffer(counter, EmptyCoroutineContext, 5, BufferOverflow.SUSPEND)
        assertNotSame(counter, fused)
        assertEquals(40_000, fused.first())
        assertNotSame(counter, buffer(counter, EmptyCoroutineContext, 1, BufferOverflow.DROP_LATEST))
    }

    @Test
    fun emptyContextFoldsToTheInitialValueAndAddsToAnyContext() {
        // other delegates every operation to EmptyContext but is a separate object, so the
        // assertSame checks below test identity, not equality.
        val other = object : CoroutineContext by EmptyContext {}
        // fold never calls the operation and returns the initial value. Adding a context returns
        // that context unchanged, and minusKey with any key returns EmptyContext itself.
        assertEquals("start", EmptyContext.fold("start") { _, _ -> "changed" })
        assertSame(other, EmptyContext + other)
        assertSame(EmptyContext, EmptyContext + EmptyContext)
        assertSame(EmptyContext, EmptyContext.minusKey(object : CoroutineContext.Key<CoroutineContext.Element> {}))
    }

    /** A trust manager that the platform's extensions can wrap: it has the hostname-aware check. */
    class HostTrustManager(private val verified: List<X509Certificate>?) : X509TrustManager {
        /**
         * Records the hostname passed to the three-argument check, so the test can confirm that
         * the cleaner forwarded it.
         */
        var host: String? = null
        /**
         * This hostname-aware overload returns the preset verified chain. When none was given it
         * throws CertificateException, which is how the test makes the platform refuse the peer.
         */
        fun checkServerTrusted(chain: Array<X509Certificate>, authType: String, host: String): List<X509Certificate> {
            this.host = host
            return verified ?: throw CertificateException("untrusted")
        }
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = Unit
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }

    @Test
    fun chainCleanerReturnsThePlatformVerifiedChainOrRefusesThePeer() {
        val plain = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = Unit
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
        // A trust manager with only the standard two-argument methods gets no cleaner:
        // buildIfSupported returns null.
        assertNull(CertificateChainCleaner.buildIfSupported(plain))

        val verified = emptyList<X509Certificate>()
        val trusting = HostTrustManager(verified)
        // With the hostname-aware check present, a cleaner is built. clean returns the exact list
        // the trust manager verified and passes the hostname through.
        val cleaner = CertificateChainCleaner.buildIfSupported(trusting)!!
        assertSame(verified, cleaner.clean(emptyList(), "example.test"))
        assertEquals("example.test", trusting.host)

        val refusing = CertificateChainCleaner.buildIfSupported(HostTrustManager(null))!!
        // When the check throws, clean raises SSLPeerUnverifiedException. The CertificateException
        // is kept as its cause, with the message "untrusted".
        val error = assertThrows(SSLPeerUnverifiedException::class.java) { refusing.clean(emptyList(), "example.test") }
        assertEquals("untrusted", error.cause!!.message)
    }

    @Test
    fun mediaBodyReportsItsTypeSizeAndSource() {
        val source = Buffer().writeUtf8("abc")
        // A valid type string parses to the matching MediaType, the length is reported as a Long,
        // and the source is returned by identity.
        val body = MediaBody("text/plain", 3, source)
        assertEquals(MediaType.get("text/plain"), body.contentType())
        assertEquals(3L, body.contentLength())
        assertSame(source, body.source())
        // A null or unparsable type string gives a null content type instead of an exception.
        assertNull(MediaBody(null, 0, source).contentType())
        assertNull(MediaBody("not a type", 0, source).contentType())
        // JSON_MEDIA_TYPE is application/json with a UTF-8 charset parameter.
        assertEquals("application/json", JsonMediaTypes.JSON_MEDIA_TYPE.type() + "/" + JsonMediaTypes.JSON_MEDIA_TYPE.subtype())
        assertEquals(StandardCharsets.UTF_8, JsonMediaTypes.JSON_MEDIA_TYPE.charset())
    }

    @Test
    fun growableBufferAppendsAfterItsInitialBytesAndGrows() {
        // The buffer starts with bytes 1 and 2, and 23 further puts (3 to 25) take it past that
        // size. A size of 25 with contents 1 to 25 in order shows that growth keeps the initial
        // bytes and appends after them.
        val buffer = GrowableByteBuffer(byteArrayOf(1, 2))
        for (b in 3..25) buffer.put(b.toByte())
        assertEquals(25, buffer.size)
        assertArrayEquals(ByteArray(25) { (it + 1).toByte() }, buffer.toByteArray())
    }

    @Test
    fun numberParserReturnsTheDoubleOrNull() {
        // Plain decimals parse, including a leading minus sign and a missing integer part.
        assertEquals(-1.5, NumberParser.parseDoubleOrNull("-1.5")!!, 0.0)
        assertEquals(0.5, NumberParser.parseDoubleOrNull(".5")!!, 0.0)
        // Each of these inputs gives null: empty text, letters, a second dot, NaN, exponent
        // notation, a type suffix and leading whitespace. The text is passed as the assertion
        // message, so a failure names the input.
        for (text in listOf("", "abc", "1.2.3", "NaN", "1e5", "12f", " 1")) {
            assertNull(text, NumberParser.parseDoubleOrNull(text))
        }
    }

    @Test
    fun rangeUpdaterAppliesEachSpecToTheProgramsStoreInOrder() {
        val store = (RuntimeEnvironment.getApplication() as LauncherApplication).core.database.rangeStore
        // Specs apply in order. The third spec, start 0 with length 7, replaces the first spec at
        // the same start. That leaves spans 0+7 and 10+2, and a length of 12, which is where the
        // last span ends.
        RangeStore.RangeUpdater.applyRanges(store, listOf(SpanSpec(0, 5), SpanSpec(10, 2), SpanSpec(0, 7)))
        assertEquals(12L, store.getLength())
        assertEquals(listOf(0L to 7L, 10L to 2L), store.getItemsInRange(0, 100).map { it.start to it.length })
        // Only one of the two spans counts for the range 6 to 10. getItemAfter finds the span at
        // 10 when given 11, but returns null when given 10.
        assertEquals(1, store.countItemsInRange(6, 10))
        assertEquals(10L, store.getItemAfter(0, 11)!!.start)
        assertNull(store.getItemAfter(0, 10))
        // Removing the span at 10 leaves only the span starting at 0. replaceItems then swaps in
        // the whole list, giving a length of 3 + 1 = 4, and clear brings the length back to 0.
        store.removeItem(store.getItemAt(10, 12)!!)
        assertEquals(listOf(0L), store.getRecordsInRange(0, 100).map { it.start })
        store.replaceItems(listOf(SpanSpec(3, 1)))
        assertEquals(4L, store.getLength())
        store.clear()
        assertEquals(0L, store.getLength())
    }

    /**
     * Builds a widget frame for package pkg in the current user, with a component named after that
     * package. Only the package differs between frames.
     */
    private fun frame(pkg: String) = Process.myUserHandle().let {
        WidgetFrame(null, AppIdentity(PackageUser(pkg, it), ComponentName(pkg, "$pkg.Widget"), it))
    }

    @Test
    fun rankerOrdersListedFramesThenPreferredPackagesAndBitPatternsThenUpdated() {
        val listed = listOf(frame("a"), frame("b"))
        // The expected scores are: listed frame a gives 3, and listed frame b with the third
        // argument true gives 4. The preferred package gives 2, as do the first two bit patterns.
        // The third pattern with true gives 1, and a plain unlisted frame gives 0.
        val ranker = AppPriorityRanker(listed)
        assertEquals(3, ranker.rankFor(frame("a"), 0, false))
        assertEquals(4, ranker.rankFor(frame("b"), 0, true))
        assertEquals(2, ranker.rankFor(frame("com.whatsapp"), 0, false))
        assertEquals(2, ranker.rankFor(frame("x"), 0x601f40L or 0x1L, false))
        assertEquals(2, ranker.rankFor(frame("x"), 0x70000L, false))
        assertEquals(1, ranker.rankFor(frame("x"), 0x60000L, true))
        assertEquals(0, ranker.rankFor(frame("x"), 0, false))
        // A package name that only begins with the preferred one scores 0, so the match is not by
        // prefix.
        assertEquals(0, AppPriorityRanker(emptyList()).rankFor(frame("com.whatsapp.w4b"), 0, false))
    }

    @Test
    fun pathIconIsDrawnScaledIntoItsBounds() {
        val drawn = mutableListOf<Path>()
        // The canvas copies each path it is asked to draw and checks that the paint carries the
        // colour given to the drawable.
        val canvas = object : Canvas() {
            override fun drawPath(path: Path, paint: Paint) {
                assertEquals(Color.RED, paint.color)
                drawn += Path(path)
            }
        }
        val drawable = PathIconDrawable(RuntimeEnvironment.getApplication(), Color.RED)
        // Bounds are set twice. The single drawn path fills exactly 8 to 56, which shows the icon
        // is scaled into the latest bounds and not the first.
        drawable.setBounds(0, 0, 10, 10)
        drawable.setBounds(8, 8, 56, 56)
        drawable.draw(canvas)
        val bounds = RectF()
        drawn.single().computeBounds(bounds, true)
        assertEquals(RectF(8f, 8f, 56f, 56f), bounds)
    }
}
