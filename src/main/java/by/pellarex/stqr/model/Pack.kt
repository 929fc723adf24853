/*
 * Stores a sticker pack's fields and sticker list, and answers queries over that list by filtering
 * on the hidden, published, publishedByBot, deleted and ignored flags. publish and
 * unpublishAllStickersWith change flags in place, so later queries see the change. ownerId falls
 * back to the signed-in user's Telegram id, then the first configured owner id.
 */
package by.pellarex.stqr.model

import android.net.Uri
import by.pellarex.stqr.interactors.ConfigFacade
import by.pellarex.stqr.interactors.UserFacade

data class Pack(

        override var id: String = "",

        var name: String = "",
        var packId: String = "",
        var packOwnerId: String = "",
        var telegramPackId: String = "",

        var stickers: MutableList<Stqr> = mutableListOf(),

        var published: Boolean = false,
        var whatsapped: Boolean = false,
        var hidden: Boolean = false,
        var publishedByBot: Boolean = false,

        var created: Double = 0.0,
        var modified: Double = 0.0,

        var shareLink: String = "",
        var creatorId: String = ""

) : BaseModel {

    /**
     * Requires publishedByBot and a non-empty fileId; repeated calls return the same sticker until
     * its flags change.
     */
    fun deleteSticker(): Stqr? = stickers
            .firstOrNull { it.publishedByBot && it.deleted && it.fileId.isNotEmpty() }

    /**
     * Unlike deleteSticker, this checks published and ignores fileId.
     */
    fun deletionCandidates() = stickers.filter { it.published && it.deleted }

    /**
     * Keeps each candidate emoji once in first-seen order, e.g. A, B, A gives [A, B].
     */
    fun deletionEmojis() = deletionCandidates()
            .fold(mutableListOf<String>(), { accumulator, delSticker ->
                if (!accumulator.contains(delSticker.emoji)) {
                    accumulator.add(delSticker.emoji)
                }
                accumulator
            })

    /**
     * Published stickers still qualify here, unlike unpublishedSticker.
     */
    fun unpublishedStickerWithoutLink(): Stqr? = stickers
            .filterNot { it.hidden || it.publishedByBot || it.deleted }
            .find { it.downloadURL == null }

    /**
     * Also skips ignored stickers, which the count queries keep.
     */
    fun unpublishedSticker(): Stqr? = stickers
            .filterNot { it.hidden || it.publishedByBot || it.published || it.deleted || it.ignored }
            .firstOrNull()

    /**
     * Stickers with publishedByBot set still count here.
     */
    fun unpublishedStickerCount() = stickers
            .filterNot { it.hidden || it.published || it.deleted }
            .size

    fun visibleStickerCount() = stickers
            .filterNot { it.hidden || it.deleted }
            .size

    fun firstVisibleSticker(): Stqr? = stickers
            .filterNot { it.hidden || it.deleted }
            .firstOrNull()

    // Marks every visible, unpublished copy of the given sticker image as published
    fun publish(sticker: Stqr) {
        // Copies already published are skipped; no match changes nothing.
        stickers
                .filterNot { it.hidden || it.published || it.deleted }
                .filter { it.imageURL == sticker.imageURL }
                .forEach { it.published = true }
    }

    /**
     * Also clears hidden and deleted stickers with a listed emoji.
     */
    fun unpublishAllStickersWith(emojis: List<String>) {
        stickers
                .filter { emojis.contains(it.emoji) }
                .forEach { it.published = false }
    }

    fun packTelegramURL(): Uri = Uri.parse("https://t.me/addstickers/${packId}_by_stqr_bot")

    /**
     * first() throws if ownerIds is empty and no user Telegram id exists.
     */
    fun ownerId(): String = when (packOwnerId.isEmpty()) {
        true -> UserFacade.getInstance().user?.telegramId
                ?: ConfigFacade.getInstance().ownerIds.first()
        false -> packOwnerId
    }
}
