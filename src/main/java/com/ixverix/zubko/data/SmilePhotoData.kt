package com.ixverix.zubko.data

import kotlinx.serialization.Serializable

/**
 * A diary photo inside a backup file: the entry with its picture as base64.
 */
@Serializable
data class SmilePhotoData(
    val id: String,
    val dateMillis: Long,
    val fileName: String,
    val note: String = "",
    val base64: String,
)
