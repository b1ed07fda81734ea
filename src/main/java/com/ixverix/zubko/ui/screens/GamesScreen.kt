/*
 * Builds the Games hub as one vertically scrolling column: a header with a back button, a card for
 * the Skok game showing progress read from GameStorage, a tappable rewards card and two
 * placeholder cards. The screen navigates nowhere on its own; each tap calls one of the lambdas
 * passed in, so the caller decides what happens. Progress values are read from storage when the
 * screen enters composition and kept with remember, so they stay fixed while it recomposes.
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
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.ixverix.zubko.GameStorage
import com.ixverix.zubko.SkokMedal
import com.ixverix.zubko.ZubkoViewModel
import com.ixverix.zubko.ui.components.GradientButton
import com.ixverix.zubko.ui.components.SectionCard
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.components.ZubkoPose
import com.ixverix.zubko.ui.components.ZubkoTron
import com.ixverix.zubko.ui.components.bouncyClick
import com.ixverix.zubko.ui.theme.CloudWhite
import com.ixverix.zubko.ui.theme.DeepNavy
import com.ixverix.zubko.ui.theme.IceBlue
import com.ixverix.zubko.ui.theme.MintGreen
import com.ixverix.zubko.ui.theme.SkyBlueDark

/** The Games hub: the playable Zubko Skok card, the rewards card and placeholder cards
 *  for further games. */
@Composable
fun GamesScreen(
    viewModel: ZubkoViewModel,
    onBack: () -> Unit,
    onPlaySkok: () -> Unit,
    onOpenRewards: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps one GameStorage for as long as this screen stays in composition, instead of
    // building a new one on every recomposition.
    val storage = remember { GameStorage(context) }
    // mutableIntStateOf holds the Int without boxing; its start value is the stored best score at
    // the moment the screen first composes.
    var bestScore by remember { mutableIntStateOf(storage.bestScore()) }
    var levelCompleted by remember { mutableStateOf(storage.isLevelCompleted()) }
    val bestMedal = remember { storage.bestMedal() }
    // Modifier order matters here: the background comes before verticalScroll so the whole
    // viewport is painted, and statusBarsPadding comes after it so the inset scrolls away with the
    // content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(IceBlue)
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Spacer(Modifier.height(8.dp))
        // The back button sits at the start, while the title uses align(Center) so it is centred
        // on the full width, whatever the button's size.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(CloudWhite)
                    .bouncyClick(onClick = onBack),
                contentAlignment = Alignment.Center
            ) {
                // "Nazad" is the icon's content description, read out by accessibility services.
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Nazad", tint = SkyBlueDark)
            }
            Text("Igrice", modifier = Modifier.align(Alignment.Center), color = DeepNavy, style = MaterialTheme.typography.headlineMedium)
        }

        // The first playable game, with its best score and best medal.
        SectionCard(title = "Zubko Skok", icon = Icons.Rounded.SportsEsports) {
            Row(verticalAlignment = Alignment.Bottom) {
                ZubkoTron(size = 96.dp, pose = ZubkoPose.PLAYFUL)
                // weight(1f) gives the text column all the width left after the 96dp mascot.
                Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
                    Text(
                        "Trči, skači preko slatkiša i bakterija, sakupljaj zvezdice!",
                        color = SkyBlueDark, style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(Modifier.height(6.dp))
                    // Branch order decides the text, and a finished level wins over the score. For
                    // example, levelCompleted false and bestScore 0 gives the invitation line,
                    // while bestScore 120 gives "Najbolji rezultat: 120".
                    val bestText = when {
                        levelCompleted -> "Nivo je završen! Najbolji rezultat: $bestScore"
                        bestScore > 0 -> "Najbolji rezultat: $bestScore"
                        else -> "Nova igra — koliko zvezdica možeš da skupiš?"
                    }
                    Text(bestText, color = MintGreen, style = MaterialTheme.typography.labelMedium)
                    // Only SkokMedal.NONE shows the prompt to finish the level; any other medal
                    // shows its title(), in a fixed ARGB colour.
                    Text(
                        text = if (bestMedal != SkokMedal.NONE) "Najbolja medalja: ${bestMedal.title()}"
                            else "Završi nivo i osvoji prvu medalju!",
                        color = Color(0xFF9A6A00), style = MaterialTheme.typography.labelMedium
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // The button just calls onPlaySkok; the game itself is launched by whoever supplied
            // that lambda.
            GradientButton("Igraj", onPlaySkok)
        }

        // Opens the rewards screen.
        SectionCard(
            modifier = Modifier.bouncyClick(onClick = onOpenRewards),
            title = "Moje nagrade",
            icon = Icons.Rounded.EmojiEvents
        ) {
            Text("Zvezdice, novčići i medalje koje si osvojio.", color = SkyBlueDark, style = MaterialTheme.typography.bodySmall)
        }

        // The placeholders are numbered 2 and 3 because Skok counts as the first game.
        PlaceholderGameCard(2)
        PlaceholderGameCard(3)
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Draws a card titled with the given number and fixed "coming soon" text; it has no click handler,
 * so tapping it does nothing.
 */
@Composable
private fun PlaceholderGameCard(number: Int) {
    SectionCard(title = "Igrica $number") {
        Text("Uskoro! 🚧", color = SkyBlueDark, style = MaterialTheme.typography.bodySmall)
    }
}
