/*
 * Single entry point that builds the Observable wrappers over AMap location and search services.
 * Each method only constructs a wrapper; nothing runs until a subscriber arrives, and every
 * subscription starts a fresh asynchronous request whose callback emits either the result or an
 * error. The POI helpers narrow the generic POI search with fixed type strings.
 */
package cn.bravevik.rxamap

import android.content.Context
import cn.bravevik.rxamap.observables.ObservableBusLineSearch
import cn.bravevik.rxamap.observables.ObservableBusStationSearch
import cn.bravevik.rxamap.observables.ObservableGeoSearch
import cn.bravevik.rxamap.observables.ObservableLocate
import cn.bravevik.rxamap.observables.ObservablePoiSearch
import cn.bravevik.rxamap.observables.ObservableRegeoSearch
import cn.bravevik.rxamap.observables.ObservableWalkRouteSearch
import cn.bravevik.rxamap.reactiveamap.ObservableBusRouteSearch
import com.amap.api.location.AMapLocation
import com.amap.api.services.core.LatLonPoint
import io.reactivex.Observable

object RxAMap {
    fun locate(context: Context): Observable<AMapLocation> {
        return ObservableLocate(context)
    }
    /**
     * Parameters arrive as location then city, but the ObservableGeoSearch constructor takes city
     * before location, so the order is swapped when forwarding.
     */
    fun geoSearch(context: Context,location:String,city:String): ObservableGeoSearch {
        return ObservableGeoSearch(context,city,location)
    }

    fun regeoSearch(context: Context,lat:Double,lon:Double,radius:Float,city:String): ObservableRegeoSearch {
        return ObservableRegeoSearch(context,lat, lon, radius, city)
    }

    fun busstationSearch(context: Context,stationName: String,city: String): ObservableBusStationSearch {
        return ObservableBusStationSearch(context,stationName,city)
    }

    /**
     * Only lineName and city are forwarded; when lineName is null, ObservableBusLineSearch hands a
     * null query to the search.
     */
    fun buslineSearch(context: Context,lineName: String? = null,city: String,lineId: String? = null): ObservableBusLineSearch {
        return ObservableBusLineSearch(context,lineName,city)
    }
    fun busRouteSeach(context: Context,points: Pair<LatLonPoint,LatLonPoint>,city: String): ObservableBusRouteSearch{
        return ObservableBusRouteSearch(context, points, city)
    }
    fun poiSearch(context: Context,point: LatLonPoint,radius: Int,type: String,city: String): ObservablePoiSearch {
        return ObservablePoiSearch(context,point, radius, type, city)
    }
    fun poiStationSearch(context: Context,point: LatLonPoint,radius: Int,city: String): ObservablePoiSearch{
        // Restricts the POI search to subway, light rail, bus and shuttle stations within radius
        // of point, given as "|"-separated type names.
        return poiSearch(context, point, radius, "地铁站|轻轨站|公交车站|班车站", city)
    }
    fun poiCampusSearch(context: Context,point: LatLonPoint,radius: Int,city: String): ObservablePoiSearch{
        // Uses a fixed set of four "|"-separated POI type codes instead of type names.
        return poiSearch(context, point, radius, "120203|120301|120302|120303", city)
    }
    fun walkRouteSeach(context: Context,points: Pair<LatLonPoint,LatLonPoint>,city: String): ObservableWalkRouteSearch{
        return ObservableWalkRouteSearch(context, points, city)
    }
}
