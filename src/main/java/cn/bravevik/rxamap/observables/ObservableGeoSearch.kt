/*
 * Forward geocoding as an Observable: each subscription creates a GeocodeSearch, asks it to
 * resolve the location text within the city, and the listener reports the outcome to the observer.
 * The GeocodeSearch listener interface also has a reverse-geocode callback, which is left empty
 * because only forward lookups are started here. Status 1000 with a result gives onNext, then
 * onComplete; any other status gives onError.
 */
package cn.bravevik.rxamap.observables

import android.content.Context
import com.amap.api.services.core.AMapException
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import io.reactivex.Observable
import io.reactivex.android.MainThreadDisposable

/**
 * @description a RxJava2 Extension of Amap,geographic information -> longitude and latitude
 * @param context :The Context of the application when executing this method.
 * @param city :The city to query the geocoding. The value can be a city name (“Beijing”), a city code (“010”) or a Citycode (“110000”). The query city must be the same as the current city, otherwise, the query data cannot be found.
 * @param location :The location name, If the length exceeds the limit, the length will intercept the first 30 characters.
 */
class ObservableGeoSearch(val context: Context, val city: String, val location: String):Observable<GeocodeResult>(){
    override fun subscribeActual(observer: io.reactivex.Observer<in GeocodeResult>?) {
        val geoSearch = GeocodeSearch(context)
        val query = GeocodeQuery(location,city)
        geoSearch.setOnGeocodeSearchListener(Listener(observer))
        geoSearch.getFromLocationNameAsyn(query)
    }
    /**
     * Unlike the other wrappers, this Listener is a nested rather than inner class, since it uses
     * nothing from the outer instance.
     */
    class Listener(val observer: io.reactivex.Observer<in GeocodeResult>?) :MainThreadDisposable(),GeocodeSearch.OnGeocodeSearchListener{
        init { observer?.onSubscribe(this) }

        override fun onDispose() {
        }

        override fun onRegeocodeSearched(p0: RegeocodeResult?, p1: Int) {
            //nothing
        }

        override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {
            if (isDisposed) return
            if(code == AMapException.CODE_AMAP_SUCCESS) {
                // A null result with status 1000 emits nothing and just completes.
                result?.let {
                    observer!!.onNext(it)
                }
                observer!!.onComplete()
            }else{
                observer!!.onError(Throwable("地理解析失败！"))
            }
        }



    }
}
