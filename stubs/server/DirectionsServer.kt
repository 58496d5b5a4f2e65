// Stand-in for the directions/elevation web service the app calls: a small local HTTP server answering plain made-up routes and heights.
package server

import com.google.android.gms.maps.model.LatLng
import com.google.gson.GsonBuilder
import com.google.maps.android.PolyUtil
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale

/**
 * Serves JSON shaped like Directions API and Elevation API replies from a random loopback port,
 * with straight legs between the given coordinates, fixed speeds and no check of an API key.
 */
class DirectionsServer {

    private var server: HttpServer? = null
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    var baseUrl: String? = null
        private set

    /** When set, both endpoints answer this status with no routes or results. */
    @Volatile
    var forcedStatus: String? = null

    fun start(): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        val url = "http://127.0.0.1:${http.address.port}/api/"
        baseUrl = url
        return url
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val params = parseQuery(exchange.requestURI.rawQuery)
            val body: Map<String, Any?> = when (exchange.requestURI.path) {
                "/api/directions" -> forcedStatus?.let { failure(it, "routes") } ?: directions(params)
                "/api/elevation" -> forcedStatus?.let { failure(it, "results") } ?: elevation(params)
                else -> null
            } ?: run {
                exchange.sendResponseHeaders(404, -1)
                return
            }
            val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
            exchange.responseHeaders.add("Cache-Control", "no-cache")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        } finally {
            exchange.close()
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        return raw.split("&").filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore("=")
            val value = if (it.contains("=")) it.substringAfter("=") else ""
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }

    private fun failure(status: String, listName: String): Map<String, Any?> =
        mapOf("status" to status, listName to emptyList<Any>(), "error_message" to "Stand-in status $status.")

    /** "lat,lng", or "enc:<polyline>" with an optional trailing ':'; null when unreadable. */
    private fun parsePoints(value: String?): List<LatLng>? = try { readPoints(value) } catch (e: RuntimeException) { null }

    private fun readPoints(value: String?): List<LatLng>? {
        if (value.isNullOrBlank()) return null
        if (value.startsWith("enc:")) {
            return PolyUtil.decode(value.removePrefix("enc:").removeSuffix(":")).takeIf { it.isNotEmpty() }
        }
        val points = value.split("|").map {
            val parts = it.split(",")
            if (parts.size != 2) return null
            val lat = parts[0].trim().toDoubleOrNull() ?: return null
            val lng = parts[1].trim().toDoubleOrNull() ?: return null
            LatLng(lat, lng)
        }
        return points.takeIf { it.isNotEmpty() }
    }

    /** Waypoints are "via:enc:<polyline>:" entries (a polyline never holds ':'), or plain "lat,lng" ones, '|'-separated. */
    private fun parseWaypoints(value: String?): List<LatLng>? {
        if (value.isNullOrEmpty()) return emptyList()
        if (value.contains("enc:")) return try {
            Regex("enc:([^:]*):?").findAll(value).flatMap { PolyUtil.decode(it.groupValues[1]).asSequence() }.toList()
        } catch (e: RuntimeException) {
            null
        }
        // An "optimize:true" entry makes this null and the reply INVALID_REQUEST, while the real
        // Directions API accepts it and may reorder the waypoints.
        return parsePoints(value.split("|").joinToString("|") { it.removePrefix("via:") })
    }

    private fun directions(params: Map<String, String>): Map<String, Any?> {
        // Only coordinates or encoded polylines are read, so an address or place name gives
        // INVALID_REQUEST, where the real Directions API would geocode it.
        val origin = parsePoints(params["origin"])?.first()
        val destination = parsePoints(params["destination"])?.first()
        val waypoints = parseWaypoints(params["waypoints"])
        if (origin == null || destination == null || waypoints == null) {
            return mapOf("status" to "INVALID_REQUEST", "routes" to emptyList<Any>(),
                    "error_message" to "Invalid request. Missing or unreadable 'origin', 'destination' or 'waypoints'.")
        }
        val mode = params["mode"] ?: "driving"
        val imperial = params["units"].equals("imperial", ignoreCase = true)
        // Plain fixed speeds in m/s.
        val speed = when (mode) {
            "walking" -> 1.4
            "bicycling" -> 4.5
            else -> 13.9
        }
        // Every waypoint, "via:" ones included, starts a new leg here, whereas the real Directions
        // API adds no leg for a "via:" waypoint.
        val points = listOf(origin) + waypoints + destination
        val legs = points.zipWithNext().map { (from, to) ->
            val metres = haversine(from, to).toInt()
            val distance = distanceJson(metres, imperial)
            val duration = durationJson(Math.round(metres / speed).toInt())
            val step = mapOf("start_location" to locationJson(from), "end_location" to locationJson(to),
                    "distance" to distance, "duration" to duration, "travel_mode" to mode.uppercase(Locale.US),
                    "html_instructions" to "Head to <b>${String.format(Locale.US, "%.5f,%.5f", to.latitude, to.longitude)}</b>")
            mapOf("start_location" to locationJson(from), "end_location" to locationJson(to),
                    "distance" to distance, "duration" to duration, "steps" to listOf(step))
        }
        val bounds = mapOf(
                "northeast" to mapOf("lat" to points.maxOf { it.latitude }, "lng" to points.maxOf { it.longitude }),
                "southwest" to mapOf("lat" to points.minOf { it.latitude }, "lng" to points.minOf { it.longitude }))
        val route = mapOf("summary" to "Stand-in route", "copyrights" to "Stand-in data",
                "legs" to legs, "overview_polyline" to mapOf("points" to PolyUtil.encode(points)), "bounds" to bounds,
                "warnings" to if (mode == "walking") listOf("Walking directions are in beta.") else emptyList())
        return mapOf("status" to "OK", "routes" to listOf(route))
    }

    private fun elevation(params: Map<String, String>): Map<String, Any?> {
        val points = parsePoints(params["locations"])
                ?: return mapOf("status" to "INVALID_REQUEST", "results" to emptyList<Any>(),
                        "error_message" to "Invalid request. Missing or unreadable 'locations'.")
        // A stand-in: no real terrain, just a smooth made-up surface over the coordinates.
        val results = points.map {
            val k = 2000.0
            val height = 100 + 50 * Math.sin(Math.toRadians(it.latitude) * k) * Math.cos(Math.toRadians(it.longitude) * k)
            mapOf("elevation" to height, "location" to locationJson(it), "resolution" to 9.5)
        }
        return mapOf("status" to "OK", "results" to results)
    }

    private fun locationJson(point: LatLng) = mapOf("lat" to point.latitude, "lng" to point.longitude)

    private fun distanceJson(metres: Int, imperial: Boolean): Map<String, Any> {
        val text = when {
            imperial && metres < 161 -> "${Math.round(metres / 0.3048)} ft"
            imperial -> String.format(Locale.US, "%.1f mi", metres / 1609.344)
            metres < 1000 -> "$metres m"
            else -> String.format(Locale.US, "%.1f km", metres / 1000.0)
        }
        return mapOf("value" to metres, "text" to text)
    }

    private fun durationJson(seconds: Int): Map<String, Any> {
        val minutes = Math.max(1, Math.round(seconds / 60.0).toInt())
        val text = if (minutes < 60) "$minutes min${if (minutes == 1) "" else "s"}"
                else "${minutes / 60} hour${if (minutes / 60 == 1) "" else "s"} ${minutes % 60} mins"
        return mapOf("value" to seconds, "text" to text)
    }

    private fun haversine(a: LatLng, b: LatLng): Double {
        val dLat = Math.toRadians(b.latitude - a.latitude)
        val dLng = Math.toRadians(b.longitude - a.longitude)
        val h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude)) *
                Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2)
        return 2 * 6371009.0 * Math.asin(Math.min(1.0, Math.sqrt(h)))
    }
}
