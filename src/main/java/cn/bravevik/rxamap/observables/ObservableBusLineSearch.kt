/*
 * Wraps AMap's bus line search as an Observable. Each subscription builds a by-line-name query for
 * the city, registers the listener and starts the asynchronous search, and the listener forwards
 * the callback to the observer. Status code 1000 produces onNext for a non-null result and then
 * onComplete, and any other code produces onError.
 */
package cn.bravevik.rxamap.observables

import android.content.Context
import com.amap.api.services.busline.BusLineQuery
import com.amap.api.services.busline.BusLineResult
import com.amap.api.services.busline.BusLineSearch
import com.amap.api.services.core.AMapException
import io.reactivex.Observable
import io.reactivex.android.MainThreadDisposable

/**
 * @description a RxJava2 Extension of Amap,Search bus line information.
 * @param context :The Context of the application when executing this method.
 * @param lineName :查询的公交线路的名称,如果为空则查询结果为开放的公交线路.(如lineName为11路(上行)时，需要跟上行三个字。)
 * @param city :The city to query the bus line. The value can be a city name (“Beijing”), a city code (“010”) or a Citycode (“110000”). The query city must be the same as the current city, otherwise, the query data cannot be found.
 */
class ObservableBusLineSearch(val context: Context, val lineName: String? = null, val city:String):Observable<BusLineResult>(){
    override fun subscribeActual(observer: io.reactivex.Observer<in BusLineResult>?) {
        // Stays null when lineName is null, and BusLineSearch is then created without a query.
        var query:BusLineQuery? = null
        lineName?.let {
            query = BusLineQuery(it, BusLineQuery.SearchType.BY_LINE_NAME, city)
        }
        val search = BusLineSearch(context, query)
        search.setOnBusLineSearchListener(Listener(observer))
        search.searchBusLineAsyn()
    }

    inner class Listener(val observer: io.reactivex.Observer<in BusLineResult>?):MainThreadDisposable(),BusLineSearch.OnBusLineSearchListener{
        init { observer?.onSubscribe(this) }

        override fun onDispose() {

        }

        override fun onBusLineSearched(result: BusLineResult?, code: Int) {
            if (isDisposed) return
            // With code 1000 but a null result, the stream completes without an item.
            if(code==AMapException.CODE_AMAP_SUCCESS) {
                result?.let { observer!!.onNext(it) }
                observer!!.onComplete()
            }else{
                observer!!.onError(Throwable("公交线路查询失败"))
            }
        }

    }
}
