/*
 * Checks the accessibility service's lifecycle under Robolectric: once connected it publishes
 * itself as the shared instance, a lock request becomes the global lock-screen action, and
 * unbinding clears the shared instance again.
 */
package dralalio.launcher.lock_screen

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockScreenServiceTest {

    @Test
    fun connectedServiceLocksTheScreenUntilUnbound() {
        val controller = Robolectric.buildService(LockScreenService::class.java, Intent()).create().bind()
        // onServiceConnected is protected in AccessibilityService, so the test reaches it below by
        // reflection with isAccessible set to true.
        val service = controller.get()
        // The host calls onServiceConnected once the accessibility connection is up.
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }
            .invoke(service)
        assertSame(service, LockScreenService.instance)

        service.lockScreen()
        // The shadow records every global action performed, so an exact one-element list shows
        // lockScreen issued a single action and nothing else.
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).globalActionsPerformed)

        controller.unbind()
        assertNull(LockScreenService.instance)
    }
}
