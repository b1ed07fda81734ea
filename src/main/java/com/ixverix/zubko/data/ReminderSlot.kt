/*
 * Serializable titled reminder set by hour and minute, enabled by default.
 */
package com.ixverix.zubko.data

import kotlinx.serialization.Serializable

@Serializable
data class ReminderSlot(
    val id: String,
    val title: String,
    val hour: Int,
    val minute: Int,
    val enabled: Boolean = true,
)
