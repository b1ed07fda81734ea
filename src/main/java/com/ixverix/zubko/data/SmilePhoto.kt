/*
 * Serializable record of a stored photo file, dated in milliseconds, optional note.
 */
package com.ixverix.zubko.data

import kotlinx.serialization.Serializable

@Serializable
data class SmilePhoto(
    val id: String,
    val dateMillis: Long,
    val fileName: String,
    val note: String = "",
)
