package com.ixverix.zubko.ui.screens

private data class Lesson(val emoji: String, val title: String, val body: String)
