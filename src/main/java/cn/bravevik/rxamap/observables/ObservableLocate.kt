/*
 * Gets the device location once through AMapLocationClient and emits it. Subscribing configures a
 * single latest-fix request in battery-saving mode with a 10 second network timeout and address
 * lookup, attaches the listener and starts the client. The listener emits the location and
 * completes when errorCode is 0, and an error otherwise; either way it then disposes itself, which
 * destroys the client.
 */
package cn.bravevik.rxamap.observables

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import io.reactivex.Observable
import io.reactivex.android.MainThreadDisposable

class ObservableLocate(val context: Context) : Observable<AMapLocation>(){

    override fun subscribeActual(observer: io.reactivex.Observer<in AMapLocation>?) {
        val client = AMapLocationClient(context)
        val option = AMapLocationClientOption()
        option.setOnceLocationLatest(true)//once-locator.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving)
        option.setHttpTimeOut(10000)//timeout:10s
        option.setNeedAddress(true)
        client.setLocationOption(option)
        // The observer is asserted non-null here, so the Listener can hold it as a non-null
        // reference.
        client.setLocationListener(Listener(observer!!, client))
        client.startLocation()
    }
    inner class Listener(val observer:io.reactivex.Observer<in AMapLocation>, val client: AMapLocationClient):MainThreadDisposable(),AMapLocationListener{
        init { observer.onSubscribe(this) }

        override fun onLocationChanged(location: AMapLocation) {
            if (isDisposed) return
            if(location.errorCode==AMapLocation.LOCATION_SUCCESS){
                observer.onNext(location)
                observer.onComplete()
            }else{
                observer.onError(Throwable("定位失败"))
            }
            dispose()
        }

        override fun onDispose() { client.onDestroy() }

    }
}
