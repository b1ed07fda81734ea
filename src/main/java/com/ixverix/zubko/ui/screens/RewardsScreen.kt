/*
 * Renders the rewards screen. It reads the points stats and the unlocked badge ids from the view
 * model and uses levelProgress to find the current and next level. It then lays out a level card
 * with a progress bar, a three-column badge grid and a numbered list of ways to earn points. The
 * counter gets its points from pointsTarget, which is updated after a short delay, while the bar
 * follows an animated fraction. BadgeTile and HowToList are private pieces called from
 * RewardsScreen. MotivationSection is a separate card whose hours wording follows the current
 * script.
 */
package com.ixverix.zubko.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixverix.zubko.ui.LocalScript
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.hoursUnit
import com.ixverix.zubko.ui.theme.DeepNavy
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixverix.zubko.ZubkoViewModel
import com.ixverix.zubko.data.Badges
import com.ixverix.zubko.data.levelProgress
import com.ixverix.zubko.ui.components.AnimatedCounter
import com.ixverix.zubko.ui.components.SectionCard
import com.ixverix.zubko.ui.components.ZubkoPose
import com.ixverix.zubko.ui.components.ZubkoTron
import com.ixverix.zubko.ui.theme.BabyBlue
import com.ixverix.zubko.ui.theme.CloudWhite
import com.ixverix.zubko.ui.theme.IceBlue
import com.ixverix.zubko.ui.theme.MintGreen
import com.ixverix.zubko.ui.theme.SkyBlue
import com.ixverix.zubko.ui.theme.SkyBlueDark
import com.ixverix.zubko.ui.theme.Sunshine
import kotlinx.coroutines.delay

@Composable
fun RewardsScreen(viewModel: ZubkoViewModel) {
    // Both flows are collected with lifecycle awareness, so the screen recomposes whenever the
    // stats or the set of unlocked badges change.
    val stats by viewModel.stats.collectAsStateWithLifecycle()
    val unlockedIds by viewModel.unlockedBadgeIds.collectAsStateWithLifecycle()
    // The destructured second value is null at the highest level, and every later branch checks
    // for that null case before reading next.minXp or next.title.
    val (current, next) = levelProgress(stats.points)

    // The value starts at 0, so on first entry the counter is handed 0 and then the real total
    // once the effect fires.
    var pointsTarget by remember { mutableIntStateOf(0) }
    // The effect is keyed on the points value. A change while the 300 ms delay is pending cancels
    // that run and starts a new one, so only the latest total is applied.
    LaunchedEffect(stats.points) {
        delay(300)
        pointsTarget = stats.points
    }
    // Progress within the current level is points above current.minXp divided by the level span.
    // For example, with minXp 100, next 300 and 150 points, that is 50 / 200 = 0.25. The span is
    // kept at least 1 so equal thresholds cannot divide by zero, and the result is clamped to
    // 0..1.
    val fraction = if (next == null) 1f
    else ((stats.points - current.minXp).toFloat() / (next.minXp - current.minXp).coerceAtLeast(1)).coerceIn(0f, 1f)
    // EaseOutBack briefly overshoots its target, so the animated value can go past the computed
    // fraction before it settles.
    val levelFraction by animateFloatAsState(
        targetValue = fraction,
        animationSpec = tween(1200, easing = EaseOutBack),
        label = "levelFraction",
    )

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
        Row(verticalAlignment = Alignment.Bottom) {
            Text("Nagrade \uD83C\uDFC6", style = MaterialTheme.typography.headlineMedium, color = DeepNavy, modifier = Modifier.weight(1f))
            ZubkoTron(size = 76.dp, pose = ZubkoPose.PLAYFUL)
        }

        // Kartica trenutnog nivoa sa trakom napretka do sledećeg nivoa
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(26.dp))
                .background(Brush.linearGradient(listOf(SkyBlue, SkyBlueDark)))
                .padding(20.dp),
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(current.emoji, fontSize = 40.sp, modifier = Modifier.padding(end = 12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(current.title, color = CloudWhite, style = MaterialTheme.typography.headlineSmall)
                        AnimatedCounter(targetValue = pointsTarget, suffix = " poena", color = CloudWhite.copy(alpha = 0.9f))
                    }
                }
                Spacer(Modifier.size(16.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(12.dp)
                        .clip(RoundedCornerShape(50))
                        .background(CloudWhite.copy(alpha = 0.25f)),
                ) {
                    // The width fraction is clamped to 0.03..1. This keeps a visible sliver at
                    // zero progress and holds the value inside the range fillMaxWidth accepts
                    // while EaseOutBack overshoots. At the top level the bar is simply full.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(if (next == null) 1f else levelFraction.coerceIn(0.03f, 1f))
                            .height(12.dp)
                            .clip(RoundedCornerShape(50))
                            .background(Brush.horizontalGradient(listOf(Sunshine, CloudWhite))),
                    )
                }
                Spacer(Modifier.size(8.dp))
                // The remaining-points message subtracts the current points from the next
                // threshold. With next at 300 and 150 points it shows 150. Without a next level, a
                // fixed top-level message is shown instead.
                Text(
                    if (next != null) "Još ${next.minXp - stats.points} poena do nivoa ${next.title}" else "Dostigao/la si najviši nivo — Zubko Majstor! \uD83C\uDF89",
                    color = CloudWhite.copy(alpha = 0.9f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        SectionCard(title = "Kolekcija bedževa") {
            // The unlocked count is the size of the id set, and the total is the size of the badge
            // list.
            Text("${unlockedIds.size} od ${Badges.size} osvojeno", color = SkyBlueDark.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(bottom = 12.dp))
            // Badges are split into rows of up to three. With 7 badges the rows hold 3, 3 and 1.
            Badges.chunked(3).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top, modifier = Modifier.padding(bottom = 10.dp)) {
                    // A tile is unlocked only when its id is present in the collected id set.
                    row.forEach { b ->
                        BadgeTile(modifier = Modifier.weight(1f), emoji = b.emoji, title = b.title, description = b.description, unlocked = unlockedIds.contains(b.id))
                    }
                    // Short rows are padded with weighted spacers so each tile keeps a third of
                    // the width. A row of one badge gets two spacers.
                    repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }

        SectionCard(title = "Kako skupljati poene?") {
            HowToList()
        }
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Draws one badge tile. Locked tiles are smaller, paler and show a fixed placeholder glyph instead
 * of the badge emoji.
 */
@Composable
private fun BadgeTile(modifier: Modifier = Modifier, emoji: String, title: String, description: String, unlocked: Boolean) {
    // The low damping ratio makes the spring overshoot, so the icon bounces from 0.94 to full size
    // when the badge becomes unlocked.
    val scale by animateFloatAsState(
        targetValue = if (unlocked) 1f else 0.94f,
        animationSpec = spring(dampingRatio = 0.45f, stiffness = 380f),
        label = "badgeScale",
    )
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(if (unlocked) BabyBlue.copy(alpha = 0.45f) else IceBlue)
            .padding(horizontal = 6.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(46.dp)
                .scale(scale)
                .clip(CircleShape)
                .background(
                    if (unlocked) Brush.linearGradient(listOf(Sunshine.copy(alpha = 0.55f), MintGreen.copy(alpha = 0.4f)))
                    else Brush.linearGradient(listOf(CloudWhite, CloudWhite)),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The placeholder glyph is drawn at reduced alpha so a locked tile reads as inactive.
            Text(if (unlocked) emoji else "\uD83D\uDD12", fontSize = 22.sp, modifier = Modifier.alpha(if (unlocked) 1f else 0.55f))
        }
        Spacer(Modifier.size(6.dp))
        // Title and description are limited to one and two lines so tiles in the same row stay
        // close in height.
        Text(title, style = MaterialTheme.typography.labelMedium, color = if (unlocked) DeepNavy else SkyBlueDark.copy(alpha = 0.5f), maxLines = 1, textAlign = TextAlign.Center)
        Text(description, style = MaterialTheme.typography.labelSmall, color = SkyBlueDark.copy(alpha = if (unlocked) 0.7f else 0.4f), textAlign = TextAlign.Center, maxLines = 2, lineHeight = 13.sp)
    }
}

/**
 * Shows a fixed numbered list of point rules and a closing line below it. The texts are constants
 * and do not depend on the view model.
 */
@Composable
private fun HowToList() {
    val items = listOf(
        "\uD83E\uDEA5 1 poen za svaki minut pranja",
        "\u2B50 25 poena za potpuno prazan kartončić",
        "\u2705 15 poena za svaki odgledan kratki video",
        "\uD83D\uDD25 Poeni za nedeljni i jutarnji niz",
        "\uD83C\uDFC6 10 poena za ispunjen kvadrat dnevnog izazova",
        "\uD83E\uDDE9 25 poena za završenu igricu (i ponovljene runde koje te oraju laganije)",
        "\uD83C\uDF1F 20 poena za dobar iskaz tokom terapije",
    )
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Numbers are the index plus one. The fixed 28 dp width keeps every rule text starting at
        // the same x position.
        items.forEachIndexed { idx, text ->
            Row(modifier = Modifier.padding(vertical = 4.dp)) {
                Text(
                    "${idx + 1}.",
                    color = SkyBlue,
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.width(28.dp),
                )
                Text(text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(8.dp))
        Text("I uvek: samo pravljenje čoveka nosi poene.", style = MaterialTheme.typography.titleSmall, color = DeepNavy)
    }
}

/**
 * Shows a card of extra reward lines. Only the hours unit in the first line varies, and it comes
 * from the script provided by LocalScript.
 */
@Composable
internal fun MotivationSection() {
    SectionCard {
        // The hours unit depends on the script currently in use
        val items = listOf(
            "🦷  Nos protezu 15 " + hoursUnit(LocalScript.current) + " → +20 poena",
            "🫧  Očisti protezu (do 5× dnevno) → +5 poena",
            "🤫  Tajno Zubko iznenađenje → +25 poena",
            "📸  Nedeljna fotografija osmeha → +25 poena",
            "🗓️  Poseta ortodontu → +30 poena"
        )
        // Items are drawn in list order, each with a small vertical padding between lines.
        for (item in items) {
            Text(item, modifier = Modifier.padding(vertical = 3.dp), color = DeepNavy, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
