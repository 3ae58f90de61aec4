/*
 * Turns AMap's bus station search into an Observable. Subscribing builds a station-name query for
 * the city, registers the listener and starts the asynchronous search. The listener emits the
 * BusStationResult and completes on status code 1000, and gives an error otherwise.
 */
package cn.bravevik.rxamap.observables

import android.content.Context
import com.amap.api.services.busline.BusStationQuery
import com.amap.api.services.busline.BusStationResult
import com.amap.api.services.busline.BusStationSearch
import com.amap.api.services.core.AMapException
import io.reactivex.Observable
import io.reactivex.android.MainThreadDisposable

/**
 * @description a RxJava2 Extension of Amap,Search bus stations information.
 * @param context :the Context of the application when executing this method.
 * @param stationName :the bus station name to search.
 * @param city :The city of the bus station.
 */
class ObservableBusStationSearch(private val context: Context,private val stationName: String, private val city: String): Observable<BusStationResult>(){
    override fun subscribeActual(observer: io.reactivex.Observer<in BusStationResult>?) {
        // A new query and search object are created per subscription, so subscribing twice sends
        // two separate requests.
        val query = BusStationQuery(stationName, city)
        val search = BusStationSearch(context, query)
        search.setOnBusStationSearchListener(Listener(observer))
        search.searchBusStationAsyn()
    }

    inner class Listener(val observer: io.reactivex.Observer<in BusStationResult>?):MainThreadDisposable(),BusStationSearch.OnBusStationSearchListener{
        init { observer?.onSubscribe(this) }

        override fun onDispose() {}
        override fun onBusStationSearched(result: BusStationResult?, code: Int) {
            if (isDisposed) return
            // If code is 1000 but result is null, the stream completes without an item.
            if(code==AMapException.CODE_AMAP_SUCCESS) {
                result?.let { observer!!.onNext(it) }
                observer!!.onComplete()
            }else{
                observer!!.onError(Throwable("公交站点查询失败"))
            }
        }


    }
}
