/*
 * Stand-in for AMap's web service, the search SDK's server, which can't be reached here: a small
 * local HTTP server that the real SDK reaches through the JVM's http.proxyHost/http.proxyPort
 * settings. Surefire starts it once per run as a JUnit listener. It answers each request from the
 * request's own form fields and the places in places.tsv beside it; nothing that matches gives
 * AMap's empty answer (count 0).
 */
import com.sun.net.httpserver.HttpServer
import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class AMapWebServiceStub : RunListener() {
    class Place(val kind: String, val id: String, val name: String, val city: String,
                val type: String, val typecode: String, val location: String)

    private val places = File("stubs/places.tsv").readLines().filter { !it.startsWith("#") }
            .map { it.split("\t").let { f -> Place(f[0], f[1], f[2], f[3], f[4], f[5], f[6]) } }

    override fun testRunStarted(description: Description?) {
        val server = HttpServer.create(InetSocketAddress("localhost", System.getProperty("http.proxyPort").toInt()), 0)
        server.createContext("/") { exchange ->
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val out = """{"status":"1","info":"OK","infocode":"10000",${answer(exchange.requestURI.path, form)}}"""
                    .toByteArray()
            exchange.sendResponseHeaders(200, out.size.toLong())
            exchange.responseBody.use { it.write(out) }
        }
        server.start()
    }

    private fun answer(path: String, form: Map<String, String>): String {
        val named = { kind: String ->
            places.filter { it.kind == kind && it.city == form["city"] && it.name.contains(form["keywords"]!!) }
        }
        // Places (not lines) within radius of location, nearest first.
        val nearby = {
            places.filter { it.kind != "busline" && distance(it.location, form["location"]!!) <= form["radius"]!!.toDouble() }
                    .sortedBy { distance(it.location, form["location"]!!) }
        }
        return when (path) {
            "/v3/bus/stopname" -> list("busstops", named("busstop"))
            "/v3/bus/linename" -> list("buslines", named("busline"))
            "/v3/geocode/geo" -> list("geocodes", places.filter {
                it.kind != "busline" && it.city == form["city"] && form["address"]!!.contains(it.name)
            })
            "/v3/geocode/regeo" ->
                """"regeocode":{"formatted_address":"${nearby().firstOrNull()?.let { it.city + it.name } ?: ""}"}"""
            "/v3/place/around" -> {
                val types = form["types"]!!.split("|")
                list("pois", nearby().filter { it.type in types || it.typecode in types }, form["location"])
            }
            // A walk at 1.2 m/s; a transit at 5 m/s for a flat fare of 2 yuan.
            "/v3/direction/walking" -> route(form, "paths", 1.2, "")
            "/v3/direction/transit/integrated" ->
                route(form, "transits", 5.0, ""","cost":"2","walking_distance":"0","segments":[]""")
            else -> """"count":"0""""
        }
    }

    private fun list(key: String, found: List<Place>, from: String? = null) =
            """"count":"${found.size}","$key":[""" + found.joinToString(",") {
                """{"id":"${it.id}","name":"${it.name}","type":"${it.type}","typecode":"${it.typecode}",""" +
                        """"location":"${it.location}","cityname":"${it.city}","formatted_address":"${it.city}${it.name}"""" +
                        (from?.let { point -> ""","distance":"${distance(it.location, point).roundToInt()}"""" } ?: "") + "}"
            } + "]"

    private fun route(form: Map<String, String>, key: String, speed: Double, extra: String): String {
        val meters = distance(form["origin"]!!, form["destination"]!!).roundToInt()
        return """"count":"1","route":{"origin":"${form["origin"]}","destination":"${form["destination"]}",""" +
                """"$key":[{"distance":"$meters","duration":"${(meters / speed).roundToInt()}"$extra}]}"""
    }

    /** Great-circle distance in metres between two "lon,lat" points. */
    private fun distance(a: String, b: String): Double {
        val (lon1, lat1) = a.split(",").map { Math.toRadians(it.toDouble()) }
        val (lon2, lat2) = b.split(",").map { Math.toRadians(it.toDouble()) }
        val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin((lon2 - lon1) / 2).pow(2)
        return 2 * 6371000 * asin(sqrt(h))
    }
}
