/*
 * Badge definition; isUnlocked decides whether the badge unlocks by testing a given Stats value.
 */
package com.ixverix.zubko.data

data class BadgeDef(
    val id: String,
    val title: String,
    val description: String,
    val emoji: String,
    val isUnlocked: (Stats) -> Boolean,
)
