/*
 * Holds serializable reminder preferences: a notification switch, a list of reminder slots, and
 * separately toggled morning and evening brushing times, each with a default.
 */
package com.ixverix.zubko.data

import kotlinx.serialization.Serializable

@Serializable
data class ReminderSettings(
    val notificationsEnabled: Boolean = true,
    val slots: List<ReminderSlot> = defaultSlots(),
    val morningBrushEnabled: Boolean = true,
    val morningBrushHour: Int = 7,
    val morningBrushMinute: Int = 0,
    val eveningBrushEnabled: Boolean = true,
    val eveningBrushHour: Int = 21,
    val eveningBrushMinute: Int = 0,
) {
    companion object {
        /**
         * Builds a new three-slot list, ordered by time of day, on each call; it also serves as
         * the slots value when decoding lacks that field.
         */
        fun defaultSlots(): List<ReminderSlot> = listOf(
            ReminderSlot("put_on", "Stavi protezu", 7, 30),
            ReminderSlot("clean", "Očisti protezu", 14, 0),
            ReminderSlot("take_off", "Skini protezu", 20, 30)
        )
    }
}
