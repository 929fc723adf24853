// Stand-in for the cloud functions server behind BotFacade, which publishes sticker sets through
// Telegram's bot: an HTTP server on 127.0.0.1 keeping the sets in memory. Every call needs the
// Firebase Auth stand-in's id token ("uid:<uid>") in the Authorization header. Errors answer the
// plain message text that BotFacade compares against.
package functions

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.util.UUID

/**
 * Each sticker added here gets a fresh random UUID as its file id, where Telegram would issue its
 * own file_id. The image check looks only at the file's leading bytes, so a PNG or WEBP of any
 * size is accepted here, while Telegram also rejects sticker images whose dimensions break its
 * sticker rules.
 */
object FunctionsServer {

    class Sticker(val fileId: String, val emoji: String)

    class StickerSet(val name: String, val title: String, val ownerId: String) {
        val stickers = mutableListOf<Sticker>()
    }

    /** Sets by name (<packId>_by_stqr_bot). */
    val sets = linkedMapOf<String, StickerSet>()

    private val gson = Gson()
    private var url: String? = null

    /**
     * Starts the server once per JVM, sets "stqr.functions.url" for BotFacade and returns the base
     * URL. "stqr.functions.setLimit" caps the sets per owner (default 100).
     */
    @Synchronized
    fun start(): String {
        url?.let { return it }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}/"
        System.setProperty("stqr.functions.url", base)
        url = base
        return base
    }

    private fun setName(packId: Any?) = "${packId}_by_stqr_bot"

    /** The image at the URL when it is a PNG or WEBP, else null (also when it can't be read). */
    private fun readImage(url: Any?): ByteArray? {
        val bytes = try {
            URL(url as String).openStream().use { it.readBytes() }
        } catch (e: Exception) {
            return null
        }
        val png = bytes.size >= 8 && bytes.copyOfRange(0, 8).contentEquals(
            byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 0x0D, 0x0A, 0x1A, 0x0A))
        val webp = bytes.size >= 12 && String(bytes, 0, 4, Charsets.ISO_8859_1) == "RIFF" &&
            String(bytes, 8, 4, Charsets.ISO_8859_1) == "WEBP"
        return if (png || webp) bytes else null
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val (code, body) = answer(exchange)
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun answer(exchange: HttpExchange): Pair<Int, String> {
        val token = exchange.requestHeaders.getFirst("Authorization")
        if (token == null || !Regex("uid:[^\\s]+").matches(token)) {
            return 401 to "Unauthorized"
        }
        val text = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val request: Map<String, Any?> = gson.fromJson(text, Map::class.java) as Map<String, Any?>? ?: emptyMap()

        when (exchange.requestURI.path.trimStart('/')) {
            "createPackTelegram" -> {
                val name = setName(request["packId"])
                val ownerId = request["packOwnerId"].toString()
                if (sets.containsKey(name)) {
                    return 400 to "Bad Request: sticker set name is already occupied"
                }
                val limit = System.getProperty("stqr.functions.setLimit", "100").toInt()
                if (sets.values.count { it.ownerId == ownerId } >= limit) {
                    return 429 to "Too Many Requests: retry later"
                }
                readImage(request["stickerId"]) ?: return 400 to "Bad Request: wrong file type"
                val set = StickerSet(name, request["packName"].toString(), ownerId)
                set.stickers.add(Sticker(UUID.randomUUID().toString(), request["stickerEmoji"].toString()))
                sets[name] = set
                return 200 to "OK"
            }
            "addStickerNew" -> {
                val set = sets[setName(request["packId"])]
                if (set == null || readImage(request["stickerId"]) == null) {
                    return 400 to "Error occur while sticker add"
                }
                set.stickers.add(Sticker(UUID.randomUUID().toString(), request["stickerEmoji"].toString()))
                return 200 to "OK"
            }
            "deleteSticker" -> {
                val fileId = request["stickerId"]
                val set = sets.values.firstOrNull { set -> set.stickers.any { it.fileId == fileId } }
                    ?: return 400 to "Bad Request: STICKER_ID_INVALID"
                set.stickers.removeAll { it.fileId == fileId }
                return 200 to "OK"
            }
            "getPack" -> {
                val set = sets[setName(request["packId"])] ?: return 400 to "Bad Request: STICKERSET_INVALID"
                val stickers = set.stickers.map { mapOf("file_id" to it.fileId, "emoji" to it.emoji) }
                return 200 to gson.toJson(mapOf("stickers" to stickers))
            }
            "testRequest" -> {
                sets[setName(request["packId"])] ?: return 400 to "Bad Request: STICKERSET_INVALID"
                return 200 to "OK"
            }
        }
        return 404 to "Not Found"
    }
}
