package cn.bravevik.rxamap.reactiveamap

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

/**
 * Bus Route Search Observable
 *
 * @param points Start Pair and End Pair Info
 * @param city The City Name
 */
class ObservableBusRouteSearch(
    val context: Context,
    val points: Pair<LatLonPoint, LatLonPoint>,
    val city: String
) : Observable<BusRouteResult>() {
    override fun subscribeActual(observer: Observer<in BusRouteResult>?) {
        // The start and end points come from the pair in order, and the city is passed through to
        // the query.
        val query =
            RouteSearch.BusRouteQuery(
                RouteSearch.FromAndTo(points.first, points.second),
                RouteSearch.BUS_LEASE_WALK,
                city,
                0
            )
        // apply returns the RouteSearch itself, so the listener is in place before
        // calculateBusRouteAsyn starts the search.
        RouteSearch(context).apply {
            setRouteSearchListener(Listener(observer))
        }.calculateBusRouteAsyn(query)
    }

    inner class Listener(val observer: Observer<in BusRouteResult>?) :
        MainThreadDisposable(), RouteSearch.OnRouteSearchListener {
        init { observer?.onSubscribe(this) }

        override fun onDispose() {
        }

        /**
         * This listener is attached only to bus searches, so only the bus callback is expected to
         * run.
         */
        override fun onDriveRouteSearched(p0: DriveRouteResult?, p1: Int) {
            TODO("not implemented")
        }

        override fun onBusRouteSearched(result: BusRouteResult?, code: Int) {
            if (isDisposed) return
            // Only code 1000 counts as success and completes the stream, after the result if it is
            // not null, while any other code ends the stream with an error.
            if (code == AMapException.CODE_AMAP_SUCCESS) { result?.let { observer!!.onNext(it) }; observer!!.onComplete() }
            else observer!!.onError(Throwable("公交路径查询失败"))
        }

        override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
            TODO("not implemented")
        }

        override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
            TODO("not implemented")
        }
    }
}
