// Stand-in for the app's map-matching server (its route_v2 and snap_v2 functions) and for Mapbox's
// Map Matching API, which can't be had here. A small HTTP server on 127.0.0.1 that answers from a
// road network and an elevation grid kept as data beside it (road-network.json): routes through the
// given points along the network, points snapped to the nearest roads (each point with elevation,
// roadType and surfaceType), and matchings whose geometry runs along the network through the given
// coordinates.
package server

import com.belrenor.fitness.findarun.domain.pathutil.DistanceCalculator
import com.belrenor.fitness.findarun.domain.pathutil.PolylineCodec
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.mapboxsdk.geometry.LatLng
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.PriorityQueue

class MapMatchingServer private constructor(private val server: HttpServer) {
    private class Edge(val to: Int, val length: Double, val roadType: String, val surfaceType: String)
    private open class BadRequest(message: String, val code: Int = 400) : Exception(message)
    // Map Matching answers a trace it can't match with status 200, code NoMatch and no matchings.
    private class NoMatch : BadRequest("NoMatch", 200)

    private val gson = Gson()
    private val network: JsonObject = gson.fromJson(
        MapMatchingServer::class.java.getResource("road-network.json")!!.readText(), JsonObject::class.java)
    private val nodes = network.getAsJsonArray("nodes").map { LatLng(it.asJsonArray[0].asDouble, it.asJsonArray[1].asDouble) }
    private val edges = Array(nodes.size) { mutableListOf<Edge>() }

    /** The base URL the app's setting takes, ending with a slash. */
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        network.getAsJsonArray("edges").forEach {
            val e = it.asJsonArray
            val (a, b) = e[0].asInt to e[1].asInt
            val length = DistanceCalculator.distanceMeters(nodes[a], nodes[b])
            edges[a].add(Edge(b, length, e[2].asString, e[3].asString))
            edges[b].add(Edge(a, length, e[2].asString, e[3].asString))
        }
        server.createContext("/route_v2") { answer(it) { query -> routes(query) } }
        server.createContext("/snap_v2") { answer(it) { query -> snap(query) } }
        // Query parameters such as access_token, radiuses or steps are never read; only the path
        // shapes the answer, so steps stay empty even when Mapbox would return them.
        server.createContext("/matching/v5/") { answer(it) { _ -> matching(it.requestURI.path) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange, handler: (Map<String, String>) -> Any) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val (code, body) = try {
            200 to gson.toJson(handler(query))
        } catch (e: BadRequest) {
            e.code to gson.toJson(mapOf("code" to e.message, "message" to e.message))
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun routes(query: Map<String, String>): Any {
        val allowed = access(query["vehicle"])
        val stops = (query["path"] ?: throw BadRequest("path is missing")).split("|").map {
            val parts = it.split(",")
            LatLng(parts[0].toDoubleOrNull() ?: throw BadRequest("bad path"), parts.getOrNull(1)?.toDoubleOrNull() ?: throw BadRequest("bad path"))
        }
        if (stops.size > MAX_POINTS) throw BadRequest("too many points")
        val ends = stops.map { nearestNode(it) ?: return mapOf("error" to 1) }
        val first = path(ends, allowed, emptySet()) ?: return mapOf("error" to 2)
        val routes = mutableListOf(first)
        // An alternative avoids the first route's roads where it can.
        path(ends, allowed, first.zipWithNext().toSet())?.takeIf { it != first }?.let { routes.add(it) }
        return mapOf("routes" to routes.map { points(it) })
    }

    private fun snap(query: Map<String, String>): Any {
        val allowed = access(query["vehicle"])
        val input = try {
            PolylineCodec.decode(query["inputEncoded"] ?: throw BadRequest("inputEncoded is missing"))
        } catch (e: StringIndexOutOfBoundsException) {
            throw BadRequest("bad polyline")
        }
        if (input.isEmpty() || input.size > MAX_POINTS) throw BadRequest("between 1 and $MAX_POINTS points")
        val ends = input.map { nearestNode(it) ?: return mapOf("error" to 1) }
        return mapOf("points" to points(path(ends, allowed, emptySet()) ?: return mapOf("error" to 2)))
    }

    /** A Map Matching API answer for /matching/v5/{user}/{profile}/{lng,lat;lng,lat...}. */
    private fun matching(path: String): Any {
        val segments = path.removeSuffix(".json").split("/")
        // Durations come from one fixed speed per profile in metres per second, not from road
        // speeds as in Mapbox's answer: 1000 m walking gives 1000 / 1.4, about 714 s.
        val speed = mapOf("walking" to 1.4, "cycling" to 4.2, "driving" to 13.9, "driving-traffic" to 13.9)[segments[4]]
            ?: throw BadRequest("unknown profile ${segments[4]}")
        val coordinates = URLDecoder.decode(segments[5], "UTF-8").split(";").map {
            val (lng, lat) = it.split(",").map { part -> part.toDoubleOrNull() ?: throw BadRequest("bad coordinates") }
            LatLng(lat, lng)
        }
        // Only the lower bound is checked; Mapbox also refuses more than 100 coordinates.
        if (coordinates.size < 2) throw BadRequest("at least two coordinates")
        // Every road is open to every profile here, motorways on foot included, unlike Mapbox's
        // profiles.
        val nodePath = path(coordinates.map { nearestNode(it) ?: throw NoMatch() }, { true }, emptySet()) ?: throw NoMatch()
        val distance = nodePath.zipWithNext { a, b -> DistanceCalculator.distanceMeters(nodes[a], nodes[b]) }.sum()
        // The geometry is always polyline6 whatever geometries asks for, while Mapbox answers with
        // precision 5 by default.
        val geometry = PolylineUtils.encode(nodePath.map { Point.fromLngLat(nodes[it].longitude, nodes[it].latitude) }, 6)
        val leg = mapOf("distance" to distance, "duration" to distance / speed, "summary" to "", "steps" to emptyList<Any>())
        // confidence is always 1.0, and each tracepoint gives its input coordinate unsnapped and
        // is never null, where Mapbox snaps points to roads and gives null for those it leaves
        // out.
        return mapOf(
            "code" to "Ok",
            "matchings" to listOf(mapOf(
                "distance" to distance, "duration" to distance / speed, "weight" to distance / speed,
                "weight_name" to "routability", "geometry" to geometry, "confidence" to 1.0, "legs" to listOf(leg)
            )),
            "tracepoints" to coordinates.mapIndexed { index, point ->
                mapOf("matchings_index" to 0, "waypoint_index" to index, "alternatives_count" to 0, "name" to "",
                    "location" to listOf(point.longitude, point.latitude))
            }
        )
    }

    /** Which roads a vehicle may take: no motorways on foot, no steps on a bike. */
    private fun access(vehicle: String?): (Edge) -> Boolean = when (vehicle) {
        "foot" -> { e -> e.roadType != "motorway" }
        "racingbike", "mtb" -> { e -> e.roadType != "steps" }
        else -> throw BadRequest("unknown vehicle $vehicle")
    }

    /** The nearest node within a kilometre, or null when the point is off the network. */
    private fun nearestNode(point: LatLng): Int? = nodes.indices
        .minByOrNull { DistanceCalculator.distanceMeters(point, nodes[it]) }
        ?.takeIf { DistanceCalculator.distanceMeters(point, nodes[it]) < 1000 }

    /** Shortest node path through the given nodes in turn; avoided roads count three times. */
    private fun path(stops: List<Int>, allowed: (Edge) -> Boolean, avoid: Set<Pair<Int, Int>>): List<Int>? {
        val result = mutableListOf(stops.first())
        for ((from, to) in stops.zipWithNext()) {
            val distance = DoubleArray(nodes.size) { Double.MAX_VALUE }
            val previous = IntArray(nodes.size) { -1 }
            val queue = PriorityQueue<Pair<Double, Int>>(compareBy { it.first })
            distance[from] = 0.0
            queue.add(0.0 to from)
            while (queue.isNotEmpty()) {
                val (d, node) = queue.poll()
                if (d > distance[node]) continue
                for (edge in edges[node].filter(allowed)) {
                    val weight = if ((node to edge.to) in avoid || (edge.to to node) in avoid) 3 * edge.length else edge.length
                    if (d + weight < distance[edge.to]) {
                        distance[edge.to] = d + weight
                        previous[edge.to] = node
                        queue.add(d + weight to edge.to)
                    }
                }
            }
            if (from != to && previous[to] == -1) return null
            result.addAll(generateSequence(to) { node -> previous[node].takeIf { node != from } }.toList().reversed().drop(1))
        }
        return result
    }

    /** Each point carries the road that leaves it; the last point keeps the road that led in. */
    private fun points(path: List<Int>) = path.mapIndexed { index, node ->
        val neighbour = path.getOrNull(index + 1) ?: path.getOrNull(index - 1)
        val edge = edges[node].firstOrNull { it.to == neighbour }
        mapOf(
            "lat" to nodes[node].latitude, "lng" to nodes[node].longitude, "elevation" to elevation(nodes[node]),
            "roadType" to (edge?.roadType ?: "other"), "surfaceType" to (edge?.surfaceType ?: "other")
        )
    }

    /** Bilinear interpolation in the elevation grid, rounded to a tenth of a metre. */
    private fun elevation(point: LatLng): Double {
        val grid = network.getAsJsonObject("elevation")
        val values = grid.getAsJsonArray("values").map { row -> row.asJsonArray.map { it.asDouble } }
        val step = grid.get("step").asDouble
        val y = ((point.latitude - grid.get("lat").asDouble) / step).coerceIn(0.0, values.size - 1.0)
        val x = ((point.longitude - grid.get("lng").asDouble) / step).coerceIn(0.0, values[0].size - 1.0)
        val (r, c) = minOf(y.toInt(), values.size - 2) to minOf(x.toInt(), values[0].size - 2)
        val (fy, fx) = (y - r) to (x - c)
        val top = values[r][c] * (1 - fx) + values[r][c + 1] * fx
        val bottom = values[r + 1][c] * (1 - fx) + values[r + 1][c + 1] * fx
        return Math.round((top * (1 - fy) + bottom * fy) * 10) / 10.0
    }

    companion object {
        /** The most points one request may carry; the app sends snap requests in batches of 30. */
        private const val MAX_POINTS = 30

        /** Starts a server on a free port of 127.0.0.1. */
        fun start() = MapMatchingServer(HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0))
    }
}
