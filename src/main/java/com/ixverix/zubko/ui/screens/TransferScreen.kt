/*
 * Lets the user either export app data to a backup file and hand it to the system share sheet, or
 * pick a backup file, preview it, and replace the current data with it. TransferScreen keeps all
 * flow state in remembered Compose state: two dialog flags, the backup read from the picked file,
 * and a loading flag. Import runs from an option tap or the startWithImport flag, through a
 * replace warning when data already exists, then the document picker, then viewModel.readBackup,
 * then ImportPreviewCard, and finally applyImport followed by onImportSuccess. Export runs from
 * the type dialog through startExport to exportBackup, then a FileProvider URI and a chooser.
 */
package com.ixverix.zubko.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material.icons.rounded.SendToMobile
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.ixverix.zubko.ZubkoViewModel
import com.ixverix.zubko.data.ZubkoBackup
import com.ixverix.zubko.ui.components.GradientButton
import com.ixverix.zubko.ui.components.SectionCard
import com.ixverix.zubko.ui.components.SpeechBubble
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.components.ZubkoPose
import com.ixverix.zubko.ui.components.ZubkoTron
import com.ixverix.zubko.ui.components.bouncyClick
import com.ixverix.zubko.ui.theme.BabyBlue
import com.ixverix.zubko.ui.theme.CloudWhite
import com.ixverix.zubko.ui.theme.DeepNavy
import com.ixverix.zubko.ui.theme.IceBlue
import com.ixverix.zubko.ui.theme.MintGreen
import com.ixverix.zubko.ui.theme.SkyBlue
import com.ixverix.zubko.ui.theme.SkyBlueDark
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/**
 * MIME filter passed to the OpenDocument picker; the generic text and binary types let a backup
 * file that a storage provider does not label as JSON still be selected.
 */
private val BackupMimeTypes = arrayOf("application/json", "text/plain", "application/octet-stream")

/**
 * Entry screen of the transfer flow; startWithImport makes the import flow begin on its own once,
 * and onImportSuccess is invoked only after applyImport reports completion.
 */
@Composable
fun TransferScreen(
    viewModel: ZubkoViewModel,
    onBack: () -> Unit,
    onImportSuccess: () -> Unit,
    startWithImport: Boolean = false
) {
    val context = LocalContext.current
    var showExportDialog by remember { mutableStateOf(false) }
    var showReplaceWarning by remember { mutableStateOf(false) }
    // A non-null value swaps the option list for the preview card; it is filled from readBackup's
    // callback, so a null result there leaves the options on screen.
    var pendingBackup by remember { mutableStateOf<ZubkoBackup?>(null) }
    // Set to true just before each view model call and back to false in that call's callback, so
    // the overlay spans the whole read or import.
    var isLoading by remember { mutableStateOf(false) }
    // Guards the automatic import so the picker or warning is triggered at most once per
    // remembered screen state.
    var autoImportStarted by remember { mutableStateOf(false) }

    // OpenDocument yields null when the user backs out of the picker; in that case no loading
    // state is shown and nothing else changes.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        isLoading = true
        viewModel.readBackup(uri) { backup ->
            isLoading = false
            pendingBackup = backup
        }
    }

    // Opens the file picker once when the screen starts in import mode.
    LaunchedEffect(startWithImport) {
        // The effect is keyed on startWithImport, so it runs again only when that value changes;
        // the flag stops a second automatic launch if the key returns to true.
        if (startWithImport && !autoImportStarted) {
            autoImportStarted = true
            // Uses the same gate as the manual import option: with existing data the warning
            // dialog opens first, and its confirm button launches the picker.
            if (viewModel.hasExistingData) showReplaceWarning = true else launcher.launch(BackupMimeTypes)
        }
    }

    // The outer Box lets the loading overlay be drawn on top of the scrolling column.
    Box(modifier = Modifier.fillMaxSize().background(IceBlue)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.size(4.dp))
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
                Box(
                    modifier = Modifier.size(42.dp).clip(CircleShape).background(CloudWhite).bouncyClick { onBack() },
                    contentAlignment = Alignment.Center
                ) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Nazad", tint = SkyBlueDark) }
                Text("Prenos podataka", modifier = Modifier.align(Alignment.Center), color = DeepNavy, style = MaterialTheme.typography.headlineMedium)
            }

            Spacer(Modifier.size(4.dp))
            ZubkoTron(size = 120.dp, pose = ZubkoPose.CHEER)
            SpeechBubble(
                text = "Tvoji podaci ostaju samo u tvom fajlu — bez oblaka i naloga. Napravi backup na starom telefonu i uvezi ga na novom! 📱➡️📱",
                modifier = Modifier.fillMaxWidth()
            )

            // Both options are offered only while no backup is waiting; once a file has been read,
            // the preview card replaces them until the user cancels or confirms.
            if (pendingBackup == null) {
                TransferOption(
                    icon = Icons.Rounded.SendToMobile,
                    title = "Izvezi moje podatke",
                    subtitle = "Napravi backup fajl i podeli ga bilo kojom aplikacijom",
                    tint = MintGreen,
                    onClick = { showExportDialog = true }
                )
                TransferOption(
                    icon = Icons.Rounded.Download,
                    title = "Uvezi podatke sa starog telefona",
                    subtitle = "Izaberi Zubko backup fajl sa telefona, Drive-a ili USB-a",
                    tint = SkyBlue,
                    onClick = {
                        if (viewModel.hasExistingData) showReplaceWarning = true else launcher.launch(BackupMimeTypes)
                    }
                )
            } else {
                // The non-null assertion relies on this branch running only when pendingBackup was
                // just checked to be non-null.
                ImportPreviewCard(
                    backup = pendingBackup!!,
                    onCancel = { pendingBackup = null },
                    onConfirm = {
                        isLoading = true
                        viewModel.applyImport(it) {
                            // The flags are cleared before navigation so the screen does not keep
                            // the overlay or the preview card if it is shown again.
                            isLoading = false
                            pendingBackup = null
                            onImportSuccess()
                        }
                    }
                )
            }
            Spacer(Modifier.size(24.dp))
        }

        // Dims the whole screen at 22% navy behind a white circle holding the spinner.
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize().background(DeepNavy.copy(alpha = 0.22f)), contentAlignment = Alignment.Center) {
                Box(Modifier.size(72.dp).clip(CircleShape).background(CloudWhite), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(36.dp), color = SkyBlue)
                }
            }
        }
    }

    // This dialog has an empty confirm slot; tapping one of the two export types both confirms and
    // closes it before the export starts.
    if (showExportDialog) {
        AlertDialog(
            onDismissRequest = { showExportDialog = false },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showExportDialog = false }) { Text("Otkaži") } },
            title = { Text("Koji podaci se izvoze?", style = MaterialTheme.typography.titleMedium) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The small export passes includePhotos = false, and the preview later shows
                    // whether the photo list is empty.
                    ExportTypeOption(
                        title = "Mali backup",
                        description = "Čuva profil, raspored, napredak, bodove, bedževe i podešavanja. Ne uključuje fotografije.",
                        icon = Icons.Rounded.Description,
                        onClick = { showExportDialog = false; startExport(viewModel, context, includePhotos = false) }
                    )
                    ExportTypeOption(
                        title = "Potpuni backup sa Foto dnevnikom",
                        description = "Čuva sve podatke, uključujući fotografije iz Foto dnevnika. Fajl može biti veći.",
                        icon = Icons.Rounded.PhotoLibrary,
                        onClick = { showExportDialog = false; startExport(viewModel, context, includePhotos = true) }
                    )
                }
            },
            containerColor = CloudWhite
        )
    }

    // Import replaces all existing data, so this dialog sits between the import tap and the
    // picker; cancelling only closes it.
    if (showReplaceWarning) {
        AlertDialog(
            onDismissRequest = { showReplaceWarning = false },
            confirmButton = {
                TextButton(onClick = { showReplaceWarning = false; launcher.launch(BackupMimeTypes) }) {
                    Text("Nastavi da uvozim")
                }
            },
            dismissButton = { TextButton(onClick = { showReplaceWarning = false }) { Text("Otkaži") } },
            title = { Text("Postojeći podaci će biti zamenjeni", style = MaterialTheme.typography.titleMedium) },
            text = {
                Text(
                    "Već imaš podatke u aplikaciji. Uvozom iz backup fajla oni će biti potpuno zamenjeni. Ako želiš, napravi novi backup kao sigurnosnu kopiju.",
                    style = MaterialTheme.typography.bodyMedium
                )
            },
            containerColor = CloudWhite
        )
    }
}

/**
 * The whole row reacts to taps; the tint is drawn at full strength on the icon and at 16% alpha as
 * the circle behind it.
 */
@Composable
private fun TransferOption(
    icon: ImageVector,
    title: String,
    subtitle: String,
    tint: Color,
    onClick: () -> Unit
) {
    SectionCard {
        Row(modifier = Modifier.fillMaxWidth().bouncyClick { onClick() }, verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(52.dp).clip(CircleShape).background(tint.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center
            ) { Icon(icon, null, modifier = Modifier.size(26.dp), tint = tint) }
            Column(modifier = Modifier.weight(1f).padding(start = 14.dp)) {
                Text(title, color = DeepNavy, style = MaterialTheme.typography.titleLarge)
                Text(subtitle, color = SkyBlueDark.copy(alpha = 0.75f), style = MaterialTheme.typography.bodySmall)
            }
            Icon(Icons.Rounded.ChevronRight, null, tint = BabyBlue)
        }
    }
}

/**
 * One selectable export choice inside the dialog, with a heading row of icon and title above a
 * wrapped description.
 */
@Composable
private fun ExportTypeOption(
    title: String,
    description: String,
    icon: ImageVector,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(IceBlue)
            .bouncyClick { onClick() }.padding(12.dp)
    ) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, null, modifier = Modifier.size(20.dp), tint = SkyBlue)
                Text(title, modifier = Modifier.padding(start = 8.dp), color = DeepNavy, style = MaterialTheme.typography.titleSmall)
            }
            Spacer(Modifier.size(6.dp))
            Text(description, color = SkyBlueDark.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Shows who and when the backup belongs to and what it contains; onConfirm receives the same
 * backup instance that was shown.
 */
@Composable
private fun ImportPreviewCard(
    backup: ZubkoBackup,
    onCancel: () -> Unit,
    onConfirm: (ZubkoBackup) -> Unit
) {
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(40.dp).clip(CircleShape).background(MintGreen.copy(alpha = 0.16f)), contentAlignment = Alignment.Center) {
                Text("✓", color = MintGreen, style = MaterialTheme.typography.titleLarge)
            }
            Text("Spreman za uvoz", modifier = Modifier.padding(start = 10.dp), color = DeepNavy, style = MaterialTheme.typography.titleMedium)
        }

        Spacer(Modifier.size(12.dp))
        // A missing profile, a missing name or a name that is only whitespace all show the dash;
        // otherwise the trimmed name is shown.
        val userName = backup.profile?.name?.trim()?.takeIf { it.isNotEmpty() } ?: "—"
        Text("Korisnik: $userName", color = DeepNavy, style = MaterialTheme.typography.bodyMedium)
        Text("Izvezeno: ${formatBackupDate(backup.exportedAt)}", color = DeepNavy, style = MaterialTheme.typography.bodyMedium)

        Spacer(Modifier.size(10.dp))
        // The wording is chosen only by whether the backup's photo list is non-empty, not by how
        // the export was requested.
        Text(
            text = if (backup.photos.isNotEmpty()) {
                "Podaci uključuju: profil, podsetnike, napredak, bodove, bedževe i fotografije iz Foto dnevnika."
            } else {
                "Podaci uključuju: profil, podsetnike, napredak, bodove i bedževe."
            },
            color = SkyBlueDark.copy(alpha = 0.8f),
            style = MaterialTheme.typography.bodySmall
        )

        Spacer(Modifier.size(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            Box(
                modifier = Modifier.weight(1f).clip(RoundedCornerShape(20.dp)).background(IceBlue)
                    .bouncyClick { onCancel() }.padding(vertical = 15.dp),
                contentAlignment = Alignment.Center
            ) { Text("Otkaži", color = SkyBlueDark, style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center) }
            // Confirm passes the shown backup up, where the loading overlay is raised and
            // applyImport is called.
            GradientButton(
                text = "Uvezi podatke",
                onClick = { onConfirm(backup) },
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Parses an ISO-8601 timestamp that carries an offset and formats it as day.month.year with a
 * trailing dot and no leading zeros on day or month; any parse failure, such as a string without
 * an offset, returns the input text unchanged.
 */
private fun formatBackupDate(isoDate: String): String {
    return try {
        OffsetDateTime.parse(isoDate).format(DateTimeFormatter.ofPattern("d.M.yyyy."))
    } catch (_: Exception) { isoDate }
}

/**
 * exportBackup hands back the written file or null; a null file ends the export without a share
 * sheet or any message to the user.
 */
private fun startExport(viewModel: ZubkoViewModel, context: Context, includePhotos: Boolean) {
    viewModel.exportBackup(includePhotos) { file ->
        if (file == null) return@exportBackup
        try {
            // The authority is built from the package name and must match a FileProvider the app
            // registers; if the file lies outside that provider's paths, getUriForFile throws, and
            // the catch below ends the export without sharing.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                // The type is always JSON, including when photos are included.
                type = "application/json"
                putExtra(Intent.EXTRA_STREAM, uri)
                // The read grant lets the receiving app open the content URI without any storage
                // permission of its own.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // The chooser lets the user pick any app that accepts ACTION_SEND; starting it from a
            // non-activity context could throw, which the empty catch absorbs.
            context.startActivity(Intent.createChooser(shareIntent, "Podeli Zubko backup"))
        } catch (_: Exception) { }
    }
}
