/*
 * Serializable report record; decoding needs id, dateMillis and text, while sent defaults to
 * false.
 */
package com.ixverix.zubko.data

import kotlinx.serialization.Serializable

@Serializable
data class WeeklyReport(
    val id: String,
    val dateMillis: Long,
    val text: String,
    val sent: Boolean = false
)
