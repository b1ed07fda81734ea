/*
 * Shows a form for booking a new appointment: the user confirms a day and a time in separate
 * dialogs, adds an optional note, and saves. All form state lives in remembered variables, and
 * three boolean flags decide which dialog is composed on top of the form. Saving joins the
 * local-midnight day with the chosen hour and minute into epoch millis, hands it to the view
 * model, and then calls onBack. The top back button passes through a check that asks for
 * confirmation if unsaved input would be lost. Many visible texts switch between Cyrillic and
 * Latin spellings of the same words, depending on the current script.
 */
package com.ixverix.zubko.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Notes
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixverix.zubko.ZubkoViewModel
import com.ixverix.zubko.data.ScriptType
import com.ixverix.zubko.ui.LocalScript
import com.ixverix.zubko.ui.formatDateLong
import com.ixverix.zubko.ui.formatTime
import com.ixverix.zubko.ui.components.GradientButton
import com.ixverix.zubko.ui.components.SectionCard
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.components.ZubkoPose
import com.ixverix.zubko.ui.components.ZubkoTron
import com.ixverix.zubko.ui.components.bouncyClick
import com.ixverix.zubko.ui.theme.BabyBlue
import com.ixverix.zubko.ui.theme.CloudWhite
import com.ixverix.zubko.ui.theme.DeepNavy
import com.ixverix.zubko.ui.theme.IceBlue
import com.ixverix.zubko.ui.theme.SkyBlue
import com.ixverix.zubko.ui.theme.SkyBlueDark
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Calendar

/**
 * The opt-in is needed because the Material 3 date and time picker states used below are marked
 * experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppointmentScreen(
    viewModel: ZubkoViewModel,
    onBack: () -> Unit
) {
    val script = LocalScript.current
    // Only ScriptType.CYRILLIC selects the Cyrillic strings; every other script value falls back
    // to the Latin ones.
    val cyrillic = script == ScriptType.CYRILLIC

    // Stays null until a date is confirmed in the date dialog, and afterwards holds that day's
    // local midnight. The Save button is disabled while it is null.
    var selectedDateMillis by remember { mutableStateOf<Long?>(null) }
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    // Hour and minute always hold a value, 9:00 by default. Saving without opening the time dialog
    // therefore books 09:00.
    var hour by remember { mutableIntStateOf(9) }
    var minute by remember { mutableIntStateOf(0) }
    var note by remember { mutableStateOf("") }
    var showCancelDialog by remember { mutableStateOf(false) }

    // Ako korisnik već uneo podatke i nije sacuvao, pitaj šta će
    val hasData = selectedDateMillis != null || note.isNotBlank()
    // A time change alone does not count as data, since hour and minute are never empty. A note
    // made only of spaces also does not count, so leaving with either of these skips the
    // confirmation.
    fun tryClose() { if (hasData) showCancelDialog = true else onBack() }

    // The background sits before verticalScroll, so it fills the whole viewport. statusBarsPadding
    // and the horizontal padding come after it, so they belong to the scrolled content and move
    // with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(IceBlue)
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.size(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The tap goes through tryClose instead of onBack, so that leaving with a picked date
            // or a typed note opens the confirmation dialog.
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(CloudWhite)
                    .bouncyClick { tryClose() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "Nazad",
                    tint = SkyBlueDark
                )
            }
            Text(
                text = "Novi termin",
                color = DeepNavy,
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier.padding(start = 12.dp)
            )
        }

        ZubkoTron(size = 110.dp, pose = ZubkoPose.WELCOME)

        // Datum i vreme
        SectionCard(title = "Kada idemo kod ortodonta?", icon = Icons.Rounded.CalendarMonth) {
            // formatDateLong receives the local-midnight value stored by the date dialog. Until a
            // date is chosen, the row shows the same prompt text as the button below.
            val dateText = selectedDateMillis?.let { formatDateLong(it) } ?: if (cyrillic) "Изабери датум" else "Izaberi datum"
            FieldRow(icon = Icons.Rounded.CalendarMonth, label = "Datum", value = dateText)
            Spacer(Modifier.size(8.dp))
            GradientButton(
                text = if (cyrillic) "Изабери датум" else "Izaberi datum",
                onClick = { showDatePicker = true }
            )

            Spacer(Modifier.size(16.dp))

            // formatTime gets the confirmed hour and minute, or 9 and 0 if the time dialog was
            // never confirmed.
            FieldRow(icon = Icons.Rounded.Schedule, label = "Vreme", value = formatTime(hour, minute))
            Spacer(Modifier.size(8.dp))
            GradientButton(
                text = if (cyrillic) "Изабери време" else "Izaberi vreme",
                onClick = { showTimePicker = true }
            )
        }

        // Napomena
        SectionCard(title = "Napomena", icon = Icons.Rounded.Notes) {
            // The note is kept exactly as typed here and trimmed only when saving.
            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                placeholder = { Text(if (cyrillic) "Напомена (опционо)…" else "Napomena (opciono)…", color = SkyBlueDark.copy(alpha = 0.5f)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = SkyBlue, unfocusedBorderColor = BabyBlue)
            )
            Spacer(Modifier.size(8.dp))
            Text(
                text = "Zubko će te obavestiti 7 dana pre, 1 dan pre i na dan termina.",
                color = SkyBlueDark.copy(alpha = 0.65f),
                style = MaterialTheme.typography.bodySmall
            )
        }

        Spacer(Modifier.size(6.dp))
        // The button is disabled while no date is chosen. The null check inside onClick is still
        // needed because a delegated var cannot be smart-cast, so the value is copied into a local
        // val first.
        GradientButton(
            text = if (cyrillic) "Сачувај термин" else "Sačuvaj termin",
            enabled = selectedDateMillis != null,
            onClick = {
                val dateMillis = selectedDateMillis
                if (dateMillis != null) {
                    // The Calendar uses the default zone, so setting HOUR_OF_DAY and MINUTE on the
                    // stored local midnight gives that wall-clock time even on days when clocks
                    // shift. For example, 9:30 normally ends up 34,200,000 ms after midnight.
                    // Milliseconds are not reset, but the stored midnight already has zero
                    // milliseconds.
                    val cal = Calendar.getInstance().apply {
                        timeInMillis = dateMillis
                        set(Calendar.HOUR_OF_DAY, hour)
                        set(Calendar.MINUTE, minute)
                        set(Calendar.SECOND, 0)
                    }
                    // The note is passed trimmed, so a note that was left empty or was only spaces
                    // arrives as an empty string. onBack runs only after the appointment has been
                    // handed to the view model.
                    viewModel.addAppointment(cal.timeInMillis, note.trim())
                    onBack()
                }
            }
        )
        Spacer(Modifier.size(16.dp))
    }

    // ─── Date picker ────────────────────────────────────────────────
    if (showDatePicker) {
        // The initial selection is now plus 604,800,000 ms, which is seven days. The state is
        // remembered inside the if block, so it is dropped when the dialog closes, and each
        // opening starts again from a week ahead instead of the last pick.
        val dateState = rememberDatePickerState(
            initialSelectedDateMillis = System.currentTimeMillis() + 7L * 24L * 3600L * 1000L
        )
        // Confirming with no day selected just closes the dialog and keeps any earlier date. For a
        // picked day in a zone at UTC+2, the stored value is 7,200,000 ms below the picker's
        // value; at UTC−5 it is 18,000,000 ms above it.
        AlertDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    val picked = dateState.selectedDateMillis
                    // The picker gives the chosen day at UTC midnight; it is kept as that day's
                    // local midnight, so the shown and saved day match the pick in every zone.
                    if (picked != null) selectedDateMillis = Instant.ofEpochMilli(picked).atZone(ZoneOffset.UTC)
                        .toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                    showDatePicker = false
                }) { Text(if (cyrillic) "Изабери" else "Izaberi", color = SkyBlueDark) }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) {
                    // Cancelling or dismissing leaves selectedDateMillis unchanged.
                    Text(if (cyrillic) "Откажи" else "Otkaži", color = SkyBlueDark.copy(alpha = 0.6f))
                }
            },
            title = { Text(if (cyrillic) "Датум термина" else "Datum termina") },
            text = { DatePicker(state = dateState) },
            containerColor = CloudWhite
        )
    }

    // ─── Time picker ────────────────────────────────────────────────
    if (showTimePicker) {
        // The picker is seeded with the confirmed hour and minute, so reopening shows the last
        // accepted time. Changes made in the picker reach hour and minute only through the confirm
        // button; dismissing throws them away.
        val timeState = rememberTimePickerState(initialHour = hour, initialMinute = minute)
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    hour = timeState.hour
                    minute = timeState.minute
                    showTimePicker = false
                }) { Text(if (cyrillic) "Изабери" else "Izaberi", color = SkyBlueDark) }
            },
            dismissButton = {
                TextButton(onClick = { showTimePicker = false }) {
                    Text(if (cyrillic) "Откажи" else "Otkaži", color = SkyBlueDark.copy(alpha = 0.6f))
                }
            },
            title = { Text(if (cyrillic) "Време термина" else "Vreme termina") },
            text = { TimePicker(state = timeState) },
            containerColor = CloudWhite
        )
    }

    // ─── Potvrda napuštanja ─────────────────────────────────────────
    if (showCancelDialog) {
        // The confirm button means "give up": it clears the flag and leaves without saving. The
        // dismiss button and tapping outside only close the dialog, so the form keeps everything
        // entered so far.
        AlertDialog(
            onDismissRequest = { showCancelDialog = false },
            confirmButton = {
                TextButton(onClick = { showCancelDialog = false; onBack() }) {
                    Text(if (cyrillic) "Одустани" else "Odustani", color = Color(0xFFE5607A))
                }
            },
            dismissButton = {
                TextButton(onClick = { showCancelDialog = false }) {
                    Text(if (cyrillic) "Настави унос" else "Nastavi unos", color = SkyBlueDark)
                }
            },
            title = { Text(if (cyrillic) "Одустани од заказивања?" else "Odustani od zakazivanja?") },
            text = {
                Text(
                    text = if (cyrillic) "Унети подаци неће бити сачувани." else "Uneti podaci neće biti sačuvani.",
                    textAlign = TextAlign.Start
                )
            },
            containerColor = CloudWhite
        )
    }
}

/**
 * Shows one read-only line made of a round icon badge with a small label above a larger value. It
 * is used for both the date and the time rows.
 */
@Composable
private fun FieldRow(icon: androidx.compose.ui.graphics.vector.ImageVector, label: String, value: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a null contentDescription, accessibility services treat the icon as decoration; the
        // label and value carry the meaning.
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(IceBlue),
            contentAlignment = Alignment.Center
        ) { Icon(imageVector = icon, contentDescription = null, tint = SkyBlue, modifier = Modifier.size(20.dp)) }
        Column(modifier = Modifier.padding(start = 10.dp)) {
            Text(text = label, color = SkyBlueDark.copy(alpha = 0.6f), style = MaterialTheme.typography.labelMedium)
            Text(text = value, color = DeepNavy, style = MaterialTheme.typography.titleMedium)
        }
    }
}
