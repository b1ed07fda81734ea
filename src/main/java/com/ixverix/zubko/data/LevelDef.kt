/*
 * Holds one level's title, minimum points threshold and emoji.
 */
package com.ixverix.zubko.data

data class LevelDef(val title: String, val minXp: Int, val emoji: String)
