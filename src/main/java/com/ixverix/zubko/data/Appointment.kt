/*
 * Serializable appointment record; a missing note or attended field decodes as empty text or
 * false.
 */
package com.ixverix.zubko.data

import kotlinx.serialization.Serializable

@Serializable
data class Appointment(
    val id: String,
    val dateMillis: Long,
    val note: String = "",
    val attended: Boolean = false,
)
