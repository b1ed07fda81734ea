/*
 * Holds one wear session as a serializable value whose end time may be absent.
 */
package com.ixverix.zubko.data

import kotlinx.serialization.Serializable

/**
 * The null default lets endTimestamp be omitted when constructing or decoding.
 */
@Serializable
data class WearSessionRecord(
    val id: String,
    val startTimestamp: Long,
    val endTimestamp: Long? = null,
    val timezone: String,
    val createdAt: Long,
)
