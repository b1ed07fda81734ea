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
import com.ixverix.zubko.ui.formatDate
import com.ixverix.zubko.ui.formatTime
import com.ixverix.zubko.ui.theme.skyBlueDark
import java.util.Calendar

@Composable
internal fun AddAppointmentDialog(
    onDismiss: () -> Unit,
    onConfirm: (Long, String) -> Unit
) {
    val context = LocalContext.current
    val calendar = remember { Calendar.getInstance() }
    var pickedDate by remember { mutableStateOf<Long?>(null) }
    var pickedTime by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    var title by remember { mutableStateOf("") }

    val canConfirm = pickedDate != null && pickedTime != null && title.isNotBlank()

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val millis = combineMillis(pickedDate!!, pickedTime!!.first, pickedTime!!.second)
                    onConfirm(millis, title.trim())
                },
                enabled = canConfirm,
                content = { Text("Sačuvaj", color = skyBlueDark) }
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = { Text("Otkaži", color = skyBlueDark.copy(alpha = 0.6f)) })
        },
        title = { Text("Novi termin 🗓️") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(
                    onClick = {
                        DatePickerDialog(
                            context,
                            { _, y, m, d ->
                                calendar.set(y, m, d, 0, 0, 0)
                                calendar.set(Calendar.MILLISECOND, 0)
                                pickedDate = calendar.timeInMillis
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                        ).apply {
                            datePicker.minDate = System.currentTimeMillis() - 1000
                        }.show()
                    },
                    shape = PillShape,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(pickedDate?.let(::formatDate) ?: "📅 Izaberi datum")
                }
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
                    Text(pickedTime?.let { formatTime(it.first, it.second) } ?: "⏰ Izaberi vreme")
                }
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Napomena (opciono)", color = skyBlueDark.copy(alpha = 0.6f)) },
                    singleLine = true,
                    shape = PillShape,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    )
}
