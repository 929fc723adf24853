/*
 * Shared base names for image files that are written and looked up by name.
 */
package by.pellarex.stqr.presentation.main.common

const val FILE_NAME_IMAGE = "image"

const val FILE_NAME_CROPPED = "cropped"

const val FILE_NAME_ERASED = "erased"

const val FILE_NAME_STICKER = "sticker"

const val FILE_NAME_IMAGE_LOGO = "image_logo"

const val FILE_NAME_PHOTO = "photo"
