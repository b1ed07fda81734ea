/*
 * Renders the reminders screen and its dialogs on top of ZubkoViewModel. It reads the reminders
 * and appointments flows as state and sends every change back through view-model calls instead of
 * editing data here. Local remembered state only decides which dialog is open and whether the
 * notification permission is known to be granted. Each dialog is composed after the main Column,
 * so it appears only while its state variable is set and goes away when that variable is cleared
 * on confirm or dismiss. The master notification flag is folded into every slot and brushing row,
 * both for what the switch shows and for whether the time chip opens an editor. A separate
 * AddAppointmentDialog builds a timestamp from platform date and time pickers through
 * combineMillis and hands it to its caller.
 */
package com.ixverix.zubko.ui.screens

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.formatDateLong as formatDate
import com.ixverix.zubko.ui.formatTime
import com.ixverix.zubko.ui.toLocalDate
import com.ixverix.zubko.ui.theme.SkyBlueDark
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Calendar
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.CleanHands
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.WbSunny
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixverix.zubko.ZubkoViewModel
import com.ixverix.zubko.data.Appointment
import com.ixverix.zubko.data.ReminderSlot
import com.ixverix.zubko.ui.formatDateShort
import com.ixverix.zubko.ui.components.SectionCard
import com.ixverix.zubko.ui.components.bouncyClick
import com.ixverix.zubko.ui.theme.BabyBlue
import com.ixverix.zubko.ui.theme.CloudWhite
import com.ixverix.zubko.ui.theme.DeepNavy
import com.ixverix.zubko.ui.theme.IceBlue
import com.ixverix.zubko.ui.theme.SkyBlue

/**
 * The ExperimentalMaterial3Api opt-in is needed for the Material3 TimePicker, DatePicker and their
 * remember-state functions used in the dialogs below. The screen keeps no copy of reminders or
 * appointments of its own, apart from values captured in click lambdas. It recomposes whenever
 * either collected flow emits.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RemindersScreen(viewModel: ZubkoViewModel, onBack: () -> Unit) {
    // Collection follows the lifecycle, so updates pause while the screen is stopped. Every
    // reminders field read below, including the master flag, comes from this one snapshot per
    // recomposition.
    val reminders by viewModel.reminders.collectAsStateWithLifecycle()
    // The upcoming and attended lists further down are recomputed from this value on every
    // recomposition. Any view-model change to an appointment therefore reorders or moves it
    // without extra state here.
    val appointments by viewModel.appointments.collectAsStateWithLifecycle()
    // Used by the initial permission check, which captures it inside the remember block.
    val context = LocalContext.current

    // Below API 33 (TIRAMISU) POST_NOTIFICATIONS is not a runtime permission, so it counts as
    // granted. This value is computed once per screen entry and afterwards changes only through
    // the launcher result below.
    var hasPermission by remember {
        mutableStateOf(
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) == PackageManager.PERMISSION_GRANTED,
        )
    }
    // The result overwrites hasPermission directly, so a denial hides nothing, and a grant removes
    // the banner on the next recomposition.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> hasPermission = granted }

    // A non-null value opens the slot time dialog for that slot.
    var editingSlot by remember { mutableStateOf<ReminderSlot?>(null) }
    // null means no brushing dialog is open. true edits the morning time and false edits the
    // evening time.
    var editingBrushHour by remember { mutableStateOf<Boolean?>(null) } // true = morning
    // Controls the in-screen add dialog composed at the end of this function. Confirm, Otkaži and
    // tapping outside all set it back to false.
    var showAddAppointment by remember { mutableStateOf(false) }

    // statusBarsPadding comes after verticalScroll, so the status-bar inset sits inside the
    // scrolling content and scrolls away with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(IceBlue)
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Spacer(Modifier.size(8.dp))
        Text("Podsetnici ⏰", style = MaterialTheme.typography.headlineMedium, color = DeepNavy)

        // Toggling this switch only calls the view model. The rows below change their look once
        // the new reminders value arrives.
        SectionCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.Notifications, null, tint = SkyBlue, modifier = Modifier.size(26.dp))
                Column(modifier = Modifier.weight(1f).padding(horizontal = 10.dp)) {
                    Text("Notifikacije", style = MaterialTheme.typography.titleSmall, color = DeepNavy)
                    Text(
                        "Zubko Tron te podseća kroz dan",
                        style = MaterialTheme.typography.bodySmall,
                        color = SkyBlueDark.copy(alpha = 0.65f),
                    )
                }
                // This is the master switch. Every slot and brushing row below combines its own
                // flag with this value.
                Switch(
                    checked = reminders.notificationsEnabled,
                    onCheckedChange = { viewModel.setNotificationsEnabled(it) },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = CloudWhite,
                        checkedTrackColor = SkyBlue,
                        uncheckedThumbColor = CloudWhite,
                        uncheckedTrackColor = BabyBlue.copy(alpha = 0.4f),
                        uncheckedBorderColor = BabyBlue,
                    ),
                )
            }
        }

        // The banner shows only when the in-app master switch is on but the system permission is
        // missing. Below API 33 hasPermission starts true, so the launch call here is never
        // reached there.
        if (!hasPermission && reminders.notificationsEnabled) {
            SectionCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.Notifications, null, tint = Color(0xFFE5607A), modifier = Modifier.size(26.dp))
                    Column(modifier = Modifier.weight(1f).padding(horizontal = 10.dp)) {
                        Text("Dozvoli notifikacije", style = MaterialTheme.typography.titleSmall, color = DeepNavy)
                        Text(
                            "Bez dozvole Zubko Tron ne može da te podseti 😔",
                            style = MaterialTheme.typography.bodySmall,
                            color = SkyBlueDark.copy(alpha = 0.65f),
                        )
                    }
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .background(SkyBlue)
                            .bouncyClick { permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) }
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                    ) {
                        Text("Dozvoli", style = MaterialTheme.typography.labelMedium, color = CloudWhite)
                    }
                }
            }
        }

        // Daily reminder slots
        SectionCard(title = "Dnevna podsetnica", icon = Icons.Rounded.Notifications) {
            // The icon is chosen by slot id. Any id other than "put_on" or "clean" gets the night
            // icon.
            reminders.slots.forEach { slot ->
                val icon = when (slot.id) {
                    "put_on" -> Icons.Rounded.WbSunny
                    "clean" -> Icons.Rounded.CleanHands
                    else -> Icons.Rounded.DarkMode
                }
                // Example: with the master switch off and slot.enabled true, the row shows off.
                // Tapping its switch sends true, so updateSlot stores the same enabled value and
                // nothing visibly changes. With the master switch on, the row's switch maps
                // directly onto slot.enabled.
                SlotRow(
                    icon = icon,
                    title = slot.title,
                    time = formatTime(slot.hour, slot.minute),
                    enabled = slot.enabled && reminders.notificationsEnabled,
                    onToggle = { viewModel.updateSlot(slot.copy(enabled = it)) },
                    onEdit = { if (reminders.notificationsEnabled) editingSlot = slot },
                )
            }
        }

        // Brushing reminders
        SectionCard(title = "Pranje zuba 🪥", icon = Icons.Rounded.CleanHands) {
            // Toggling resends the stored morning hour and minute, so only the enabled flag
            // changes. As with the slot rows, the switch shows the combined flag, so while the
            // master switch is off a tap always sends true.
            SlotRow(
                icon = Icons.Rounded.WbSunny,
                title = "Jutarnje pranje zuba",
                time = formatTime(reminders.morningBrushHour, reminders.morningBrushMinute),
                enabled = reminders.morningBrushEnabled && reminders.notificationsEnabled,
                onToggle = {
                    viewModel.updateBrushing(
                        true,
                        reminders.morningBrushHour,
                        reminders.morningBrushMinute,
                        it,
                    )
                },
                onEdit = { if (reminders.notificationsEnabled) editingBrushHour = true },
            )
            Spacer(Modifier.size(4.dp))
            // Mirrors the morning row with false as the first argument, the same selector position
            // the brushing editor dialog passes as isMorning.
            SlotRow(
                icon = Icons.Rounded.DarkMode,
                title = "Večernje pranje zuba",
                time = formatTime(reminders.eveningBrushHour, reminders.eveningBrushMinute),
                enabled = reminders.eveningBrushEnabled && reminders.notificationsEnabled,
                onToggle = {
                    viewModel.updateBrushing(
                        false,
                        reminders.eveningBrushHour,
                        reminders.eveningBrushMinute,
                        it,
                    )
                },
                onEdit = { if (reminders.notificationsEnabled) editingBrushHour = false },
            )
            Spacer(Modifier.size(8.dp))
            Text(
                "Zasebni podsetnici za pranje zuba — jutros i uveče, pre nego što isključiš svetlo.",
                style = MaterialTheme.typography.bodySmall,
                color = SkyBlueDark.copy(alpha = 0.6f),
            )
        }

        // Appointments
        SectionCard(title = "Termini kod ortodonta", icon = Icons.Rounded.Add) {
            // The split uses only the attended flag, not the date, so a past unattended
            // appointment stays in the upcoming list. Upcoming items are sorted soonest first,
            // attended items newest first.
            val upcoming = appointments.filter { !it.attended }.sortedBy { it.dateMillis }
            val attended = appointments.filter { it.attended }.sortedByDescending { it.dateMillis }

            // Only the upcoming list gets a placeholder. The add button and the attended section
            // below render either way.
            if (upcoming.isEmpty()) {
                Text(
                    "Nema zakazanih termina.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = SkyBlueDark.copy(alpha = 0.65f),
                )
            } else {
                // Each row offers two immediate actions, mark attended and delete, and both pass
                // appt.id rather than the row's position in the list.
                upcoming.forEach { appt ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            modifier = Modifier
                                .size(44.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(BabyBlue.copy(alpha = 0.5f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text("🗓️", fontSize = 18.sp)
                        }
                        // Weight 1f gives this column the width left after the fixed 44 dp tile
                        // and the two 38 dp buttons. A long note is therefore cut off instead of
                        // pushing the buttons off screen.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .padding(horizontal = 10.dp),
                        ) {
                            // Uses the short date format, the same formatter the attended list
                            // uses inside its combined line.
                            Text(
                                formatDateShort(appt.dateMillis),
                                style = MaterialTheme.typography.titleSmall,
                                color = DeepNavy,
                            )
                            // Blank notes are skipped, and long ones are cut to one line.
                            if (appt.note.isNotBlank()) {
                                Text(
                                    appt.note,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = SkyBlueDark.copy(alpha = 0.65f),
                                    maxLines = 1,
                                )
                            }
                        }
                        // Marking an appointment attended moves it to the attended list on the
                        // next emission, because both lists are derived from appointments.
                        Box(
                            modifier = Modifier
                                .size(38.dp)
                                .clip(CircleShape)
                                .background(Color(0xFF6CC79B))
                                .bouncyClick { viewModel.markAppointmentAttended(appt.id) },
                            contentAlignment = Alignment.Center,
                        ) {
                            // This content description is the only label of this icon-only button
                            // for accessibility services.
                            Icon(Icons.Rounded.Check, "Označi kao održano", tint = CloudWhite, modifier = Modifier.size(20.dp))
                        }
                        Spacer(Modifier.size(8.dp))
                        // Deletes straight away, with no confirmation step.
                        Box(
                            modifier = Modifier
                                .size(38.dp)
                                .clip(CircleShape)
                                .background(Color(0xFFFFE3E9))
                                .bouncyClick { viewModel.deleteAppointment(appt.id) },
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(Icons.Rounded.Delete, "Obriši termin", tint = Color(0xFFE5607A), modifier = Modifier.size(18.dp))
                        }
                    }
                }
            }

            Spacer(Modifier.size(10.dp))
            // Only flips showAddAppointment. The dialog itself is composed after the scrolling
            // Column, so it is not part of the scrolled content.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(SkyBlue.copy(alpha = 0.14f))
                    .bouncyClick { showAddAppointment = true }
                    .padding(horizontal = 14.dp, vertical = 10.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.Add, null, tint = SkyBlueDark, modifier = Modifier.size(18.dp))
                    Text(
                        " Zakaži novi termin",
                        style = MaterialTheme.typography.labelMedium,
                        color = SkyBlueDark,
                    )
                }
            }

            // The whole attended block, heading included, is left out while no appointment is
            // marked attended.
            if (attended.isNotEmpty()) {
                Spacer(Modifier.size(12.dp))
                Text(
                    "Održani termini 🦷",
                    style = MaterialTheme.typography.titleSmall,
                    color = SkyBlueDark,
                )
                // Each entry is a single text: a check mark, the short date, and the note after a
                // middle dot only when it is not blank. Example: a note of "kontrola" gives "✓
                // <date> · kontrola", and a blank note gives just "✓  <date>". Attended entries
                // have no action buttons here.
                attended.forEach { appt ->
                    Text(
                        "✓  " + formatDateShort(appt.dateMillis) + (if (appt.note.isNotBlank()) " · ${appt.note}" else ""),
                        style = MaterialTheme.typography.bodySmall,
                        color = SkyBlueDark.copy(alpha = 0.6f),
                        modifier = Modifier.padding(vertical = 2.dp),
                    )
                }
            }
        }

        Spacer(Modifier.size(16.dp))
    }

    // --- Slot time editor ---
    editingSlot?.let { slot ->
        val timeState = rememberTimePickerState(slot.hour, slot.minute, false)
        // The picker is seeded from the slot captured when its chip was tapped, and it runs in
        // 12-hour mode because of the false argument. Confirm writes a copy of that slot with only
        // hour and minute replaced, so its id, title and enabled flag are kept. The picker state
        // is remembered inside this let block, so it is dropped when editingSlot returns to null
        // and built again for the next slot.
        AlertDialog(
            onDismissRequest = { editingSlot = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.updateSlot(slot.copy(hour = timeState.hour, minute = timeState.minute))
                    editingSlot = null
                }) { Text("Sačuvaj") }
            },
            dismissButton = {
                TextButton(onClick = { editingSlot = null }) { Text("Otkaži") }
            },
            title = { Text(slot.title) },
            text = { TimePicker(state = timeState) },
            containerColor = CloudWhite,
        )
    }

    // --- Brushing time editor ---
    editingBrushHour?.let { isMorning ->
        val timeState = rememberTimePickerState(
            if (isMorning) reminders.morningBrushHour else reminders.eveningBrushHour,
            if (isMorning) reminders.morningBrushMinute else reminders.eveningBrushMinute,
            false,
        )
        // Confirm resends the current enabled flag for the chosen period, so saving a time never
        // switches that reminder on or off. The picker's starting hour and minute are read from
        // reminders only when the dialog first composes, and later emissions do not move the
        // picker.
        AlertDialog(
            onDismissRequest = { editingBrushHour = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.updateBrushing(
                        isMorning,
                        timeState.hour,
                        timeState.minute,
                        if (isMorning) reminders.morningBrushEnabled else reminders.eveningBrushEnabled,
                    )
                    editingBrushHour = null
                }) { Text("Sačuvaj") }
            },
            dismissButton = {
                TextButton(onClick = { editingBrushHour = null }) { Text("Otkaži") }
            },
            title = { Text(if (isMorning) "Jutarnje pranje zuba" else "Večernje pranje zuba") },
            text = { TimePicker(state = timeState) },
            containerColor = CloudWhite,
        )
    }

    // --- Add appointment ---
    if (showAddAppointment) {
        // The default selection is one week ahead: 7 * 24 * 60 * 60 = 604800 seconds, times 1000L
        // gives 604800000 ms. The L suffix makes the product a Long.
        val dateState = rememberDatePickerState(
            initialSelectedDateMillis = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L,
        )
        // This is remembered inside the if, so the note resets to empty each time the dialog
        // opens.
        var newApptNote by remember { mutableStateOf("") }
        // Potvrdi stays disabled until the DatePicker has a selection. showAddAppointment is reset
        // after the let, so every tap of Potvrdi closes the dialog. The view model receives epoch
        // millis and the trimmed note.
        AlertDialog(
            onDismissRequest = { showAddAppointment = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        dateState.selectedDateMillis?.let { millis ->
                            // Set default time 09:00
                            val cal = java.util.Calendar.getInstance()
                            // The picker gives the chosen day at UTC midnight; the day is taken
                            // in UTC and its hour, minute and second are then set in the device's
                            // default time zone, so a stored appointment always reads 09:00:00 there.
                            cal.timeInMillis = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                            // Setting HOUR_OF_DAY on the local start of day gives 09:00 local.
                            // Example in a UTC+2 zone: the picker's 15 March 00:00 UTC becomes 14
                            // March 22:00 UTC after atStartOfDay, then 15 March 07:00 UTC after
                            // this step, which reads 09:00 locally.
                            cal.set(java.util.Calendar.HOUR_OF_DAY, 9)
                            // Together with SECOND on the next line, this pins the time to
                            // 09:00:00. MILLISECOND keeps the value produced by atStartOfDay,
                            // which has zero nanoseconds.
                            cal.set(java.util.Calendar.MINUTE, 0)
                            cal.set(java.util.Calendar.SECOND, 0)
                            // The note is trimmed before saving. An empty note is allowed and is
                            // simply not shown in the lists.
                            viewModel.addAppointment(cal.timeInMillis, newApptNote.trim())
                        }
                        showAddAppointment = false
                    },
                    enabled = dateState.selectedDateMillis != null,
                ) { Text("Potvrdi") }
            },
            dismissButton = {
                TextButton(onClick = { showAddAppointment = false }) { Text("Otkaži") }
            },
            title = { Text("Novi termin") },
            text = {
                androidx.compose.foundation.layout.Column {
                    // Bound to dateState, so its selection drives both the enabled state of
                    // Potvrdi and the millis read on confirm.
                    DatePicker(state = dateState)
                    Spacer(Modifier.size(8.dp))
                    // singleLine keeps the note to one line of input, which matches the one-line
                    // display in the upcoming list.
                    OutlinedTextField(
                        value = newApptNote,
                        onValueChange = { newApptNote = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Beleška (opciono)") },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = SkyBlue,
                            unfocusedBorderColor = BabyBlue,
                        ),
                    )
                }
            },
            containerColor = CloudWhite,
        )
    }
}

/**
 * This row is stateless. enabled drives the dimmed colours and the switch position, and the caller
 * decides whether onEdit does anything.
 */
@Composable
private fun SlotRow(
    icon: ImageVector,
    title: String,
    time: String,
    enabled: Boolean,
    onToggle: (Boolean) -> Unit,
    onEdit: () -> Unit,
) {
    // From left to right: status icon circle, a title taking the remaining width, the tappable
    // time chip, and the switch.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The circle, icon, title and time all dim together from the same enabled flag. No other
        // input changes their colours.
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(if (enabled) BabyBlue.copy(alpha = 0.5f) else IceBlue),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, tint = if (enabled) SkyBlueDark else SkyBlueDark.copy(alpha = 0.4f), modifier = Modifier.size(20.dp))
        }
        Text(
            title,
            style = MaterialTheme.typography.titleSmall,
            color = if (enabled) DeepNavy else DeepNavy.copy(alpha = 0.4f),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 10.dp),
        )
        // The time chip stays clickable even when the row is disabled. Any gating happens inside
        // onEdit.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(IceBlue)
                .bouncyClick(onEdit)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text(
                time,
                style = MaterialTheme.typography.labelMedium,
                color = if (enabled) SkyBlueDark else SkyBlueDark.copy(alpha = 0.4f),
            )
        }
        Spacer(Modifier.size(10.dp))
        // The switch shows the combined flag the caller passed, so onToggle receives the negation
        // of that combined value, not of the underlying setting.
        Switch(
            checked = enabled,
            onCheckedChange = onToggle,
            colors = SwitchDefaults.colors(
                checkedThumbColor = CloudWhite,
                checkedTrackColor = SkyBlue,
                uncheckedThumbColor = CloudWhite,
                uncheckedTrackColor = BabyBlue.copy(alpha = 0.4f),
                uncheckedBorderColor = BabyBlue,
            ),
        )
    }
}

/**
 * Builds an appointment timestamp and text from two platform picker dialogs and a text field, then
 * hands them to onConfirm. It never dismisses itself, so the caller must remove it after onConfirm
 * or onDismiss. Confirm is possible only once a date, a time and non-blank text are all present.
 */
@Composable
internal fun AddAppointmentDialog(
    onDismiss: () -> Unit,
    onConfirm: (Long, String) -> Unit
) {
    // The platform DatePickerDialog and TimePickerDialog are constructed with this context.
    val context = LocalContext.current
    // Shared by both pickers. The date callback overwrites it with the chosen day at midnight, and
    // both pickers read their starting values from it. Example: after a date is picked, the time
    // picker opens at midnight instead of the current time.
    val calendar = remember { Calendar.getInstance() }
    // Local-midnight millis of the chosen day, or null until a date is picked.
    var pickedDate by remember { mutableStateOf<Long?>(null) }
    // Holds the hour (0 to 23, as the platform dialog reports it even in its 12-hour view) and the
    // minute, or null until a time is picked.
    var pickedTime by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    var title by remember { mutableStateOf("") }

    // isNotBlank rejects whitespace-only text, so the field must hold visible characters before
    // Sačuvaj is enabled.
    val canConfirm = pickedDate != null && pickedTime != null && title.isNotBlank()

    // The !! reads in onClick rely on canConfirm: the button is disabled whenever either pick is
    // null.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val millis = combineMillis(pickedDate!!, pickedTime!!.first, pickedTime!!.second)
                    onConfirm(millis, title.trim())
                },
                enabled = canConfirm,
                content = { Text("Sačuvaj", color = SkyBlueDark) }
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = { Text("Otkaži", color = SkyBlueDark.copy(alpha = 0.6f)) })
        },
        title = { Text("Novi termin 🗓️") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // A new DatePickerDialog is built on every tap. The month from the callback is
                // zero-based, and Calendar.set also takes a zero-based month, so it passes through
                // unchanged.
                Button(
                    onClick = {
                        DatePickerDialog(
                            context,
                            { _, y, m, d ->
                                calendar.set(y, m, d, 0, 0, 0)
                                // Calendar.set with six fields leaves the milliseconds from
                                // getInstance in place. Clearing them makes pickedDate an exact
                                // local midnight.
                                calendar.set(Calendar.MILLISECOND, 0)
                                // Assigning the state recomposes the button, so its label shows
                                // the formatted date.
                                pickedDate = calendar.timeInMillis
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                        ).apply {
                            // Days before today are greyed out. The minimum is one second before
                            // the moment the dialog opens.
                            datePicker.minDate = System.currentTimeMillis() - 1000
                        }.show()
                    },
                    shape = PillShape,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The button also displays the current choice and falls back to a prompt while
                    // nothing is picked.
                    Text(pickedDate?.let(::formatDate) ?: "📅 Izaberi datum")
                }
                // Picking again replaces the previous pair. The picker always starts from the
                // shared calendar, not from the last picked time.
                Button(
                    onClick = {
                        TimePickerDialog(
                            context,
                            { _, h, min -> pickedTime = h to min },
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            false
                        ).show()
                    },
                    shape = PillShape,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // formatTime gets the stored hour and minute, the same formatter the reminder
                    // rows use.
                    Text(pickedTime?.let { formatTime(it.first, it.second) } ?: "⏰ Izaberi vreme")
                }
                // The text is trimmed only on confirm, so leading and trailing spaces stay visible
                // while typing.
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Napomena (opciono)", color = SkyBlueDark.copy(alpha = 0.6f)) },
                    singleLine = true,
                    shape = PillShape,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    )
}

/**
 * A corner radius of 50 percent of the shorter side gives fully rounded ends at any height. The
 * shape is shared by the two buttons and the text field above.
 */
private val PillShape = RoundedCornerShape(percent = 50)

/** The chosen date (any time of that day) at hour:minute, in the device's zone. */
private fun combineMillis(date: Long, hour: Int, minute: Int): Long =
    date.toLocalDate().atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
