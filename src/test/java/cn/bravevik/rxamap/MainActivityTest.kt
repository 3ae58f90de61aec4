/*
 * Robolectric tests that start MainActivity and check the toast it shows. The first test reads the
 * coordinates in the toast and in the activity's secondPoint field. The second blocks the network
 * to get the search-failure toast. Both wait for the toast with idleUntil, because it appears only
 * after an SDK callback reaches the main looper.
 */
package cn.bravevik.rxamap

import com.amap.api.services.core.LatLonPoint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Also the app's start: runs MainActivity and prints the toast it shows. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun showsAndKeepsTheStationsPoint() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // setup() returns before the search answers, so the main looper is pumped until a toast
        // exists.
        idleUntil { ShadowToast.getLatestToast() != null }
        println("MainActivity toast: ${ShadowToast.getTextOfLatestToast()}")
        assertEquals("22.938491,113.384129", ShadowToast.getTextOfLatestToast())
        // The field is read by reflection, and isAccessible lets that work even when the field is
        // not public.
        val secondPoint = MainActivity::class.java.getDeclaredField("secondPoint").apply { isAccessible = true }
        assertEquals(LatLonPoint(22.938491, 113.384129), secondPoint.get(activity))
    }

    @Test
    fun toastsTheSearchsErrorWhenTheServiceIsUnreachable() {
        // Points the JVM's HTTP proxy at port 1 so the search cannot connect. setProperty returns
        // the old value, which is kept for the restore below.
        val port = System.setProperty("http.proxyPort", "1")
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            idleUntil { ShadowToast.getLatestToast() != null }
            assertEquals("公交站点查询失败", ShadowToast.getTextOfLatestToast())
        } finally {
            // Restores the port even when an assertion fails, so later tests can reach the service
            // again.
            System.setProperty("http.proxyPort", port)
        }
    }
}
