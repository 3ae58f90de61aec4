/*
 * Robolectric tests for the Observable wrappers in RxAMap: locating, geocoding, bus, POI and route
 * searches. Most checks go through result(). It first subscribes and disposes at once, then awaits
 * a second subscription. await pumps the main looper with idleUntil until a value or an error
 * arrives. Each test compares exact names, coordinates, distances or error messages.
 */
package cn.bravevik.rxamap

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.amap.api.services.core.LatLonPoint
import io.reactivex.Observable
import io.reactivex.observers.TestObserver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Idles the main looper, where the SDKs' callbacks arrive, until done or about ten seconds pass. */
fun idleUntil(done: () -> Boolean) {
    // 200 rounds of 50 ms gives about ten seconds. If done() never holds, the function simply
    // returns and the caller's assertions report the failure.
    repeat(200) {
        // The check comes before sleeping, so a condition that already holds costs no wait.
        if (done()) return
        Thread.sleep(50)
        // idle() runs every task queued on the main looper, which delivers callbacks posted there.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class RxAMapTest {
    private val context = RuntimeEnvironment.getApplication()
    // 0.01 degree of latitude apart: 1112 m.
    private val points = LatLonPoint(23.10, 113.30) to LatLonPoint(23.11, 113.30)

    /**
     * This waits only for the first value or error. It does not wait for completion.
     */
    private fun <T : Any> await(observable: Observable<T>): TestObserver<T> =
            observable.test().also { observer -> idleUntil { observer.valueCount() + observer.errorCount() > 0 } }

    /** Also subscribes once and disposes at once: that subscriber must get nothing. */
    private fun <T : Any> result(observable: Observable<T>): T {
        // test(true) subscribes and disposes at once, before any idling. Any event it wrongly
        // receives would therefore arrive during await's idling, and assertEmpty checks for that
        // afterwards.
        val disposed = observable.test(true)
        // single() fails unless exactly one value was emitted.
        return await(observable).assertNoErrors().assertComplete().values().single().also { disposed.assertEmpty() }
    }

    @Test
    fun locateGivesTheDevicesFixOrFails() {
        // Before a location is simulated, the LocationManager has no fix, so locate must fail with
        // this message.
        await(RxAMap.locate(context)).assertErrorMessage("定位失败")
        // Gives the network provider a last known location, which the next locate call reports.
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(
                Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 31.2304; longitude = 121.4737 })
        val location = result(RxAMap.locate(context))
        assertEquals(listOf(31.2304, 121.4737), listOf(location.latitude, location.longitude))
    }

    @Test
    fun geoSearchFindsTheAddressInTheCity() {
        val address = result(RxAMap.geoSearch(context, "广州市番禺区番禺广场", "广州")).geocodeAddressList.single()
        // LatLonPoint.toString prints "lat,lon".
        assertEquals("22.938491,113.384129", address.latLonPoint.toString())
    }

    @Test
    fun regeoSearchNamesThePlaceWithinTheRadius() {
        assertEquals("广州天河体育中心",
                result(RxAMap.regeoSearch(context, 23.1372, 113.3251, 200f, "广州")).regeocodeAddress.formatAddress)
    }

    @Test
    fun busstationSearchFindsTheStation() {
        val station = result(RxAMap.busstationSearch(context, "市桥", "广州")).busStations.single()
        assertEquals("市桥 22.943907,113.372318", "${station.busStationName} ${station.latLonPoint}")
    }

    @Test
    fun buslineSearchFindsBothDirections() {
        // The line name matches both directions, listed outbound first.
        assertEquals(listOf("番184路(番禺广场--大学城北)", "番184路(大学城北--番禺广场)"),
                result(RxAMap.buslineSearch(context, "番184路", "广州")).busLines.map { it.busLineName })
    }

    @Test
    fun busRouteSeachPlansTheRoute() {
        val path = result(RxAMap.busRouteSeach(context, points, "广州")).paths.single()
        // 222 s is 1112 m at 5 m/s (222.4, rounded).
        assertEquals(listOf(1112f, 222L), listOf(path.distance, path.duration))
    }

    @Test
    fun poiSearchesFindTheirTypesAroundThePoint() {
        val tianhe = LatLonPoint(23.1371, 113.3250)
        assertEquals(listOf("天河体育中心"),
                result(RxAMap.poiSearch(context, tianhe, 500, "体育场馆", "广州")).pois.map { it.title })
        // Results come nearest first, so the square precedes its metro station.
        assertEquals(listOf("番禺广场", "番禺广场(地铁站)"),
                result(RxAMap.poiStationSearch(context, LatLonPoint(22.9385, 113.3841), 1000, "广州")).pois.map { it.title })
        assertEquals(listOf("广州大学城学生公寓"),
                result(RxAMap.poiCampusSearch(context, LatLonPoint(23.06, 113.39), 1000, "广州")).pois.map { it.title })
    }

    @Test
    fun walkRouteSeachPlansTheRoute() {
        val path = result(RxAMap.walkRouteSeach(context, points, "广州")).paths.single()
        // 927 s is 1112 m at 1.2 m/s (926.7, rounded).
        assertEquals(listOf(1112f, 927L), listOf(path.distance, path.duration))
    }

    @Test
    fun queriesTheSdkRefusesEndInTheWrappersError() {
        // An empty station name and a line search with no name both end in the wrapper's own error
        // messages rather than a result.
        await(RxAMap.busstationSearch(context, "", "广州")).assertErrorMessage("公交站点查询失败")
        await(RxAMap.buslineSearch(context, city = "广州")).assertErrorMessage("公交线路查询失败")
    }
}
