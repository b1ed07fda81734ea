/*
 * Renders a scrollable "about" screen with a back button, a setting that picks the app's script,
 * one card per team member, and a health note. The chosen script is read from the view model's
 * state flow. Each chip writes a new value back through `setScript`, so which chip is highlighted
 * always follows that flow and is never kept locally. Each member card keeps its own tap counter.
 * The fifth tap stores the member in `selectedAuthor`, and that makes a dialog with their photo
 * appear after the main column until it is dismissed.
 */
package com.ixverix.zubko.ui.screens

import androidx.compose.foundation.Image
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
import androidx.compose.material.icons.rounded.Brush
import androidx.compose.material.icons.rounded.RocketLaunch
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.ixverix.zubko.R
import com.ixverix.zubko.ZubkoViewModel
import com.ixverix.zubko.data.ScriptType
import com.ixverix.zubko.ui.components.SectionCard
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.components.ZubkoPose
import com.ixverix.zubko.ui.components.ZubkoTron
import com.ixverix.zubko.ui.components.bouncyClick
import com.ixverix.zubko.ui.theme.CloudWhite
import com.ixverix.zubko.ui.theme.DeepNavy
import com.ixverix.zubko.ui.theme.IceBlue
import com.ixverix.zubko.ui.theme.MintGreen
import com.ixverix.zubko.ui.theme.SkyBlue
import com.ixverix.zubko.ui.theme.SkyBlueDark

/** Članovi Zubko tima — u ovom poretku. */
private val Authors = listOf(
    Author("Luka", "dizajn", Icons.Rounded.RocketLaunch, SkyBlue, R.drawable.tomo),
    Author("Petar", "ideja i tehnologija", Icons.Rounded.Settings, MintGreen, R.drawable.viktor),
    Author("Mila", "kreativnost", Icons.Rounded.Brush, Color(0xFFFF8FA3), R.drawable.ina),
)

/** O nama + izbor pisma (latinica / ćirilica). */
@Composable
fun AboutScreen(viewModel: ZubkoViewModel, onBack: () -> Unit) {
    // The collection pauses while the lifecycle is below STARTED, and each new value recomposes
    // the script chips so the highlight moves to the matching chip.
    val script by viewModel.script.collectAsStateWithLifecycle()
    // Autor čija je slika otvorena preko celog ekrana.
    var selectedAuthor by remember { mutableStateOf<Author?>(null) }

    // Modifier order matters here: `background` comes before the scroll, so the color fills the
    // whole screen. `verticalScroll` comes before `statusBarsPadding`, so the status-bar inset
    // scrolls away with the content instead of staying fixed.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(IceBlue)
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.size(4.dp))

        // The title is aligned to the center of the full-width box, not placed after the button in
        // a row, so it stays centered on the screen no matter how wide the back button is.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            // `clip` comes before `background` and the click, so both the fill and the touch
            // target take the circular shape.
            Box(
                Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(CloudWhite)
                    .bouncyClick(onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Nazad", tint = SkyBlueDark)
            }
            Text(
                "O nama",
                style = MaterialTheme.typography.headlineMedium,
                color = DeepNavy,
                modifier = Modifier.align(Alignment.Center),
            )
        }

        Spacer(Modifier.size(4.dp))

        Text(
            "ZUBKO",
            style = MaterialTheme.typography.displaySmall,
            color = SkyBlue,
            letterSpacing = 6.sp,
        )
        Text(
            "„Tri druga. Jedna aplikacija. Mnogo osmeha.“ 😁",
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
            color = DeepNavy,
        )

        // This shows a mascot in its smiling pose at 150 dp, with extra vertical padding on top of
        // the column's 14 dp spacing.
        ZubkoTron(size = 150.dp, pose = ZubkoPose.SMILE, modifier = Modifier.padding(vertical = 8.dp))

        SectionCard(title = "Podešavanja", icon = Icons.Rounded.Settings) {
            Text("Pismo aplikacije", style = MaterialTheme.typography.bodySmall, color = SkyBlueDark.copy(alpha = 0.65f))
            Spacer(Modifier.size(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Each chip is selected only when the current script equals its value, and
                // `weight(1f)` gives the two chips equal widths within the row.
                ScriptChip("Latinica", script == ScriptType.LATIN, { viewModel.setScript(ScriptType.LATIN) }, Modifier.weight(1f))
                ScriptChip("Ћирилица", script == ScriptType.CYRILLIC, { viewModel.setScript(ScriptType.CYRILLIC) }, Modifier.weight(1f))
            }
        }

        // Jedna kartica po članu tima; pet dodira otvara njegovu sliku.
        Authors.forEach { author ->
            var taps by remember(author.name) { mutableIntStateOf(0) }
            // The counter is keyed by the member's name, so if a different member ends up at this
            // position in the list, the count starts again from 0.
            SectionCard {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .bouncyClick {
                            // Taps below five only raise the count. For example, four taps leave
                            // `taps` at 4 with nothing shown, and the fifth tap brings it to 5,
                            // which passes the check. Closing the dialog does not reset a partial
                            // count on other cards.
                            taps++
                            if (taps >= 5) {
                                // The counter is reset before the dialog opens, so the photo needs
                                // another five taps to open again.
                                taps = 0
                                selectedAuthor = author // 5 taknji → pun ekran
                            }
                        },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(52.dp)
                            .clip(CircleShape)
                            .background(author.color.copy(alpha = 0.16f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The description is null because the name and role text next to the icon
                        // already say who the card belongs to.
                        Icon(author.icon, null, tint = author.color, modifier = Modifier.size(26.dp))
                    }
                    Column(Modifier.padding(start = 14.dp)) {
                        Text(author.name, style = MaterialTheme.typography.titleLarge, color = DeepNavy)
                        Text(author.role, style = MaterialTheme.typography.bodyMedium, color = SkyBlueDark.copy(alpha = 0.75f))
                    }
                }
            }
        }

        // This card is static: it has no click handling and reads no state.
        SectionCard {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Savet zdravlja", style = MaterialTheme.typography.titleLarge, color = DeepNavy)
                Text(
                    "ZUBKO nije zamena za četkicu! Zubi se peru 2× dnevno po 2 minuta, a posetu zubaru zakaži bar 2× godišnje.",
                    style = MaterialTheme.typography.bodyLarge, color = SkyBlueDark,
                )
                Spacer(Modifier.size(2.dp))
                Text(
                    "Izradili: Luka, Petar i Mila ❤️",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = SkyBlue,
                )
            }
        }

        // This weighted spacer sits between the health card and the version label, which closes
        // the column.
        Spacer(Modifier.weight(1f))
        Text("ZUBKO · v1.0", style = MaterialTheme.typography.labelSmall, color = SkyBlueDark.copy(alpha = 0.5f))
        Spacer(Modifier.size(18.dp))
    }

    // Pun ekran slike — tap bilo gde zatvara. Komponuje se samo kad je izabrana (učitava na zahtev).
    selectedAuthor?.let { author ->
        androidx.compose.ui.window.Dialog(onDismissRequest = { selectedAuthor = null }) {
            // The dialog is only composed while `selectedAuthor` is non-null, so the drawable is
            // loaded only then. `onDismissRequest` clears the field, and that removes the dialog
            // on the next recomposition. `ContentScale.Fit` together with full width keeps the
            // whole photo visible without cropping.
            Image(
                painter = painterResource(author.photo),
                contentDescription = author.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(28.dp)),
                contentScale = ContentScale.Fit,
            )
        }
    }
}

/**
 * Draws one script option as a rounded pill. `selected` alone decides the colors: a filled
 * background with light text when chosen, and the page's light background with dark text
 * otherwise.
 */
@Composable
private fun ScriptChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier, such as the row weight, is applied first. `padding` comes after
    // `background` and `bouncyClick`, so the color and the clickable area both cover the padded
    // space around the label.
    Box(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) SkyBlue else IceBlue)
            .bouncyClick(onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The text color flips together with the background, so the label stays readable in both
        // states.
        Text(label, style = MaterialTheme.typography.labelLarge, color = if (selected) CloudWhite else DeepNavy)
    }
}
