/*
 * Serializable record of one path, with its optional color, eraser radius, scale and matrix, all
 * fixed at creation.
 */
package by.pellarex.stqr.presentation.main.view.eraser

import by.pellarex.stqr.presentation.base.common.SerializableMatrix
import by.pellarex.stqr.presentation.base.common.SerializablePath

import java.io.Serializable

internal data class PathConfig(
    val path: SerializablePath,
    val color: Int?,
    val eraserRadius: Float,
    val scale: Float,
    val matrix: SerializableMatrix
) : Serializable
