// Stand-in for the app's own server (not served here): JDK HttpServer + Gson, in memory, seeded from stubs/server/seed.json.
package server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import javax.imageio.ImageIO

/**
 * Serves the route handlers over the JDK HttpServer on loopback, keeping all data in memory tables
 * that reset loads from the seed file. Each request is parsed by call into a Call, merging query,
 * form, JSON or multipart fields and taking the token header before a token parameter. The handler
 * runs under the object's lock, and its result is wrapped in a code/message/data envelope: 1000 on
 * success, a thrown Reply's own code, or 500 for any other exception. Paths under files/ and doc/
 * return uploads (or a generated square) and seed docs, and every "{base}" in JSON output becomes
 * the request's base URL.
 */
internal val gson = Gson()

/** A finished answer: the envelope's code, message and data (thrown to refuse, returned to succeed with a message). */
class Reply(val code: Int, val msg: String, val data: Any? = null) : RuntimeException(msg)

/** One request: its parameters (query, form fields, JSON body and multipart fields merged), files, token and base URL. */
class Call(val p: Map<String, String>, val files: List<Pair<String, ByteArray>>, val token: String, val base: String) {
    fun s(k: String) = p[k] ?: ""
    fun i(k: String) = p[k]?.trim()?.toDoubleOrNull()?.toInt() ?: 0
    fun d(k: String) = p[k]?.trim()?.toDoubleOrNull() ?: 0.0
    val user: JsonObject? get() = StubServer.tokens[token]?.let { id -> StubServer.users.firstOrNull { it.i("id") == id } }
    /** The logged-in user, or code 8007 when the token is missing or unknown. */
    val me: JsonObject get() = user ?: throw Reply(8007, "请先登录")
}

fun JsonObject.s(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
fun JsonObject.i(k: String): Int = s(k).toDoubleOrNull()?.toInt() ?: 0
fun JsonObject.d(k: String): Double = s(k).toDoubleOrNull() ?: 0.0
fun JsonObject.b(k: String): Boolean = s(k) == "true" || s(k) == "1"
fun JsonObject.put(k: String, v: Any?): JsonObject = apply { add(k, gson.toJsonTree(v)) }
fun obj(vararg kv: Pair<String, Any?>): JsonObject = JsonObject().apply { kv.forEach { put(it.first, it.second) } }
fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
fun money(d: Double): String = String.format("%.2f", d)

object StubServer {
    private var server: HttpServer? = null
    /** The seed file as loaded: templates, config, filters, version, docs, settings (its arrays become [tables]). */
    lateinit var seed: JsonObject
    val tables = LinkedHashMap<String, MutableList<JsonObject>>()
    /** phone -> the last SMS code sent to it */
    val codes = HashMap<String, String>()
    /** token -> user id */
    val tokens = HashMap<String, Int>()
    /** uploaded files by name, served at /files/<name> */
    val uploads = HashMap<String, ByteArray>()
    internal val routes = HashMap<String, (Call) -> Any?>()
    internal var seq = 1000

    fun t(name: String) = tables.getOrPut(name) { mutableListOf() }
    val users get() = t("users")
    val jobs get() = t("jobs")
    val companies get() = t("companies")
    val resumes get() = t("resumes")
    val deliveries get() = t("deliveries")
    val collections get() = t("collections")
    val history get() = t("history")
    val clocks get() = t("clocks")
    val budgets get() = t("budgets")
    val bankCards get() = t("bankCards")
    val alipay get() = t("alipay")
    val withdrawals get() = t("withdrawals")
    val reports get() = t("reports")
    val recruits get() = t("recruits")
    val auths get() = t("auths")
    val messages get() = t("messages")
    val version: JsonObject get() = seed.getAsJsonObject("version")
    val settings: JsonObject get() = seed.getAsJsonObject("settings")

    init {
        routes.jobRoutes()
        routes.userRoutes()
    }

    /** Starts on [port] (0 = a free one) on this machine's loopback; returns the port. */
    @Synchronized
    fun start(port: Int = 0): Int {
        stop()
        if (tables.isEmpty()) reset()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        s.start()
        server = s
        return s.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Forgets every change: reloads the seed file (system property stub.seed, else stubs/server/seed.json). */
    @Synchronized
    fun reset() {
        seed = JsonParser.parseString(File(System.getProperty("stub.seed") ?: "stubs/server/seed.json").readText()).asJsonObject
        tables.clear(); codes.clear(); tokens.clear(); uploads.clear(); seq = 1000
        seed.entrySet().filter { it.value.isJsonArray }.forEach { (k, v) -> tables[k] = v.asJsonArray.map { fill(k, it.asJsonObject) }.toMutableList() }
    }

    /** [o] over the seed's template for [table] (every field the app's entity declares), when there is one. */
    fun fill(table: String, o: JsonObject): JsonObject {
        val r = seed.getAsJsonObject("templates").getAsJsonObject(table)?.deepCopy() ?: JsonObject()
        o.entrySet().forEach { (k, v) -> r.add(k, v.deepCopy()) }
        return r
    }

    fun nextId(l: List<JsonObject>) = (l.maxOfOrNull { it.i("id") } ?: 0) + 1

    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("stub.port")?.toIntOrNull() ?: 8080
        println("StubServer: http://127.0.0.1:" + start(port) + "/")
    }

    private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.readBytes()
        val path = ex.requestURI.path.trim('/')
        val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:" + ex.localAddress.port) + "/"
        var type = "application/json;charset=utf-8"
        var status = 200
        val out: ByteArray = synchronized(this) {
            when {
                path.startsWith("files/") -> path.removePrefix("files/").let { n ->
                    type = URLConnection.guessContentTypeFromName(n) ?: "image/png"
                    uploads[n] ?: placeholder(n).also { type = "image/png" }
                }
                path.startsWith("doc/") -> {
                    type = "text/html;charset=utf-8"
                    seed.getAsJsonObject("docs").s(path.removePrefix("doc/")).toByteArray()
                }
                else -> {
                    val h = routes[path]
                    val json: JsonElement = if (h == null) {
                        status = 404; obj("code" to 404, "message" to "接口不存在")
                    } else {
                        val r = try { h(call(ex, body, base)) } catch (e: Reply) { e } catch (e: Exception) { Reply(500, "服务器错误：$e") }
                        if (path == "sns/oauth2/access_token") gson.toJsonTree(r)
                        else if (r is Reply) obj("code" to r.code, "message" to r.msg, "data" to r.data)
                        else obj("code" to 1000, "message" to "成功", "data" to r)
                    }
                    gson.toJson(json).replace("{base}", base).toByteArray()
                }
            }
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, out.size.toLong())
        ex.responseBody.write(out)
    }

    private fun call(ex: HttpExchange, body: ByteArray, base: String): Call {
        val p = HashMap<String, String>()
        val files = mutableListOf<Pair<String, ByteArray>>()
        fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
        fun form(q: String?) = q?.split('&')?.filter { it.isNotEmpty() }?.forEach { val kv = it.split('=', limit = 2); p[dec(kv[0])] = dec(kv.getOrElse(1) { "" }) }
        form(ex.requestURI.rawQuery)
        val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val text = String(body, Charsets.UTF_8)
        when {
            ct.contains("multipart") -> {
                // each part: headers, a blank line, the bytes (ISO-8859-1 keeps them one char a byte)
                val all = String(body, Charsets.ISO_8859_1)
                all.split("--" + ct.substringAfter("boundary=").trim('"')).forEach { part ->
                    val at = part.indexOf("\r\n\r\n")
                    if (at < 0) return@forEach
                    val head = part.substring(0, at)
                    val bytes = part.substring(at + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                    val name = Regex("[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
                    val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                    if (file != null) files += file to bytes else p[name] = String(bytes, Charsets.UTF_8).trim('"')
                }
            }
            text.trimStart().startsWith("{") -> JsonParser.parseString(text).asJsonObject.entrySet().forEach { (k, v) ->
                if (!v.isJsonNull) p[k] = if (v.isJsonPrimitive) v.asString else v.toString()
            }
            ct.contains("urlencoded") -> form(text)
        }
        val token = ex.requestHeaders.getFirst("token")?.takeIf { it.isNotBlank() } ?: p["token"] ?: ""
        return Call(p, files, token, base)
    }

    /** A plain solid square for a picture the seed names but nobody uploaded. */
    private fun placeholder(name: String): ByteArray {
        val img = java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val rgb = (name.hashCode() and 0x7F7F7F) or 0x404040
        img.setRGB(0, 0, 48, 48, IntArray(48 * 48) { rgb }, 0, 48)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}
