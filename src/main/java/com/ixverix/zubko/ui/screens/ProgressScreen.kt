/*
 * Draws the wear-progress screen. It collects day logs, stats, profile and weekly report from
 * ZubkoViewModel as lifecycle-aware state, and it recomposes whenever any of them changes. From
 * the day logs it builds the last seven days' minutes, which feed both an animated
 * weekly-percentage ring and a Canvas bar chart; YesterdayCard reads the same map for the previous
 * day alone. Three StatTile boxes show counters from stats, and weeklyMessage picks the
 * speech-bubble text from the weekly percentage. The report section either asks the view model to
 * generate a report or hands an existing one to sendReport, which opens an email chooser and then
 * asks the view model to mark the report sent.
 */
package com.ixverix.zubko.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CleanHands
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.Mail
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixverix.zubko.ZubkoViewModel
import com.ixverix.zubko.data.DayLog
import com.ixverix.zubko.data.GOAL_MINUTES
import com.ixverix.zubko.data.ScriptType
import com.ixverix.zubko.data.UserProfile
import com.ixverix.zubko.data.WeeklyReport
import com.ixverix.zubko.ui.formatMinutes
import com.ixverix.zubko.ui.goalMinutesText
import com.ixverix.zubko.ui.LocalScript
import com.ixverix.zubko.ui.toScript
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
import java.time.LocalDate
import kotlinx.coroutines.delay

@Composable
fun ProgressScreen(viewModel: ZubkoViewModel) {
    // Each flow is collected only while the lifecycle is at least started, so the screen stops
    // observing when it is not visible; every section below reads these four values.
    val dayLogs by viewModel.dayLogs.collectAsStateWithLifecycle()
    val stats by viewModel.stats.collectAsStateWithLifecycle()
    val profile by viewModel.profile.collectAsStateWithLifecycle()
    val weeklyReport by viewModel.weeklyReport.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val script = LocalScript.current

    // Seven dates ordered oldest first: index 0 is six days ago and index 6 is today, so bar i and
    // label i refer to the same date. remember fixes this list at first composition, so
    // recomposition does not rebuild it.
    val days = remember { (0..6).map { LocalDate.now().minusDays(6L - it) } }
    // Logs are looked up by the date's ISO text form. A date with no log counts as 0 minutes, so
    // the list always has seven entries.
    val minutesPerDay = days.map { dayLogs[it.toString()]?.wornMinutes ?: 0 }
    // This total feeds the percentage below, which divides by 6300 and clamps to 0..100. For
    // example, 3150 minutes gives 0.5 × 100 = 50, and 7000 minutes gives 111, which is clamped to
    // 100.
    val weekMinutes = minutesPerDay.sum()
    // 6300 min = 7 days × 15 h
    val weekPercent = ((weekMinutes.toFloat() / 6300f) * 100).toInt().coerceIn(0, 100)

    // Animated ring progress.
    var animate by remember { mutableIntStateOf(0) }
    // The ring target starts at 0 and is set only after a 250 ms pause, so the ring visibly fills
    // from empty on first show. The effect is keyed on weekPercent, so a new value cancels a
    // pending delay and restarts it.
    LaunchedEffect(weekPercent) {
        delay(250)
        animate = weekPercent
    }
    // Eases the 0..1 fraction toward animate / 100 over 1100 ms. A later change animates from the
    // current value, not from 0. Only the ring uses this value; the percent text shows weekPercent
    // at once.
    val animatedProgress by animateFloatAsState(
        targetValue = animate / 100f,
        animationSpec = tween(1100, easing = EaseOutCubic),
        label = "ringProgress",
    )

    // background comes before verticalScroll, so it fills the whole viewport. The status-bar inset
    // and side padding come after it, so they apply to the scrolled content and move with it.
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
        Text("Napredak \uD83D\uDCC8", color = DeepNavy, style = MaterialTheme.typography.headlineMedium)

        // ── Yesterday's result ──
        YesterdayCard(dayLogs, script)

        // ── Hero: weekly ring + weekly total ─────────────────────────────────
        SectionCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(130.dp), contentAlignment = Alignment.Center) {
                    // Draws a full-circle track in IceBlue, then a gradient arc on top whose sweep
                    // follows animatedProgress.
                    Canvas(modifier = Modifier.size(130.dp)) {
                        // A stroke is centered on its path, so the arc is inset by half the stroke
                        // and shrunk by the full stroke. This keeps the round-capped line inside
                        // the 130 dp canvas; with 14 dp, the arc box is 116 dp starting 7 dp in.
                        val stroke = 14.dp.toPx()
                        val inset = stroke / 2
                        val arcSize = Size(
                            size.width - stroke,
                            size.height - stroke,
                        )
                        // A start angle of −90° puts the start of both arcs at 12 o'clock, and
                        // positive sweeps run clockwise.
                        drawArc(
                            color = IceBlue,
                            startAngle = -90f,
                            sweepAngle = 360f,
                            useCenter = false,
                            topLeft = Offset(inset, inset),
                            size = arcSize,
                            style = Stroke(width = stroke, cap = StrokeCap.Round),
                        )
                        // The sweep is 360° × animatedProgress, so 0.5 draws a half ring from 12
                        // o'clock to 6 o'clock over the track.
                        drawArc(
                            brush = Brush.sweepGradient(
                                listOf(SkyBlue, MintGreen, SkyBlue),
                            ),
                            startAngle = -90f,
                            sweepAngle = 360f * animatedProgress,
                            useCenter = false,
                            topLeft = Offset(inset, inset),
                            size = arcSize,
                            style = Stroke(width = stroke, cap = StrokeCap.Round),
                        )
                    }
                    // Placed after the Canvas in the same centered Box, so this text sits over the
                    // middle of the ring.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("$weekPercent%", color = SkyBlueDark, style = MaterialTheme.typography.headlineMedium)
                        Text("cilj nedelje", color = SkyBlueDark.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall)
                    }
                }
                Spacer(Modifier.size(14.dp))
                // weight(1f) gives this column all the row width left after the 130 dp ring and
                // the spacer.
                Column(modifier = Modifier.weight(1f)) {
                    Text(formatMinutes(weekMinutes, script), color = DeepNavy, style = MaterialTheme.typography.headlineSmall)
                    Text("nošeno ove nedelje", color = SkyBlueDark.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.size(8.dp))
                    Text("Cilj: ${goalMinutesText(script)} svaki dan \uD83D\uDCAA", color = MintGreen, style = MaterialTheme.typography.labelMedium)
                }
            }
        }

        // ── Weekly bar chart (Canvas) ─────────────────────────────────────────
        SectionCard(title = "Zadnjih 7 dana", icon = Icons.Rounded.Timer) {
            // Bars and day labels share one 170 dp box. The Canvas draws bars down to chartHeight,
            // and the label Row is aligned to the box bottom, below that baseline.
            Box(modifier = Modifier.fillMaxWidth().height(170.dp)) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Bars grow upward from chartHeight, which leaves the lower 14% of the canvas
                    // free for the labels.
                    val chartHeight = size.height * 0.86f
                    // Splits the width into seven equal slots; each bar takes 48% of its slot and
                    // is centered in it.
                    val step = size.width / 7f
                    val barWidth = step * 0.48f
                    // Goal line at 15h — the full daily duration.
                    run {
                        // A full-goal bar reaches from chartHeight up to y = 0, because a fraction
                        // of 1 gives barH = chartHeight. The dashed line drawn at the top edge
                        // therefore marks exactly where a full-goal day ends.
                        val yGoal = 0f
                        drawLine(
                            color = BabyBlue,
                            start = Offset(0f, yGoal),
                            end = Offset(size.width, yGoal),
                            strokeWidth = 3f,
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(14f, 12f), 0f),
                        )
                    }
                    // minutesPerDay is in the same order as days, so index i selects the slot
                    // under label i.
                    minutesPerDay.forEachIndexed { i, mins ->
                        val fraction = (mins.toFloat() / GOAL_MINUTES).coerceIn(0f, 1f) // 900 min = 15 h
                        // Height scales linearly with the clamped fraction. For example, a
                        // chartHeight of 172 px at half the goal gives barH 86 and yTop 86.
                        // Minutes above the goal are clamped, so no bar rises past the goal line.
                        val barH = chartHeight * fraction
                        // Centers the bar in its slot. For example, a width of 700 px gives step
                        // 100 and barWidth 48, so bar i = 2 starts at 200 + (100 − 48) / 2 = 226.
                        val xLeft = i * step + (step - barWidth) / 2f
                        val yTop = chartHeight - barH.coerceAtLeast(8f)
                        // A day with any minutes gets at least an 8 px bar so very short wear
                        // stays visible; its top is raised so it still ends at chartHeight.
                        if (fraction > 0f) {
                            drawRoundRect(
                                brush = Brush.verticalGradient(
                                    listOf(SkyBlue, MintGreen),
                                    startY = yTop,
                                    endY = chartHeight,
                                ),
                                topLeft = Offset(xLeft, yTop),
                                size = Size(barWidth, barH.coerceAtLeast(8f)),
                                cornerRadius = CornerRadius(10f, 10f),
                            )
                        } else {
                            // faint empty rail
                            drawRoundRect(
                                color = Color(0xFFE8F3FB),
                                topLeft = Offset(xLeft, chartHeight - 8f),
                                size = Size(barWidth, 8f),
                                cornerRadius = CornerRadius(10f, 10f),
                            )
                        }
                    }
                }
                // Day labels
                Row(modifier = Modifier.align(Alignment.BottomStart), verticalAlignment = Alignment.Top) {
                    // The list starts on Monday. DayOfWeek.value runs from 1 for Monday to 7 for
                    // Sunday, so value − 1 indexes this list.
                    val labels = listOf("P", "U", "S", "Č", "P", "S", "N")
                    // Each label gets equal weight across the full width, matching the Canvas's
                    // seven equal steps, so it centers under its bar.
                    days.forEach { date ->
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                            // Compared with the current date on each recomposition; only today's
                            // label gets the darker color.
                            val isToday = date == LocalDate.now()
                            Text(
                                labels[date.dayOfWeek.value - 1],
                                color = if (isToday) SkyBlueDark else Color(0xFF9DBBD3),
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                }
            }
        }

        // ── Stats grid ────────────────────────────────────────────────────────
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Three tiles of equal weight split the row into equal widths. Each label switches to
            // the singular wording only when its count is exactly 1.
            StatTile(
                modifier = Modifier.weight(1f),
                icon = Icons.Rounded.LocalFireDepartment,
                value = "${stats.currentStreak}",
                label = if (stats.currentStreak == 1) "dan niza" else "dana niza",
            )
            StatTile(
                modifier = Modifier.weight(1f),
                icon = Icons.Rounded.Schedule,
                value = "${stats.goalDays}",
                label = if (stats.goalDays == 1) "cilj dan" else "cilj dana",
            )
            StatTile(
                modifier = Modifier.weight(1f),
                icon = Icons.Rounded.CleanHands,
                value = "${stats.totalCleanings}",
                label = "čišćenja",
            )
        }

        // ── Tron encouragement ────────────────────────────────────────────────
        Row(verticalAlignment = Alignment.Bottom) {
            ZubkoTron(size = 84.dp, pose = ZubkoPose.CHEER)
            // The text comes from weeklyMessage(weekPercent), so it follows the clamped 0..100
            // value rather than the animated ring.
            SpeechBubble(
                text = weeklyMessage(weekPercent),
                tailAtStart = true,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 6.dp),
            )
        }

        // ── Email parents ─────────────────────────────────────────────────────
        SectionCard(title = "Nedeljni izveštaj", icon = Icons.Rounded.Mail) {
            // Copied into a local val because a property delegated with by cannot be smart-cast;
            // the local lets report be used as non-null inside the if.
            val report = weeklyReport
            if (report != null) {
                Text(
                    report.text,
                    color = SkyBlueDark,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The confirmation shows only once the view model flags this report as sent, which
                // sendReport requests after the chooser opens.
                if (report.sent) {
                    Text(
                        "✓ Poslato roditeljima",
                        modifier = Modifier.padding(top = 8.dp),
                        color = MintGreen,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // clip comes before background so the fill is rounded. padding comes after
                    // bouncyClick, so the area bouncyClick is applied to includes the padding.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(14.dp))
                            .background(SkyBlue)
                            .bouncyClick { sendReport(context, viewModel, profile, script, report) }
                            .padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("Pošalji roditelju \uD83D\uDCE7", color = CloudWhite, style = MaterialTheme.typography.labelMedium)
                    }
                    // Only calls generateWeeklyReport. This card reflects nothing but
                    // weeklyReport, so new text appears once that flow emits it.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(14.dp))
                            .background(BabyBlue.copy(alpha = 0.5f))
                            .bouncyClick { viewModel.generateWeeklyReport() }
                            .padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("Novi izveštaj \uD83D\uDD04", color = SkyBlueDark, style = MaterialTheme.typography.labelMedium)
                    }
                }
            } else {
                // With no report yet, only an explanation and a generate button are shown. Sending
                // needs an existing report.
                Text(
                    "Zubko Tron svake nedelje automatski pravi izveštaj o napretku i pošalje ga roditeljima.",
                    color = SkyBlueDark.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(10.dp))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(SkyBlue.copy(alpha = 0.15f))
                        .bouncyClick { viewModel.generateWeeklyReport() }
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                ) {
                    Text("Napravi sada \uD83D\uDCCA", color = SkyBlueDark, style = MaterialTheme.typography.labelMedium)
                }
            }
        }

        // Note about schedule
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(BabyBlue.copy(alpha = 0.35f))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Rounded.Mail, contentDescription = null, modifier = Modifier.size(18.dp), tint = SkyBlueDark)
            // Falls back to "-" when the profile or its parentEmail is null; a blank address is
            // shown as it is.
            Text(
                " Izveštaj svake nedelje stiže na: ${profile?.parentEmail ?: "-"}",
                modifier = Modifier.padding(start = 8.dp),
                color = SkyBlueDark,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Start,
            )
        }

        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Opens an email chooser addressed to the parent, with the report as the body, then asks the view
 * model to mark the report sent. Without an address it shows a toast and returns, so nothing is
 * launched or marked.
 */
private fun sendReport(
    context: Context,
    model: ZubkoViewModel,
    profile: UserProfile?,
    script: ScriptType,
    report: WeeklyReport,
) {
    val to = profile?.parentEmail
    if (to.isNullOrBlank()) {
        Toast.makeText(context, "Email roditelja nije unet", Toast.LENGTH_SHORT).show()
        return
    }
    // ACTION_SENDTO with a mailto: URI matches only apps that handle that scheme. The recipient is
    // carried by the URI, not by an extra.
    val intent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse("mailto:$to")
        // Both subject and body pass through toScript with the current script. A null name leaves
        // nothing after the "za " prefix.
        putExtra(Intent.EXTRA_SUBJECT, toScript("ZUBKO — nedeljni izveštaj za ${profile?.name ?: ""}", script))
        putExtra(Intent.EXTRA_TEXT, toScript(report.text, script))
    }
    // If startActivity throws, markReportSent is skipped and a toast is shown instead. Reaching
    // markReportSent only means the chooser was started.
    try {
        context.startActivity(Intent.createChooser(intent, "Pošalji izveštaj"))
        model.markReportSent()
    } catch (e: Exception) {
        Toast.makeText(context, "Nije pronađena email aplikacija", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Stacks an icon, a large value and a small label, centered horizontally. The caller's modifier,
 * such as weight, is applied before the tile's own clip, background and padding.
 */
@Composable
private fun StatTile(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    value: String,
    label: String,
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(CloudWhite)
            .padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = SkyBlue)
        Text(value, color = DeepNavy, style = MaterialTheme.typography.headlineSmall)
        Text(label, color = SkyBlueDark.copy(alpha = 0.65f), style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Shows yesterday's wear in one of three states: no data, goal met, or worn below the goal.
 */
@Composable
private fun YesterdayCard(dayLogs: Map<String, DayLog>, script: ScriptType) {
    // Remembered once, so this is the day before the card first composed.
    val yesterday = remember { LocalDate.now().minusDays(1) }
    val log = dayLogs[yesterday.toString()]
    val minutes = log?.wornMinutes ?: 0
    // A log with 0 minutes counts as no data, just like a missing log.
    val hasData = log != null && minutes > 0
    val dur = if (hasData) formatMinutes(minutes, script) else null
    val met = minutes >= GOAL_MINUTES
    // Branches are checked in order, so missing data takes precedence over met and a day without
    // data never shows the met color.
    val accent = when {
        !hasData -> Color(0xFFB9C6D3)
        met -> MintGreen
        else -> SkyBlue
    }
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(54.dp)
                    .clip(CircleShape)
                    .background(accent.copy(alpha = 0.18f)),
                contentAlignment = Alignment.Center,
            ) {
                // The symbol follows the same order as accent: no data first, then met, then below
                // goal.
                Text(
                    if (!hasData) "—" else if (met) "✓" else "⏱",
                    color = accent,
                    fontSize = 22.sp,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text("Juče si nosio/la protezu", color = DeepNavy, style = MaterialTheme.typography.titleSmall)
                // dur is non-null exactly when hasData is true, which matches this branch.
                Text(
                    if (hasData) "$dur" else "Nema podataka za juče.",
                    color = if (hasData) accent else SkyBlueDark.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    "Cilj je bio: 15 sati",
                    color = SkyBlueDark.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Thresholds are checked top down, so each percent lands in the first band it reaches: 95 gets the
 * first message, 70–89 the second, 40–69 the third, and below 40 the last. For example, 50 gives
 * the third message.
 */
private fun weeklyMessage(percent: Int): String = when {
    percent >= 90 -> "Nevjerovatno! Skoro savršena nedelja — nastavi tako! \uD83C\uDF1F"
    percent >= 70 -> "Odlično ide! Još malo i nedelja je savladana \uD83D\uDCAA"
    percent >= 40 -> "Dobar posao! Pokušaj da protezu nosiš i tokom dana \uD83D\uDE0A"
    else -> "Svaki dan je nova šansa — stavi protezu i krenimo iznova! \uD83E\uDDB7"
}
