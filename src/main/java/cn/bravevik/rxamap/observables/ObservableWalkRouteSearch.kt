/*
 * Wraps one asynchronous walking-route search of the AMap search SDK between two points as an
 * RxJava Observable emitting at most one WalkRouteResult. Every subscription builds its query and
 * a new RouteSearch, registers a fresh Listener, which first passes itself to the observer as its
 * Disposable, and then starts the calculation; the Listener turns the walk callback into onNext
 * and onComplete or into onError.
 */
package cn.bravevik.rxamap.observables

import android.content.Context

import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

import kotlin.Pair

class ObservableWalkRouteSearch(private val context: Context,
                                private val points: Pair<LatLonPoint, LatLonPoint>,
                                private val city: String)
    : Observable<WalkRouteResult>() {
    override fun subscribeActual(observer: Observer<in WalkRouteResult>?) {
        // The start and end come from the pair's first and second points, and WALK_MULTI_PATH is
        // passed as the route mode.
        val query = RouteSearch.WalkRouteQuery(
                RouteSearch.FromAndTo(points.first, points.second),
                RouteSearch.WALK_MULTI_PATH
        )
        RouteSearch(context).let {
            // Registering the Listener first means it, and the observer's Disposable, are in place
            // before the calculation starts.
            it.setRouteSearchListener(Listener(observer))
            it.calculateWalkRouteAsyn(query)
        }
    }

    inner class Listener(val observer: Observer<in WalkRouteResult>?)
        : MainThreadDisposable(), RouteSearch.OnRouteSearchListener {
        init { observer?.onSubscribe(this) }

        override fun onDispose() {
        }

        override fun onWalkRouteSearched(result: WalkRouteResult?, code: Int) {
            // After disposal the callback is ignored, so no event follows.
            if (isDisposed) return
            // Only code 1000 with a result counts as success and completes the stream; a null
            // result or any other code ends it with an error.
            if (code == AMapException.CODE_AMAP_SUCCESS && result != null) { observer!!.onNext(result); observer!!.onComplete() }
            else observer!!.onError(Throwable("步行路径搜索失败"))

        }

        override fun onDriveRouteSearched(p0: DriveRouteResult?, p1: Int) {
            TODO("not implemented")
        }

        override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
            TODO("not implemented")
        }

        override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
            TODO("not implemented")
        }

    }
}
