/*
 * Renders a scrollable rewards screen for the Skok game: it reads saved records and badge data
 * from a GameStorage, shows them in two section cards, and calls onBack when the round button in
 * the header is tapped. The RewardRow helper lays out each record as a label and value pair.
 * medalColor chooses the tint of the medal icon. The storage values are read straight into local
 * vals during composition, so what is shown is whatever GameStorage returns at that time.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.zubko.GameStorage
import com.ixverix.zubko.SkokMedal
import com.ixverix.zubko.ZubkoSkokBadges
import com.ixverix.zubko.ui.formatDateLong
import com.ixverix.zubko.ui.components.SectionCard
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.components.bouncyClick
import com.ixverix.zubko.ui.theme.BabyBlue
import com.ixverix.zubko.ui.theme.CloudWhite
import com.ixverix.zubko.ui.theme.DeepNavy
import com.ixverix.zubko.ui.theme.IceBlue
import com.ixverix.zubko.ui.theme.MintGreen
import com.ixverix.zubko.ui.theme.SkyBlueDark

/**
 * remember with no keys keeps one GameStorage across recompositions, built from the context seen
 * at first composition.
 */
@Composable
fun SkokRewardsScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val store = remember { GameStorage(ctx) }
    val score = store.bestScore()
    val percent = store.bestPercent()
    val stars = store.bestStars()
    val medal = store.bestMedal()
    val totalStars = store.totalStars()
    val completed = store.isLevelCompleted()

    // background comes before the scroll and padding modifiers, so the colour fills the whole
    // screen, while the status bar inset and side padding sit inside the scrolled content and move
    // with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(IceBlue)
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Spacer(Modifier.height(8.dp))
        // The title and the back button share one Box: the title is centred across the full width
        // rather than in the space beside the button, so a long title can overlap the button.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(CloudWhite)
                    .bouncyClick(onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Nazad", tint = SkyBlueDark)
            }
            Text(
                "Moje nagrade",
                style = MaterialTheme.typography.headlineMedium,
                color = DeepNavy,
                modifier = Modifier.align(Alignment.Center),
            )
        }

        // Each value is turned into text here. The percent gets a trailing percent sign, for
        // example 75 becomes "75%", and completed maps to one of two fixed strings.
        SectionCard(title = "Zubko Skok — rekordi", icon = Icons.Rounded.EmojiEvents) {
            RewardRow("Najbolji rezultat", score.toString())
            RewardRow("Najveći napredak", "$percent%")
            RewardRow("Najviše zvezdica u jednom pokušaju", stars.toString())
            RewardRow("Ukupno sakupljene zvezdice", totalStars.toString())
            RewardRow("Nivo završen", if (completed) "da ✓" else "ne")
            // SkokMedal.NONE switches three things together: the dimmer BabyBlue tint, the hint
            // text and the faded text colour. Any other medal gets its colour from medalColor and
            // its name from title().
            Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Rounded.EmojiEvents,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (medal == SkokMedal.NONE) BabyBlue else medalColor(medal),
                )
                Text(
                    if (medal == SkokMedal.NONE) " Još nema medalje — završi nivo da je osvojiš!" else " Najbolja medalja: " + medal.title(),
                    style = MaterialTheme.typography.labelMedium,
                    color = if (medal == SkokMedal.NONE) SkyBlueDark.copy(alpha = 0.6f) else DeepNavy,
                )
            }
        }

        SectionCard(title = "Bedževi", icon = Icons.Rounded.EmojiEvents) {
            // Draws one row per definition, in the order of ZubkoSkokBadges.ALL. badgeEarnedAt is
            // called once per badge on every composition of this card.
            ZubkoSkokBadges.ALL.forEach { def ->
                // 0 means the badge has not been earned yet
                val unlockedAt = store.badgeEarnedAt(def.id)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The comparison unlockedAt != 0L sets every visual difference in the row:
                    // circle background, icon alpha (1 versus 0.35), title alpha, description
                    // alpha (0.85 versus 0.55) and the footer shown.
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(if (unlockedAt != 0L) BabyBlue.copy(alpha = 0.55f) else IceBlue),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            def.icon,
                            contentDescription = null,
                            modifier = Modifier.size(26.dp),
                            tint = if (unlockedAt != 0L) SkyBlueDark else SkyBlueDark.copy(alpha = 0.35f),
                        )
                    }
                    // weight(1f) gives the text column all the width left after the 44 dp icon
                    // circle, so long descriptions wrap instead of pushing past the row.
                    Column(modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp)) {
                        Text(
                            def.title,
                            style = MaterialTheme.typography.labelLarge,
                            color = if (unlockedAt != 0L) DeepNavy
                                    else DeepNavy.copy(alpha = 0.5f),
                        )
                        Text(
                            def.description,
                            style = MaterialTheme.typography.bodySmall,
                            color = SkyBlueDark.copy(alpha = if (unlockedAt != 0L) 0.85f else 0.55f),
                        )
                        // Only a non-zero stored value reaches formatDateLong. The unearned case
                        // shows the lock line instead.
                        if (unlockedAt != 0L) {
                            Text(
                                "Osvojeno: " + formatDateLong(unlockedAt),
                                style = MaterialTheme.typography.labelSmall,
                                color = MintGreen,
                            )
                        } else {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    Icons.Rounded.Lock,
                                    contentDescription = null,
                                    modifier = Modifier.size(12.dp),
                                    tint = SkyBlueDark.copy(alpha = 0.4f),
                                )
                                Text(
                                    " Zaključano",
                                    fontSize = 10.sp,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = SkyBlueDark.copy(alpha = 0.5f),
                                )
                            }
                        }
                    }
                }
            }
        }
        // The trailing spacer leaves room below the last card when it is scrolled to the bottom.
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Puts a label and its value on one line: the label's weight(1f) takes the free width and pushes
 * the value to the right edge. A long label wraps within that width and does not move the value.
 */
@Composable
private fun RewardRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, style = MaterialTheme.typography.bodyMedium, color = SkyBlueDark.copy(alpha = 0.8f), modifier = Modifier.weight(1f))
        Text(value, style = MaterialTheme.typography.titleMedium, color = DeepNavy)
    }
}

/** The colour of a medal's icon. */
private fun medalColor(medal: SkokMedal): Color = when (medal) {
    SkokMedal.GOLD -> Color(0xFFFFC83D)
    SkokMedal.SILVER -> Color(0xFFB8C4CE)
    SkokMedal.BRONZE -> Color(0xFFCD8A4E)
    SkokMedal.NONE -> BabyBlue
}
