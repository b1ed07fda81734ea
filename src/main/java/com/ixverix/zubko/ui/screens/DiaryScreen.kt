/*
 * Shows the child's smile photos, kept in the view model's photos flow, as a two-column grid, or
 * as a centred placeholder when the list is empty. New photos come from the camera, through the
 * onOpenCamera callback, or from the system photo picker. The picker's callback copies the chosen
 * image into the "smiles" folder under filesDir and passes only the file name to addSmilePhoto.
 * The grid and the detail dialog rebuild the same path from filesDir, "smiles" and fileName, so
 * all three places must use the same folder name. Two pieces of remembered state, showOptions and
 * selectedPhoto, decide which dialog is shown.
 */
package com.ixverix.zubko.ui.screens

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.ixverix.zubko.ZubkoViewModel
import com.ixverix.zubko.data.SmilePhoto
import com.ixverix.zubko.ui.formatDateShort
import com.ixverix.zubko.ui.components.GradientButton
import com.ixverix.zubko.ui.components.SpeechBubble
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.components.ZubkoPose
import com.ixverix.zubko.ui.components.ZubkoTron
import com.ixverix.zubko.ui.components.bouncyClick
import com.ixverix.zubko.ui.theme.BabyBlue
import com.ixverix.zubko.ui.theme.CloudWhite
import com.ixverix.zubko.ui.theme.DeepNavy
import com.ixverix.zubko.ui.theme.IceBlue
import com.ixverix.zubko.ui.theme.SkyBlueDark
import java.io.FileOutputStream
import kotlin.io.copyTo
import kotlin.io.use

@Composable
fun DiaryScreen(viewModel: ZubkoViewModel, onOpenCamera: () -> Unit) {
    val context = LocalContext.current
    // Collects only while the lifecycle is at least STARTED, and recomposes the screen each time
    // the view model publishes a new list.
    val photos by viewModel.photos.collectAsStateWithLifecycle()

    // Plain remember keeps these values only while this composition lives; they are not saved
    // across activity recreation.
    var showOptions by remember { mutableStateOf(false) }
    var selectedPhoto by remember { mutableStateOf<SmilePhoto?>(null) }

    // Registered during composition. The picker gives a null uri when the user backs out without
    // choosing, so nothing happens in that case.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) {
            try {
                // Only the file name is stored later, so the folder must sit at this fixed place
                // under filesDir. mkdirs also creates any missing parents. If it fails,
                // FileOutputStream throws and the catch below shows the toast.
                val dir = java.io.File(context.filesDir, "smiles")
                if (!dir.exists()) dir.mkdirs()
                // The name is "smile_" plus the current epoch milliseconds, for example
                // smile_1234567890123.jpg.
                val file = java.io.File(dir, "smile_${System.currentTimeMillis()}.jpg")
                // openInputStream may return null; then nothing is copied and the catch below
                // reports it, so no entry points at a missing file.
                context.contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(file).use { output -> input.copyTo(output) }
                } ?: throw java.io.FileNotFoundException(uri.toString())
                // Called only after both streams are closed, so the view model records a file that
                // is already fully written.
                viewModel.addSmilePhoto(file.name)
            } catch (e: Exception) {
                // Every exception in the block ends here, including the FileNotFoundException for
                // a null input stream. The user sees a short toast and no photo is added.
                Toast.makeText(context, "Nije moguće učitati fotografiju", Toast.LENGTH_SHORT).show()
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(IceBlue)
            .statusBarsPadding()
            .padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(8.dp))
        Text(
            "Dnevnik osmeha 📸",
            style = MaterialTheme.typography.headlineMedium,
            color = DeepNavy,
        )
        Row(
            modifier = Modifier.padding(top = 10.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Start,
        ) {
            ZubkoTron(size = 78.dp, pose = ZubkoPose.SMILE)
            // weight(1f) gives the bubble whatever width the 78 dp mascot leaves in the row.
            // tailAtStart points its tail back toward the mascot.
            SpeechBubble(
                text = "Slikaj svoj osmeh svake nedelje i gledaj kako se tvoj zubići poravnavaju! Svaka fotografija donosi +25 poena ⭐",
                modifier = Modifier.weight(1f).padding(start = 6.dp),
                tailAtStart = true,
            )
        }

        Spacer(Modifier.height(14.dp))
        // This only opens the options dialog. The actual adding happens in the camera or picker
        // paths below it.
        GradientButton(
            text = "Dodaj fotografiju  📷",
            onClick = { showOptions = true },
        )
        Spacer(Modifier.height(14.dp))

        // In the empty case the Box takes the remaining height through weight(1f), so the
        // placeholder is centred in the space below the button.
        if (photos.isEmpty()) {
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .size(110.dp)
                            .clip(CircleShape)
                            .background(CloudWhite)
                            .border(3.dp, BabyBlue, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("😁", fontSize = 48.sp)
                    }
                    Spacer(Modifier.height(14.dp))
                    Text(
                        "Još nema fotografija.\nSlikaj svoj prvi osmeh!",
                        color = SkyBlueDark.copy(alpha = 0.7f),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        } else {
            // weight(1f) gives the grid the height left under the header and button, so it scrolls
            // inside that space. The 20 dp bottom padding keeps the last row clear of the screen
            // edge.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keying by id ties each cell to its photo when the list changes, for example
                // after a delete. Lazy grids require keys to be unique, so two photos with the
                // same id would throw.
                items(photos, key = { it.id }) { photo ->
                    Column(
                        modifier = Modifier
                            .clip(RoundedCornerShape(16.dp))
                            .background(CloudWhite)
                            .bouncyClick { selectedPhoto = photo },
                    ) {
                        // Coil loads straight from this File. No placeholder or error painter is
                        // set, so a missing file leaves the 130 dp area blank.
                        val f = java.io.File(java.io.File(context.filesDir, "smiles"), photo.fileName)
                        // Crop fills the fixed 130 dp thumbnail and cuts off the edges. The detail
                        // dialog uses Fit so the whole picture shows.
                        AsyncImage(
                            model = f,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(130.dp)
                                .clip(RoundedCornerShape(16.dp)),
                            contentScale = ContentScale.Crop,
                        )
                        Column(Modifier.padding(10.dp)) {
                            Text(
                                formatDateShort(photo.dateMillis),
                                color = DeepNavy,
                                style = MaterialTheme.typography.labelMedium,
                            )
                            // A note that is empty or only whitespace hides the line completely.
                            // Longer notes are cut to two lines with an ellipsis.
                            if (photo.note.isNotBlank()) {
                                Text(
                                    photo.note,
                                    color = SkyBlueDark,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // confirmButton is an empty lambda because AlertDialog requires one. Both options close this
    // dialog before they act, so it is not left open over the camera or the picker.
    if (showOptions) {
        AlertDialog(
            onDismissRequest = { showOptions = false },
            title = { Text("Dodaj fotografiju") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The camera flow is handled entirely by the caller. This screen only hears
                    // about the new photo through the photos flow.
                    AddOption(icon = Icons.Rounded.CameraAlt, label = "Fotografiši osmeh") {
                        showOptions = false
                        onOpenCamera()
                    }
                    AddOption(icon = Icons.Rounded.Image, label = "Izaberi iz galerije") {
                        showOptions = false
                        // ImageOnly limits the picker to images. The chosen uri arrives in the
                        // launcher callback above.
                        launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showOptions = false }) { Text("Otkaži") } },
            containerColor = CloudWhite,
        )
    }

    // The dialog is shown while a photo is selected. It uses the SmilePhoto captured at tap time,
    // not a fresh copy from the list. "Obriši" passes its id to deleteSmilePhoto and then clears
    // the selection, which closes the dialog. Dismissing or "Zatvori" only clears the selection.
    selectedPhoto?.let { photo ->
        AlertDialog(
            onDismissRequest = { selectedPhoto = null },
            title = { Text("Osmeh · ${formatDateShort(photo.dateMillis)}") },
            text = {
                Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    val f = java.io.File(java.io.File(context.filesDir, "smiles"), photo.fileName)
                    // The same path rule as in the grid. Fit shows the whole image within 300 dp,
                    // with no cropping.
                    AsyncImage(
                        model = f,
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth().height(300.dp).clip(RoundedCornerShape(16.dp)),
                        contentScale = ContentScale.Fit,
                    )
                    // This uses the same blank check as the grid card, but shows the full note
                    // with no line limit.
                    if (photo.note.isNotBlank()) {
                        Text(
                            photo.note,
                            modifier = Modifier.padding(top = 8.dp),
                            color = SkyBlueDark,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteSmilePhoto(photo.id)
                    selectedPhoto = null
                }) { Text("Obriši") }
            },
            dismissButton = { TextButton(onClick = { selectedPhoto = null }) { Text("Zatvori") } },
            containerColor = CloudWhite,
        )
    }
}

/**
 * One tappable option row. clip comes before background so the fill gets the rounded corners.
 * bouncyClick sits before padding, so the padded area also responds to taps.
 */
@Composable
private fun AddOption(icon: androidx.compose.ui.graphics.vector.ImageVector, label: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(IceBlue)
            .bouncyClick(onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A 40 dp circle behind a 20 dp icon. The half-alpha BabyBlue keeps it lighter than the
        // IceBlue row.
        Box(
            modifier = Modifier.size(40.dp).clip(CircleShape).background(BabyBlue.copy(alpha = 0.5f)),
            contentAlignment = Alignment.Center,
        ) {
            // contentDescription is null because the label next to it already describes the
            // option.
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = SkyBlueDark)
        }
        // The Row has no spacing between its children, so the leading space in the string
        // separates the label from the icon circle.
        Text(" $label", color = DeepNavy, style = MaterialTheme.typography.titleSmall)
    }
}
