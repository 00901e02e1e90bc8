/*
 * Checks the order and placement of what BlurShadowRenderer draws. It uses a Canvas subclass that
 * records each drawBitmap call's bitmap, left edge, paint alpha and top edge instead of drawing.
 */
package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlurShadowRendererTest {

    private class Recording : Canvas() {
        val draws = mutableListOf<Triple<Bitmap, Float, Int>>()
        val tops = mutableListOf<Float>()
        override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
            // Every recorded draw needs a paint, whose alpha is what the test compares.
            draws += Triple(bitmap, left, paint!!.alpha)
            tops += top
        }
    }

    @Test
    fun drawsNearAndAreaShadowsThenTheBitmapOnTop() {
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        val canvas = Recording()
        BlurShadowRenderer(96).drawShadow(bitmap, canvas)

        // Two shadow passes, at alpha 30 and then 61, share one shadow bitmap and one left edge;
        // the source bitmap comes last at full alpha, 255.
        assertEquals(listOf(30, 61, 255), canvas.draws.map { it.third })
        assertSame(bitmap, canvas.draws[2].first)
        assertEquals(canvas.draws[0].first, canvas.draws[1].first)
        assertEquals(canvas.draws[0].second, canvas.draws[1].second, 0f)
        // radius 96 shifts the area shadow 2px below the near one
        assertEquals(2f, canvas.tops[1] - canvas.tops[0], 0.001f)
        // The source bitmap itself is drawn at the top edge, 0.
        assertEquals(0f, canvas.tops[2], 0f)
    }
}
