/*
 * Wraps one asynchronous reverse-geocoding request of the AMap search SDK as an RxJava Observable
 * emitting at most one RegeocodeResult. Each subscription creates a Listener, which passes itself
 * to the observer as its Disposable, registers it on a new GeocodeSearch and then starts the
 * request; the Listener maps the single callback to onNext and onComplete or to onError.
 */
package cn.bravevik.rxamap.observables

import android.content.Context

import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

class ObservableRegeoSearch(val context: Context,
                            val lat: Double,
                            val lon: Double,
                            val radius: Float,
                            val city: String? = null) : Observable<RegeocodeResult>() {
    override fun subscribeActual(observer: Observer<in RegeocodeResult>?) {
        val query = RegeocodeQuery(LatLonPoint(lat, lon), radius, city)
        GeocodeSearch(context).let {
            // Creating the Listener calls onSubscribe, so the observer holds its Disposable before
            // the search is started.
            it.setOnGeocodeSearchListener(Listener(observer))
            it.getFromLocationAsyn(query)
        }
    }

    inner class Listener(val observer: Observer<in RegeocodeResult>?)
        : MainThreadDisposable(), GeocodeSearch.OnGeocodeSearchListener {
        init { observer?.onSubscribe(this) }

        override fun onDispose() {
        }

        override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
            // A result that arrives after the subscriber has disposed is dropped, and no terminal
            // event is sent.
            if (isDisposed) return
            // Only code 1000 counts as success and completes the stream, after the result if it is
            // not null; any other code ends the stream with an error.
            if (code == AMapException.CODE_AMAP_SUCCESS) { result?.let { observer!!.onNext(it) }; observer!!.onComplete() }
            else observer!!.onError(Throwable("逆地理解析失败"))
        }

        override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {}
    }
}
