/*
 * Defines the five fixed carousel slides as a closed set of subtypes. Each subtype is mapped by
 * `when` expressions to a drawable and a string resource, and CarouselPage.newInstance reads these
 * into fragment arguments.
 */
package by.pellarex.stqr.presentation.main.adapter

import by.pellarex.stqr.R

sealed class CarouselItem {
    class Background : CarouselItem()
    class Logo : CarouselItem()
    class Packs : CarouselItem()
    class Noads : CarouselItem()
    class Publishing : CarouselItem()

    /**
     * This covers every sealed subtype with no else branch, so a new subtype without a branch here
     * will not compile.
     */
    val imageId: Int get() = when(this) {
        is Background   -> R.drawable.carousel_item_1_0
        is Logo         -> R.drawable.carousel_item_2_0
        is Packs        -> R.drawable.carousel_item_3_0
        is Noads        -> R.drawable.carousel_item_4_0
        is Publishing   -> R.drawable.carousel_item_5_0
    }

    /**
     * Only Background and Logo have a second image. Null for the rest means their pages never
     * crossfade.
     */
    val secondImageId: Int? get() = when(this) {
        is Background   -> R.drawable.carousel_item_1_1
        is Logo         -> R.drawable.carousel_item_2_1
        else            -> null
    }

    val titleId: Int get() = when(this) {
        is Background   -> R.string.subscription_carousel_1
        is Logo         -> R.string.subscription_carousel_2
        is Packs        -> R.string.subscription_carousel_3
        is Noads        -> R.string.subscription_carousel_4
        is Publishing   -> R.string.subscription_carousel_5
    }
}
