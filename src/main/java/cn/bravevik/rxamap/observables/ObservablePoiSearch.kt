/*
 * Nearby POI search as an Observable. Each subscription builds a query with an empty keyword, the
 * given type string and city, limits it to a circle of radius around point, and starts the
 * asynchronous search. The listener turns the search callback into onNext for status 1000 with a
 * result, then onComplete, and onError for any other status.
 */
package cn.bravevik.rxamap.observables

import android.content.Context
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import io.reactivex.Observable
import io.reactivex.android.MainThreadDisposable

/**
 * @description a RxJava2 Extension of Amap,Search POI.
 * @param point :specified center point.
 * @param radius :search radius.
 * @param context :the context of the application when executing this method.
 * @param type :the type of POI. can have multiple POI types, separated by "|".Please refer to the Amap POI classification code.
 * @param city :the city to query the bus line. The value can be a city name (“Beijing”), a city code (“010”) or a Citycode (“110000”). The query city must be the same as the current city, otherwise, the query data cannot be found.
 */
class ObservablePoiSearch(val context: Context,val point: LatLonPoint,val radius: Int,val type: String,val city: String): Observable<PoiResult>(){
    override fun subscribeActual(observer: io.reactivex.Observer<in PoiResult>?) {
        // The keyword is empty, so matches are chosen by type within the bound rather than by
        // name, and type may join several types with "|".
        val query = PoiSearch.Query("",type,city)
        val bound = PoiSearch.SearchBound(point, radius)
        val poiSearch = PoiSearch(context,query)
        // The bound is set before the asynchronous search starts, so the request uses it.
        poiSearch.setBound(bound)
        poiSearch.setOnPoiSearchListener(Listener(observer))
        poiSearch.searchPOIAsyn()
    }
    inner class Listener(val observer: io.reactivex.Observer<in PoiResult>?):MainThreadDisposable(),PoiSearch.OnPoiSearchListener{
        init { observer?.onSubscribe(this) }

        override fun onDispose() {}

        override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
            TODO("not implemented")
        }

        override fun onPoiSearched(result: PoiResult?, code: Int) {
            if (isDisposed) return
            if(code == AMapException.CODE_AMAP_SUCCESS) {
                result?.let { observer!!.onNext(it) }
                observer!!.onComplete()
            }else{
                observer!!.onError(Throwable("周边搜索失败"))
            }
        }

    }
}
