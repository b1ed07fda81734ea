/*
 * Serializable user profile; every field defaults to empty or zero, so fields absent from the
 * input still decode.
 */
package com.ixverix.zubko.data

import kotlinx.serialization.Serializable

@Serializable
data class UserProfile(
    val name: String = "",
    val age: Int = 0,
    val braceType: String = "",
    val parentEmail: String = "",
    val createdAtMillis: Long = 0L
)
