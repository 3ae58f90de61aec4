/*
 * Activity that inflates its layout and, on creation, runs a bus station search for a fixed
 * station name and city through RxAMap, keeping the first returned station's coordinate in
 * secondPoint and showing it in a toast, or toasting the search's error. The search is disposed
 * when the activity is destroyed.
 */
package cn.bravevik.rxamap

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import com.amap.api.services.core.LatLonPoint
import io.reactivex.disposables.Disposable

class MainActivity : AppCompatActivity() {
    private lateinit var geosearch:EditText
    private lateinit var btngeosearch:Button
    private lateinit var regeoSearch:EditText
    private lateinit var btnregeosearch:Button
    /**
     * Stays null until the station search delivers a result to the subscriber below.
     */
    private var secondPoint:LatLonPoint? = null
    private var stationSearch: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        stationSearch = RxAMap.busstationSearch(this,"番禺广场","广州")
                .subscribe({
                    secondPoint = it.busStations[0].latLonPoint
                    toast(this,"${it.busStations[0].latLonPoint}" )
                }, { toast(this, "${it.message}") })
    }

    override fun onDestroy() {
        stationSearch?.dispose()
        super.onDestroy()
    }


}
