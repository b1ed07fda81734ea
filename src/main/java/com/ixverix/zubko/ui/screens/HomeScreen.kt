/*
 * Renders the home dashboard as one vertically scrolling column of cards. HomeScreen collects
 * several ViewModel state flows, so each card recomposes from the latest profile, wear time,
 * today's log, stats, next appointment and reminder settings. User actions leave the screen only
 * through ViewModel calls or the two navigation callbacks. The private helpers derive text from
 * that same state: greeting picks a salutation by time of day, zubkoTip picks one mascot message
 * by priority, and cleaningCounterText renders the cleaning count in the active script.
 * BrushingRow is a reusable row whose button fires its callback only while the task is not yet
 * done.
 */
package com.ixverix.zubko.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.CleanHands
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.LocalCafe
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.Mail
import androidx.compose.material.icons.rounded.Nightlight
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixverix.zubko.ZubkoViewModel
import com.ixverix.zubko.data.GOAL_MINUTES
import com.ixverix.zubko.data.MAX_CLEANINGS_PER_DAY
import com.ixverix.zubko.data.levelProgress
import com.ixverix.zubko.data.ScriptType
import com.ixverix.zubko.ui.DayPeriod
import com.ixverix.zubko.ui.LocalScript
import com.ixverix.zubko.ui.currentDayPeriod
import com.ixverix.zubko.ui.formatDateLong
import com.ixverix.zubko.ui.formatMinutes
import com.ixverix.zubko.ui.formatTime
import com.ixverix.zubko.ui.goalMinutesText
import com.ixverix.zubko.ui.toLocalDate
import com.ixverix.zubko.ui.components.GradientButton
import com.ixverix.zubko.ui.components.PulsingDot
import com.ixverix.zubko.ui.components.SectionCard
import com.ixverix.zubko.ui.components.SpeechBubble
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.components.WeekDots
import com.ixverix.zubko.ui.components.ZubkoMood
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
import com.ixverix.zubko.ui.theme.Sunshine
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * The screen never navigates by itself. It calls onOpenAbout from the info button, and
 * onOpenReminders from both the "Zakaži termin" prompt and the whole reminders card.
 */
@Composable
fun HomeScreen(
    viewModel: ZubkoViewModel,
    onOpenReminders: () -> Unit,
    onOpenAbout: () -> Unit,
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // delivers the latest value when it resumes. profile is nullable, so later reads of name and
    // parentEmail fall back to an empty string with ?:.
    val profile by viewModel.profile.collectAsStateWithLifecycle()
    val wornMinutes by viewModel.wornMinutesToday.collectAsStateWithLifecycle()
    // Only whether sessionStart is null matters here. A non-null value means a wear session is
    // running, and that one flag drives the pulsing dot, the status line, the tip choice, and the
    // action and colour of the big button.
    val isWearing = viewModel.sessionStart.collectAsStateWithLifecycle().value != null
    val todayLog by viewModel.todayLog.collectAsStateWithLifecycle()
    val stats by viewModel.stats.collectAsStateWithLifecycle()
    val nextAppointment by viewModel.nextAppointment.collectAsStateWithLifecycle()
    val reminders by viewModel.reminders.collectAsStateWithLifecycle()
    val script = LocalScript.current
    // remember has no keys, so the period is computed on first composition and reused on every
    // recomposition while HomeScreen stays in composition. The greeting and the mascot mood
    // therefore keep the period from when the screen appeared.
    val period = remember { currentDayPeriod() }
    // Only the first component of levelProgress's result is used, and its emoji and title fill the
    // level badge below.
    val level = levelProgress(stats.points).first

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(IceBlue)
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Spacer(modifier = Modifier.height(6.dp))

        // Header
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                // A null profile gives an empty name, and greeting replaces any blank name with
                // "prijatelju".
                Text(
                    text = greeting(period, profile?.name ?: ""),
                    style = MaterialTheme.typography.headlineMedium,
                    color = DeepNavy,
                )
                // Level badge + points
                Row(
                    modifier = Modifier.padding(top = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(SkyBlue.copy(alpha = 0.14f))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                    ) {
                        Text(
                            text = "${level.emoji} ${level.title}",
                            style = MaterialTheme.typography.labelMedium,
                            color = SkyBlueDark,
                        )
                    }
                    Spacer(modifier = Modifier.size(8.dp))
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(Sunshine.copy(alpha = 0.18f))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                    ) {
                        Text(
                            text = "⭐ ${stats.points} poena",
                            style = MaterialTheme.typography.labelMedium,
                            color = Color(0xFF9A6A00),
                        )
                    }
                }
            }
            // A 44 dp circular tap target for the about screen. bouncyClick takes onOpenAbout
            // directly, so a tap invokes the callback unchanged.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(CloudWhite)
                    .bouncyClick(onOpenAbout),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Rounded.Info,
                    contentDescription = "O nama",
                    tint = SkyBlue,
                )
            }
        }

        // Zubko + speech bubble
        Row(verticalAlignment = Alignment.Bottom) {
            // The tip is recomputed on each recomposition from the live wear flag, minutes, streak
            // and cleaning count, so it changes as soon as any of them does.
            SpeechBubble(
                text = zubkoTip(isWearing, wornMinutes, stats.currentStreak, todayLog.cleanings),
                modifier = Modifier.weight(1f),
                false,
            )
            ZubkoTron(
                size = 92.dp,
                modifier = Modifier.padding(start = 6.dp),
                pose = ZubkoPose.WELCOME,
                mood = when (period) {
                    DayPeriod.MORNING -> ZubkoMood.MORNING
                    DayPeriod.DAY -> ZubkoMood.DAY
                    DayPeriod.EVENING -> ZubkoMood.EVENING
                },
                onAntennaTap = { viewModel.onEasterEggDiscovered() },
            )
        }

        // ── Nošenje proteze – merač ──
        SectionCard(
            title = "Nošenje danas",
            icon = Icons.Rounded.Schedule,
        ) {
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    text = formatMinutes(wornMinutes, script),
                    style = MaterialTheme.typography.displaySmall,
                    color = SkyBlueDark,
                )
                Text(
                    text = "  / ${goalMinutesText(script)}",
                    modifier = Modifier.padding(bottom = 8.dp),
                    style = MaterialTheme.typography.titleSmall,
                    color = SkyBlueDark.copy(alpha = 0.55f),
                )
                // The pulsing dot appears only while a session is running, next to the minutes
                // counter.
                if (isWearing) {
                    PulsingDot(modifier = Modifier.padding(start = 8.dp, bottom = 12.dp))
                }
            }
            // Bar fills up over 900 minutes of wear
            val wearProgress by animateFloatAsState(
                targetValue = (wornMinutes.toFloat() / GOAL_MINUTES).coerceIn(0f, 1f),
                animationSpec = spring(dampingRatio = 0.75f),
                label = "wearProgress",
            )
            // This box is the grey track, and the inner box is drawn over it at a fraction of its
            // width.
            Box(
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .fillMaxWidth()
                    .height(14.dp)
                    .clip(RoundedCornerShape(50))
                    .background(IceBlue),
            ) {
                // wearProgress is wornMinutes divided by GOAL_MINUTES, clamped to 0..1 and
                // animated with a spring. The minutes are converted to Float before dividing,
                // because integer division would stay at 0 until the goal is reached. For example,
                // half the goal gives 0.5, so half the track is filled, and twice the goal gives
                // 2.0, clamped to 1f.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(wearProgress)
                        .height(14.dp)
                        .clip(RoundedCornerShape(50))
                        .background(Brush.horizontalGradient(listOf(SkyBlue, MintGreen))),
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = if (isWearing) "Proteza je kod tebe! 🙌" else "Proteza trenutno nije nošena",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    color = SkyBlueDark.copy(alpha = 0.75f),
                )
                Text(
                    text = cleaningCounterText(todayLog.cleanings, script),
                    style = MaterialTheme.typography.labelMedium,
                    color = SkyBlueDark,
                )
            }
            Spacer(modifier = Modifier.size(12.dp))
            // The same isWearing flag picks both the gradient and the label below, so colour and
            // action always switch together.
            val wearingGradient = if (isWearing)
                Brush.horizontalGradient(listOf(Color(0xFFFFA26B), Color(0xFFFF8A5C)))
            else
                Brush.horizontalGradient(listOf(Color(0xFF6CC79B), MintGreen))
            // A single button toggles the session. While wearing it calls stopWearing, otherwise
            // it calls startWearing, and the resulting change in sessionStart flips isWearing on
            // the next recomposition.
            GradientButton(
                text = if (isWearing) "  Skidam protezu  " else "  Nosim protezu  ",
                onClick = { if (isWearing) viewModel.stopWearing() else viewModel.startWearing() },
                brush = wearingGradient,
            )
        }

        SectionCard(
            title = "Pranje zuba danas",
            icon = Icons.Rounded.LocalCafe,
        ) {
            // markBrushingDone takes true for the morning slot and false for the evening one. The
            // displayed times come from the reminder settings, not from when brushing is marked.
            BrushingRow(
                icon = Icons.Rounded.LocalCafe,
                label = "Jutarnje pranje",
                time = formatTime(reminders.morningBrushHour, reminders.morningBrushMinute),
                done = todayLog.brushedMorning,
                onDone = { viewModel.markBrushingDone(true) },
            )
            Spacer(modifier = Modifier.size(8.dp))
            BrushingRow(
                icon = Icons.Rounded.Nightlight,
                label = "Večernje pranje",
                time = formatTime(reminders.eveningBrushHour, reminders.eveningBrushMinute),
                done = todayLog.brushedEvening,
                onDone = { viewModel.markBrushingDone(false) },
            )
        }

        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // Five cleanings is the daily cap. The same number is written in cleaningCounterText's
            // "/5", so both must change together.
            val cleanedEnough = todayLog.cleanings >= MAX_CLEANINGS_PER_DAY
            SectionCard(modifier = Modifier.weight(1f)) {
                Icon(
                    imageVector = Icons.Rounded.CleanHands,
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                    tint = SkyBlue,
                )
                Spacer(modifier = Modifier.size(8.dp))
                Text(
                    text = if (cleanedEnough) "Proteza je čista! ✓" else "Očistio/la sam!",
                    style = MaterialTheme.typography.titleSmall,
                    color = DeepNavy,
                )
                Text(
                    text = cleaningCounterText(todayLog.cleanings, script),
                    modifier = Modifier.padding(bottom = 10.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = SkyBlueDark.copy(alpha = 0.7f),
                )
                // When cleanedEnough is true the click handler still runs but does nothing, and
                // the background switches to IceBlue to show this. Below the cap, each tap calls
                // addCleaning once.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(if (cleanedEnough) IceBlue else BabyBlue)
                        .bouncyClick { if (!cleanedEnough) viewModel.addCleaning() }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                ) {
                    Text(
                        text = if (cleanedEnough) "Vidimo se sutra! ✨" else "+5 poena",
                        style = MaterialTheme.typography.labelMedium,
                        color = if (cleanedEnough) SkyBlueDark.copy(alpha = 0.6f) else SkyBlueDark,
                    )
                }
            }
            SectionCard(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Rounded.LocalFireDepartment,
                        contentDescription = null,
                        modifier = Modifier.size(30.dp),
                        tint = Color(0xFFFF8A5C),
                    )
                    Text(
                        text = stats.currentStreak.toString(),
                        modifier = Modifier.padding(start = 6.dp),
                        style = MaterialTheme.typography.headlineMedium,
                        color = DeepNavy,
                    )
                }
                Spacer(modifier = Modifier.size(6.dp))
                // Only a streak of exactly 1 takes the singular "dan"; 0 and every other count
                // read "dana".
                Text(
                    text = if (stats.currentStreak == 1) "dan zaredom 🔥" else "dana zaredom 🔥",
                    style = MaterialTheme.typography.bodySmall,
                    color = SkyBlueDark.copy(alpha = 0.7f),
                )
                Spacer(modifier = Modifier.size(10.dp))
                // WeekDots receives the streak capped at 7. A 12-day streak shows 7, while the
                // number above still reads 12.
                WeekDots(stats.currentStreak.coerceAtMost(7))
            }
        }

        val appointment = nextAppointment
        SectionCard(
            title = "Termin kod ortodonta",
            icon = Icons.Rounded.CalendarMonth,
        ) {
            if (appointment != null) {
                // ChronoUnit.DAYS.between counts whole days from today to the appointment's date.
                // The result is negative for a past date, 0 for today and 1 for tomorrow.
                val daysLeft = ChronoUnit.DAYS.between(LocalDate.now(), appointment.dateMillis.toLocalDate())
                Text(
                    text = formatDateLong(appointment.dateMillis),
                    style = MaterialTheme.typography.titleMedium,
                    color = DeepNavy,
                )
                // A blank note, including one made only of whitespace, adds no line, so the card
                // stays compact.
                if (appointment.note.isNotBlank()) {
                    Text(
                        text = appointment.note,
                        style = MaterialTheme.typography.bodyMedium,
                        color = SkyBlueDark.copy(alpha = 0.75f),
                    )
                }
                Spacer(modifier = Modifier.size(8.dp))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Sunshine.copy(alpha = 0.2f))
                        .padding(horizontal = 12.dp, vertical = 5.dp),
                ) {
                    Text(
                        text = when {
                            // The branches are checked in order. For example, daysLeft = 5 skips
                            // the first three and shows "za 5 dana", and daysLeft = -2 shows that
                            // the appointment has passed.
                            daysLeft < 0L -> "termin je prošao"
                            daysLeft == 0L -> "danas! 🎉"
                            daysLeft == 1L -> "sutra!"
                            else -> "za $daysLeft dana"
                        },
                        style = MaterialTheme.typography.labelMedium,
                        color = Color(0xFF9A6A00),
                    )
                }
            } else {
                Text(
                    text = "Još nemaš zakazan termin. Zakaži ga da ti Zubko Tron ne da da zaboraviš!",
                    style = MaterialTheme.typography.bodyMedium,
                    color = SkyBlueDark.copy(alpha = 0.75f),
                )
                Spacer(modifier = Modifier.size(10.dp))
                // With no appointment, this prompt sends the user to the reminders screen through
                // the same onOpenReminders callback the reminders card uses.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(SkyBlue.copy(alpha = 0.15f))
                        .bouncyClick(onOpenReminders)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                ) {
                    Text(
                        text = "Zakaži termin",
                        style = MaterialTheme.typography.labelMedium,
                        color = SkyBlueDark,
                    )
                }
            }
        }

        // The bouncyClick modifier is on the card itself, so a tap anywhere on it opens the
        // reminders; the arrow is only a visual cue.
        SectionCard(
            modifier = Modifier.bouncyClick(onOpenReminders),
            title = "Podsetnici",
            icon = Icons.Rounded.Notifications,
        ) {
            // The next enabled reminder still ahead today, else the earliest one (tomorrow's first)
            val nowMinute = LocalTime.now().let { it.hour * 60 + it.minute }
            // Each slot is reduced to minutes since midnight, so 07:30 becomes 450 and 20:00
            // becomes 1200. Disabled slots are dropped before sorting.
            val enabledSlots = reminders.slots.filter { it.enabled }.sortedBy { it.hour * 60 + it.minute }
            // The comparison is strict. At 21:15 (1275), no slot from the example above is later,
            // so the fallback picks 07:30. A slot at exactly the current minute is not treated as
            // upcoming. If there are no enabled slots, nextSlot is null and the "reminders off"
            // text is shown.
            val nextSlot = enabledSlots.firstOrNull { it.hour * 60 + it.minute > nowMinute } ?: enabledSlots.firstOrNull()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = if (nextSlot != null)
                        "Sledeći: ${nextSlot.title} u ${formatTime(nextSlot.hour, nextSlot.minute)}"
                    else
                        "Podsetnici su isključeni",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    color = DeepNavy,
                )
                Text(
                    text = "→",
                    color = SkyBlue,
                    fontSize = 20.sp,
                )
            }
        }

        Row(
            modifier = Modifier.padding(bottom = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Rounded.Mail,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = SkyBlueDark.copy(alpha = 0.6f),
            )
            // With no profile or no email, the line still renders, with nothing after the colon.
            Text(
                text = " Nedeljni izveštaj stiže na: ${profile?.parentEmail ?: ""}",
                style = MaterialTheme.typography.bodySmall,
                color = SkyBlueDark.copy(alpha = 0.6f),
            )
        }
    }
}

/**
 * A name that is empty or only whitespace is replaced with "prijatelju". The when covers all three
 * periods, giving one fixed salutation each.
 */
private fun greeting(period: DayPeriod, name: String): String {
    val who = if (name.isBlank()) "prijatelju" else name
    return when (period) {
        DayPeriod.MORNING -> "Dobro jutro, $who! 👋"
        DayPeriod.DAY -> "Dobar dan, $who! 👋"
        DayPeriod.EVENING -> "Dobro veče, $who! 👋"
    }
}

/**
 * Only CYRILLIC gets the Cyrillic text; every other ScriptType value falls through to the Latin
 * wording. The count is printed as given, so 7 would read "7/5".
 */
private fun cleaningCounterText(cleanings: Int, script: ScriptType): String {
    return if (script == ScriptType.CYRILLIC) {
        "Чишћење протезе: $cleanings/5 данас"
    } else {
        "Čišćenje proteze: $cleanings/5 danas"
    }
}

/**
 * Only the first matching branch is used, in priority order: cap reached, then a streak of 3 or
 * more, then active wear, then some wear earlier today, then the default. For example, cleanings 5
 * with streak 4 shows the "already clean" line. Streak 2, not wearing and 30 minutes worn shows
 * the reminder to put the retainer back after eating.
 */
private fun zubkoTip(isWearing: Boolean, wornMinutes: Int, streak: Int, cleanings: Int): String = when {
    cleanings >= MAX_CLEANINGS_PER_DAY -> "Sjajno! Proteza je danas već čista. Vidimo se sutra! ✨"
    streak >= 3 -> "$streak dana zaredom! Ti si pravi Zubko šampion 🔥🦷"
    isWearing -> "Bravo, nosiš protezu! Samo tako — svaki minut se računa 👏"
    wornMinutes > 0 -> "Vrati protezu kad završiš sa jelom, tu sam da te podsetim 😊"
    else -> "Ne zaboravi protezu! Stisni zeleno dugme kad je staviš 🦷"
}

/**
 * A stateless row. The caller owns done and must flip it through its own state (here todayLog)
 * after onDone runs; the row only reads it to choose colours and the button content.
 */
@Composable
private fun BrushingRow(
    icon: ImageVector,
    label: String,
    time: String,
    done: Boolean,
    onDone: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(if (done) MintGreen.copy(alpha = 0.18f) else IceBlue),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (done) MintGreen else SkyBlueDark.copy(alpha = 0.6f),
            )
        }
        Column(modifier = Modifier.weight(1f).padding(horizontal = 10.dp)) {
            Text(
                text = label,
                style = MaterialTheme.typography.titleSmall,
                color = if (done) DeepNavy.copy(alpha = 0.55f) else DeepNavy,
            )
            Text(
                text = time,
                style = MaterialTheme.typography.labelMedium,
                color = SkyBlueDark.copy(alpha = 0.6f),
            )
        }
        // The done guard means repeated taps after completion never call onDone again, even though
        // the box stays clickable and keeps its bounce.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(if (done) MintGreen else SkyBlue)
                .bouncyClick { if (!done) onDone() }
                .padding(horizontal = 16.dp, vertical = 9.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Once done, the label is replaced by a check icon with a content description, so the
            // finished state is still announced to accessibility services.
            if (done) {
                Icon(
                    imageVector = Icons.Rounded.Check,
                    contentDescription = "Završeno",
                    modifier = Modifier.size(18.dp),
                    tint = CloudWhite,
                )
            } else {
                Text(
                    text = "Urađeno",
                    style = MaterialTheme.typography.labelMedium,
                    color = CloudWhite,
                )
            }
        }
    }
}
