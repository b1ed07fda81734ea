/*
 * Holds one lesson's emoji, title and body text as a plain value.
 */
package com.ixverix.zubko.ui.screens

internal data class Lesson(val emoji: String, val title: String, val body: String)
