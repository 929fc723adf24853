/*
 * Syncs a local Pack with a remote sticker set through HTTP functions under serverUrl, sending a
 * Firebase ID token in the Authorization header. send works as a step loop: each pass gets a token
 * through requestAuthToken and performs one action (fetch a download link, create the pack, add
 * one sticker, delete one sticker, or fetch the pack to match file ids). It then changes pack and
 * sticker flags, saves through UserFacade.updatePack, and calls send again on the shared instance.
 * completion gets a companion RESPONSE code only when no token is available, the fetch step
 * finishes or an error path gives up. create, add, delete and get are asynchronous POST wrappers
 * whose callbacks run on OkHttp threads, and the token with its expiry is cached in the instance
 * between calls.
 */
package by.pellarex.stqr.interactors

import by.pellarex.stqr.common.utils.StringUtils
import by.pellarex.stqr.model.Pack
import by.pellarex.stqr.presentation.StqrApplication
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.GsonBuilder
import java.io.IOException
import java.util.UUID
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Every instance keeps its own token cache, but send always continues on the companion instance,
 * so from the second pass on a sync uses that instance's cache.
 */
class BotFacade {

    /**
     * Last ID token from Firebase; null until the first successful request, and cleared again
     * after a TOKEN_EXPIRED error.
     */
    private var authToken : String? = null
    // Seconds since the epoch at which the cached authToken expires.
    private var authTokenExpiry = 0L
    /**
     * Read from the system property on every access, so a change takes effect on the next request;
     * endpoint names are appended with no separator, so the value must end with a slash.
     */
    val serverUrl get() = System.getProperty("stqr.functions.url", "https://cloud-functions.example/")
    /**
     * Request bodies keep characters such as <, > and & as they are instead of writing them as
     * unicode escapes.
     */
    val gson = GsonBuilder().disableHtmlEscaping().create()
    val JSON = MediaType.parse("application/json; charset=utf-8")
    /**
     * Attached to the client, but init sets its level to NONE, so it logs nothing unless the level
     * is raised.
     */
    private val logging = HttpLoggingInterceptor()
    val client = OkHttpClient.Builder()
        .addInterceptor(logging)
        .build()
    companion object {
        // Result codes given to send's completion: RESPONSE_OK on success, while each other code
        // names the step that gave up.
        val RESPONSE_OK = 0
        val RESPONSE_PACK_CREATE_ERROR = 1
        val RESPONSE_STICKER_ADD_ERROR = 2
        val RESPONSE_STICKER_DELETE_ERROR = 3
        val RESPONSE_PACK_FETCH_ERROR = 4
        // Given when a create returns 429 and the config has no further non-empty owner id to try.
        val RESPONSE_PACK_CREATE_FAILURE_LIMIT = 5
        // Shared instance that send's recursive passes always go through.
        val instance = BotFacade()
    }

    init {

        logging.level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Each pass handles at most one sticker, saves the pack and recurses, so a pack with many
     * stickers takes one network round trip per sticker. completion may run on an OkHttp thread or
     * on the Firebase listener's thread, and is called once per sync at most.
     */
    fun send(pack: Pack, completion: (Int) -> Unit) {
        // With a valid cached token this callback runs at once on the caller's thread; otherwise
        // it runs from Firebase's completion listener.
        requestAuthToken { authToken ->
            if (authToken != null) {
                // Download links are fetched first, one sticker per pass, because the create and
                // add requests send downloadURL as the sticker id. A null link is stored as an
                // empty string, and the pass starts over.
                val unpublishedStickerWithoutLink = pack.unpublishedStickerWithoutLink()
                if (unpublishedStickerWithoutLink != null) {
                    UserFacade.instance.getDownloadUrlFor(unpublishedStickerWithoutLink.imageURL) { url ->
                        unpublishedStickerWithoutLink.downloadURL = url ?: ""
                        println("got download url: $url")
                        instance.send(pack, completion)
                    }
                } else {
                    // Once the pack exists remotely, a pass adds one unpublished sticker if there
                    // is one, else deletes one sticker, else reconciles file ids and finishes.
                    if (pack.publishedByBot) {
                        val sticker = pack.unpublishedSticker()
                        val stickerUrl = sticker?.downloadURL
                        val deletingSticker = pack.deleteSticker()
                        if (sticker != null && stickerUrl != null) {
                            // Only HTTP 400 is retried or skipped. Any other status, or a
                            // transport error whose message arrives in the code slot, ends with
                            // RESPONSE_STICKER_ADD_ERROR.
                            instance.add(mapOf("stickerId" to stickerUrl, "stickerEmoji" to sticker.emoji), pack.packId, pack.ownerId(), authToken, {
                                // The flag is set and the pack saved before the next pass reads
                                // the pack again.
                                sticker.publishedByBot = true
                                UserFacade.instance.updatePack(pack)
                                instance.send(pack, completion)
                            }, { code, message ->
                                when (code) {
                                    "400" -> {
                                        // Only this exact server message starts a re-upload, and
                                        // only once per sticker because of reuploaded. Any other
                                        // 400, or a repeat failure after a re-upload, marks the
                                        // sticker ignored and the loop continues.
                                        if (message == "Error occur while sticker add" && !sticker.reuploaded) {
                                            // Cleared so the stale link is not sent again; the add
                                            // branch needs a non-null downloadURL, so it skips
                                            // this sticker until a new link is set.
                                            sticker.downloadURL = null
                                            val userId = UserFacade.instance.user?.id ?: ""
                                            // A fresh random file name under the user's folder;
                                            // with no signed-in user the folder segment is empty.
                                            val path = "images/$userId/${UUID.randomUUID()}.png"
                                            ImageUploader.reuploadImage(StqrApplication.instance, sticker.imageURL, path) { success ->
                                                if (!success) {
                                                    sticker.ignored = true
                                                } else {
                                                    // The new path replaces imageURL, so any link
                                                    // fetched later points at the re-uploaded file.
                                                    sticker.imageURL = path
                                                    sticker.reuploaded = true
                                                }

                                                instance.send(pack, completion)
                                            }

                                        } else {
                                            sticker.ignored = true
                                            instance.send(pack, completion)
                                        }
                                    }
                                    else -> completion(RESPONSE_STICKER_ADD_ERROR)
                                }
                            })
                        } else if (deletingSticker != null) {
                            // Deletion is keyed by fileId. A 400 is handled like success: the
                            // sticker is marked unpublished, the pack saved, and the loop goes on.
                            // Any other status or transport error ends with
                            // RESPONSE_STICKER_DELETE_ERROR.
                            instance.delete(mapOf("stickerId" to deletingSticker.fileId), authToken, {
                                deletingSticker.publishedByBot = false
                                UserFacade.instance.updatePack(pack)
                                instance.send(pack, completion)
                            }, { code ->
                                when (code) {
                                    "400" -> {
                                        deletingSticker.publishedByBot = false
                                        UserFacade.instance.updatePack(pack)
                                        instance.send(pack, completion)
                                    }
                                    else -> {
                                        completion(RESPONSE_STICKER_DELETE_ERROR)
                                    }
                                }
                            })
                        } else {
                            // Final step: fetch the remote sticker list and fill in file ids for
                            // local published stickers that lack one. A 400 still ends with
                            // RESPONSE_OK; other failures end with RESPONSE_PACK_FETCH_ERROR.
                            instance.get(mapOf("packId" to pack.packId, "packName" to pack.name), authToken, { stickers ->
                                // Give published stickers without a file id the unknown file id returned for the same emoji
                                stickers?.forEach {
                                    val fileId = it["file_id"] as? String
                                    val emoji = it["emoji"] as? String
                                    // Matching is by emoji only, and matched stickers gain a file
                                    // id, so duplicates are spread in order. Example: remote A and
                                    // B both with emoji x, and two local x stickers with empty
                                    // fileId: the first local one gets A, then no longer
                                    // qualifies, so the second gets B.
                                    val similarSticker = pack.stickers.firstOrNull {
                                        !it.deleted && !it.hidden && it.publishedByBot && it.fileId.isEmpty() && it.emoji == emoji
                                    }

                                    // The id list is rebuilt for each returned sticker, so ids
                                    // assigned earlier in this loop count, and an id already held
                                    // locally is never given out twice. A null file_id passes this
                                    // test but is stopped by the null check below.
                                    if (fileId !in pack.stickers.map { it.fileId }) {
                                        if (similarSticker != null && fileId != null) {
                                            similarSticker.fileId = fileId
                                        }
                                    }
                                }

                                // Saved even when no file id changed; the loop then ends.
                                UserFacade.instance.updatePack(pack)
                                completion(RESPONSE_OK)
                            }, { code ->
                                when (code) {
                                    "400" -> {
                                        completion(RESPONSE_OK)
                                    }
                                    else -> {
                                        completion(RESPONSE_PACK_FETCH_ERROR)
                                    }
                                }
                            })
                        }

                    } else {
                        // The pack does not exist remotely yet, so the first unpublished sticker
                        // with a link is sent together with the pack id, name and owner to create
                        // it.
                        val sticker = pack.unpublishedSticker()
                        val stickerUrl = sticker?.downloadURL
                        val packOwnerId = pack.ownerId()

                        if (sticker != null && stickerUrl != null) {
                            instance.create(mapOf("packId" to pack.packId, "packOwnerId" to packOwnerId,
                                    "packName" to pack.name, "stickerId" to stickerUrl,
                                    "stickerEmoji" to sticker.emoji), authToken, {
                                // Setting pack.publishedByBot sends the next pass into the add
                                // branch for the remaining stickers; the owner that succeeded is
                                // recorded in packOwnerId.
                                sticker.publishedByBot = true
                                pack.publishedByBot = true
                                pack.packOwnerId = packOwnerId
                                UserFacade.instance.updatePack(pack)
                                instance.send(pack, completion)
                            }, { code, message ->
                                when (code) {
                                    "429" -> {
                                        // Limit reached for this owner: retry with the next configured owner id
                                        val index = ConfigFacade.instance.ownerIds.indexOf(pack.ownerId())

                                        // Example: ownerIds [a, b, ""] with owner a gives index 0,
                                        // so the pack switches to b. With owner b the next entry
                                        // is empty, so the result is
                                        // RESPONSE_PACK_CREATE_FAILURE_LIMIT. An owner that is not
                                        // in the list gives index -1, so ownerIds[0] is tried.
                                        if (index < ConfigFacade.instance.ownerIds.size - 1 && ConfigFacade.instance.ownerIds[index + 1].isNotEmpty()) {
                                            pack.packOwnerId = ConfigFacade.instance.ownerIds[index + 1];
                                            instance.send(pack, completion)
                                        } else {
                                            completion(RESPONSE_PACK_CREATE_FAILURE_LIMIT)
                                        }
                                    }
                                    "400" -> {
                                        when (message) {
                                            "Bad Request: sticker set name is already occupied", "Bad Request: SHORTNAME_OCCUPY_FAILED", "Bad Request: invalid sticker set name is specified" -> {
                                                // A name conflict or rejected name gets a new random
                                                // 12-character packId, and the create is retried
                                                // with the same sticker.
                                                pack.packId = StringUtils.getRandomString(12)
                                                instance.send(pack, completion)
                                            }
                                            "Bad Request: wrong type of the web page content", "Bad Request: wrong file type" -> {

                                                // The same one-time re-upload as in the add branch;
                                                // a sticker that was already re-uploaded is ignored
                                                // instead.
                                                if (!sticker.reuploaded) {
                                                    sticker.downloadURL = null
                                                    val userId = UserFacade.instance.user?.id ?: ""
                                                    val path = "images/$userId/${UUID.randomUUID()}.png"
                                                    ImageUploader.reuploadImage(StqrApplication.instance, sticker.imageURL, path) { success ->
                                                        if (!success) {
                                                            sticker.ignored = true
                                                        } else {
                                                            sticker.imageURL = path
                                                            sticker.reuploaded = true
                                                        }

                                                        instance.send(pack, completion)
                                                    }
                                                } else {
                                                    sticker.ignored = true
                                                    instance.send(pack, completion)
                                                }
                                            }
                                            else -> {
                                                // Any other 400 drops this sticker, and the next
                                                // pass retries the create without it.
                                                sticker.ignored = true
                                                instance.send(pack, completion)
                                            }
                                        }
                                    }
                                    else -> {
                                        // Other statuses, and transport errors whose message
                                        // arrives in the code slot, end the sync.
                                        println(code)
                                        completion(RESPONSE_PACK_CREATE_ERROR)
                                    }
                                }
                            })
                        }
                    }
                }
            } else {
                // Without a token no request is made, and the sync ends at once.
                completion(RESPONSE_PACK_CREATE_ERROR)
            }
        }
    }

    /**
     * Hands callback a token from the cache or from a Firebase request without forced refresh, or
     * null when none can be had.
     */
    fun requestAuthToken(callback: (String?) -> (Unit)) {
        // Copied to a local for the smart cast. A cached token is reused until it expires.
        val token = authToken
        if (token != null && System.currentTimeMillis() / 1000 < authTokenExpiry) {
            callback.invoke(token)
        } else {
            println("Request auth token")
            // With no signed-in user, no token or a failed request the callback gets null. This
            // listener runs on the main thread, unlike the HTTP callbacks.
            FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnCompleteListener { result ->

                try {
                    // result.result throws for a failed task.
                    result.result?.token?.let {
                        println("Got auth token")
                        authToken = it
                        // Stored with the token; the cache check compares it against the current
                        // time in seconds.
                        authTokenExpiry = result.result.expirationTimestamp
                        callback.invoke(it)
                    } ?: callback.invoke(null)
                } catch (e: Exception) {
                    // Only a TOKEN_EXPIRED message clears the cached token; other errors keep it,
                    // and in both cases the callback gets null.
                    if (e.message?.contains("TOKEN_EXPIRED") == true) {
                        println("Token expired logout")
                        authToken = null
                    }
                    callback.invoke(null)

                    println(e.localizedMessage)
                }

            } ?: callback.invoke(null)
        }
    }

    /**
     * Posts the map as JSON to deleteSticker. Only HTTP 200 counts as success; otherwise onFailure
     * gets the status code as text, or the exception message for a transport error, so a caller
     * matching "400" sees only real 400 responses.
     */
    fun delete(sticker: Map<String, Any?>, token: String, onSuccess: () -> Unit, onFailure: (String?) -> Unit) {

        val json = gson.toJson(sticker)

        val body = RequestBody.create(JSON, json)
        val request = Request.Builder()
                .header("Authorization", token)
                .url(serverUrl + "deleteSticker")
                .post(body)
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call?, response: Response?) {

                if (response != null && response.code() == 200) {
                    onSuccess.invoke()
                } else {
                    onFailure.invoke(response?.code().toString())
                }

                // The body is read only after the callbacks, for logging; ResponseBody.string()
                // consumes it, so it can be read only once.
                println("delete stqr response = ${response?.body()?.string()}")
            }

            override fun onFailure(call: Call?, e: IOException?) {
                onFailure.invoke(e?.localizedMessage)
                println("delete stqr error = ${e?.localizedMessage}")
            }
        })
    }

    /**
     * Copies the map so packId and packOwnerId are added without changing the caller's map, then
     * posts the result to addStickerNew.
     */
    fun add(sticker: Map<String, Any?>, packId: String, packOwnerId: String, token: String, onSuccess: () -> Unit, onFailure: (String?, String?) -> Unit) {

        val mutableSticker = sticker.toMutableMap()
        mutableSticker["packId"] = packId
        mutableSticker["packOwnerId"] = packOwnerId

        val json = gson.toJson(mutableSticker)

        val body = RequestBody.create(JSON, json)
        val request = Request.Builder()
                .header("Authorization", token)
                .url(serverUrl + "addStickerNew")
                .post(body)
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call?, response: Response?) {

                // Read before the callbacks because string() consumes the body; the same text
                // serves as the failure message and the log line.
                val errorMessage = response?.body()?.string()

                if (response != null && response.code() == 200) {
                    onSuccess.invoke()
                } else {
                    onFailure.invoke(response?.code().toString(), errorMessage)
                }

                println("add stqr response = $errorMessage")
            }

            override fun onFailure(call: Call?, e: IOException?) {
                onFailure.invoke(e?.localizedMessage, null)
                println("add stqr error = ${e?.localizedMessage}")
            }
        })
    }

    /**
     * Posts the pack fields to createPackTelegram. On a non-200 response onFailure gets the status
     * code as text plus the body text, which send matches against exact server messages.
     */
    fun create(pack: Map<String, Any?>, token: String, onSuccess: () -> Unit, onFailure: (String?, String?) -> Unit) {

        val json = gson.toJson(pack)

        val body = RequestBody.create(JSON, json)
        val request = Request.Builder()
                .header("Authorization", token)
                .url(serverUrl + "createPackTelegram")
                .post(body)
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call?, response: Response?) {

                val errorMessage = response?.body()?.string()

                if (response != null && response.code() == 200) {
                    onSuccess.invoke()
                } else {
                    onFailure.invoke(response?.code().toString(), errorMessage)
                }

                println("create pack response = $errorMessage")
            }

            override fun onFailure(call: Call?, e: IOException?) {
                onFailure.invoke(e?.localizedMessage, null)
                println("create pack error = ${e?.localizedMessage}")
            }
        })
    }

    /**
     * Posts to getPack and passes on only the "stickers" entry, as null when it is missing or not
     * a list. A non-200 response is closed before onFailure gets its status code.
     */
    fun get(pack: Map<String, Any?>, token: String, onSuccess: (List<Map<String, Any>>?) -> Unit, onFailure: (String?) -> Unit) {

        val json = gson.toJson(pack)
        val body = RequestBody.create(JSON, json)
        val request = Request.Builder()
                .header("Authorization", token)
                .url(serverUrl + "getPack")
                .post(body)
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                if (response.code() == 200) {
                    val json = response.body()?.string()
                    if (json != null) {
                        // Gson parses nested objects into maps and numbers into Double, which is
                        // why callers read fields with safe casts.
                        val map = gson.fromJson(json, mutableMapOf<String, Any?>().javaClass)
                        onSuccess.invoke(map["stickers"] as? List<Map<String, Any>>)
                    } else {
                        onFailure.invoke("JSON parse error")
                    }
                } else {
                    response.close()
                    onFailure.invoke(response.code().toString())
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                onFailure.invoke(e.localizedMessage)
            }
        })
    }

    /**
     * Posts packId, userId and the current user's uid to testRequest with a token from
     * requestAuthToken; only HTTP 200 calls success, and any other status or transport error calls
     * failure.
     */
    fun testFunc(packId: String, userId : String, success: () -> Unit, failure: () -> Unit) {
        requestAuthToken { authToken ->
            if (authToken != null) {

                val pack: MutableMap<String, Any?> = mutableMapOf(
                    "packId" to packId,
                    "userId" to userId,
                    "followerId" to UserFacade.instance.uid
                )

                val json = gson.toJson(pack)


                val body = RequestBody.create(JSON, json)
                val request = Request.Builder()
                    .header("Authorization", authToken)
                    .url(serverUrl + "testRequest")
                    .post(body)
                    .build()
                client.newCall(request).enqueue(object : Callback {
                    override fun onResponse(call: Call?, response: Response?) {
                        if (response != null && response.code() == 200) {
                            success.invoke()
                        } else {
                            failure.invoke()
                        }

                        println("test func response = ${response?.body()?.string()}")
                    }

                    override fun onFailure(call: Call?, e: IOException?) {
                        failure.invoke()
                        println("test func error = ${e?.localizedMessage}")
                    }
                })
            }
        }
    }

}
