/*
 * Stand-in for the device's location fix: the real AMapLocationClient locates through the
 * device's radios and AMap's location server, neither of which exists here. This Robolectric
 * shadow, registered in robolectric.properties, hands the listener the last known fix that
 * Android's LocationManager holds in the host, or a failed AMapLocation when it holds none.
 */
import android.content.Context
import android.location.LocationManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(AMapLocationClient::class)
class ShadowAMapLocationClient {
    private lateinit var context: Context
    private lateinit var listener: AMapLocationListener

    @Implementation
    protected fun __constructor__(context: Context) {
        this.context = context
    }

    @Implementation
    protected fun setLocationOption(option: AMapLocationClientOption) {
    }

    @Implementation
    protected fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    @Implementation
    protected fun startLocation() {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        listener.onLocationChanged(fix?.let { AMapLocation(it) }
                ?: AMapLocation(LocationManager.NETWORK_PROVIDER).apply { errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION })
    }
}
