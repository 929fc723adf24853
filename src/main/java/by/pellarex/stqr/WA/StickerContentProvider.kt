/*
 * Serves one user's sticker packs from a JSON file through a content provider. A "prepare" call
 * sets uid, and every later query or file request rereads that user's file through readContents
 * and walks it with packs and stickers. query turns the matching packs into a metadata cursor, or
 * one pack's stickers into a stickers cursor. openAssetFile returns a read-only descriptor only
 * for a file that the named pack lists. uid is the only state the calls share, so requests made
 * before "prepare" find no packs.
 */
package by.pellarex.stqr.WA

import android.content.ContentProvider
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import by.pellarex.stqr.common.utils.newPicture
import by.pellarex.stqr.common.utils.waJsonFile
import org.json.JSONObject
import java.io.FileNotFoundException

/**
 * Serves the sticker packs of the contents.json that MainActivity.writeWAConfig wrote for the user
 * named by the last "prepare" call. WhatsApp asks for metadata (all packs), metadata/<identifier>,
 * stickers/<identifier> and the files at stickers_asset/<identifier>/<file name>.
 */
class StickerContentProvider : ContentProvider() {

    companion object {
        /**
         * Clients reach the provider through this URI, so its authority has to match the one the
         * provider is registered under.
         */
        val AUTHORITY_URI: Uri = Uri.parse("content://by.pellarex.stqr.stickercontentprovider")
    }

    /**
     * The user whose contents.json is served; null until "prepare" is called.
     */
    private var uid: String? = null

    /**
     * Nothing is loaded up front, because each request reads its data from disk, so creation
     * cannot fail.
     */
    override fun onCreate(): Boolean = true

    /**
     * Any other method name is ignored. A null arg resets uid to null, and after that every query
     * finds no packs.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method == "prepare") {
            uid = arg
        }
        return null
    }

    /**
     * An unknown identifier, or no prepared contents.json, gives an empty cursor.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // For ".../metadata/abc" the segments are ["metadata", "abc"]. "metadata" alone lists
        // every pack, and "metadata/abc" keeps only the pack whose identifier is "abc".
        val segments = uri.pathSegments
        val contents = readContents()
        // A URI with no path has no first segment, so it reaches the else branch and throws. A
        // stickers URI with an unknown identifier finds a null pack and gets an empty cursor.
        return when (segments.firstOrNull()) {
            "metadata" -> packsCursor(contents, packs(contents).filter { segments.size < 2 || it.optString("identifier") == segments[1] })
            "stickers" -> stickersCursor(packs(contents).firstOrNull { it.optString("identifier") == segments.getOrNull(1) })
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    /**
     * Only the tray and sticker files the pack names are served. They lie where ImageUploader saved
     * them: newPicture("images/<uid>/<file name>"), the folder of the user's sticker uploads.
     */
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor {
        val segments = uri.pathSegments
        val pack = packs(readContents()).firstOrNull { it.optString("identifier") == segments.getOrNull(1) }
        val fileName = segments.getOrNull(2)
        // All four checks must pass: exactly three segments, "stickers_asset" first, a known pack,
        // and a name that pack lists. So "stickers_asset/p1/a.webp" is served only if pack p1
        // names a.webp as a sticker or its tray image.
        if (segments.size != 3 || segments[0] != "stickers_asset" || pack == null || fileName !in fileNames(pack)) {
            throw FileNotFoundException(uri.toString())
        }
        val file = newPicture("images/$uid/$fileName")
        // Offset 0 with UNKNOWN_LENGTH hands over the whole file. The descriptor is read-only
        // whatever mode is asked for.
        return AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH)
    }

    override fun getType(uri: Uri): String? = null

    /**
     * No writes: insert, delete and update all throw.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
            throw UnsupportedOperationException()

    /**
     * The file is read again on every call, so a rewritten file is seen at once. No uid or no file
     * gives null, and malformed JSON throws JSONException.
     */
    private fun readContents(): JSONObject? {
        val file = uid?.let { waJsonFile(it) }
        return if (file != null && file.exists()) JSONObject(file.readText()) else null
    }

    private fun packs(contents: JSONObject?): List<JSONObject> {
        // Null contents gives an empty list, but contents without "sticker_packs" throws, because
        // getJSONArray requires the key.
        val packs = contents?.getJSONArray("sticker_packs") ?: return emptyList()
        return (0 until packs.length()).map { packs.getJSONObject(it) }
    }

    private fun stickers(pack: JSONObject): List<JSONObject> {
        // A pack without "stickers" throws here, and so does every caller.
        val stickers = pack.getJSONArray("stickers")
        return (0 until stickers.length()).map { stickers.getJSONObject(it) }
    }

    private fun fileNames(pack: JSONObject): List<String> =
            stickers(pack).map { it.optString("image_file") } + pack.optString("tray_image_file")

    /**
     * Each row added below follows this column order. Ten values come from the pack, and the two
     * link columns come from the top level of contents, the iOS one under the key
     * "ios_app_store_link".
     */
    private fun packsCursor(contents: JSONObject?, packs: List<JSONObject>): Cursor {
        val cursor = MatrixCursor(arrayOf(
                "sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon",
                "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
                "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
                "sticker_pack_license_agreement_website", "image_data_version",
                "whatsapp_will_not_cache_stickers", "animated_sticker_pack"))
        packs.forEach {
            // contents.json holds no data version and no cache or animation flags: version "1",
            // cached, not animated.
            cursor.addRow(arrayOf<Any?>(
                    it.optString("identifier"), it.optString("name"), it.optString("publisher"),
                    it.optString("tray_image_file"), contents?.optString("android_play_store_link"),
                    contents?.optString("ios_app_store_link"), it.optString("publisher_email"),
                    it.optString("publisher_website"), it.optString("privacy_policy_website"),
                    it.optString("license_agreement_website"), "1", 0, 0))
        }
        return cursor
    }

    private fun stickersCursor(pack: JSONObject?): Cursor {
        val cursor = MatrixCursor(arrayOf("sticker_file_name", "sticker_emoji"))
        // A null pack still gives a cursor with both columns and no rows.
        if (pack != null) {
            stickers(pack).forEach {
                // The emojis are joined with commas, so ["a", "b"] becomes "a,b". A sticker
                // without "emojis" throws.
                val emojis = it.getJSONArray("emojis")
                cursor.addRow(arrayOf<Any?>(it.optString("image_file"), (0 until emojis.length()).joinToString(",") { i -> emojis.optString(i) }))
            }
        }
        return cursor
    }
}
