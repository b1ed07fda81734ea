/*
 * Provides shared Compose building blocks for the app's screens. These are a Text wrapper, the
 * animated mascot with its pose and mood enums, a speech bubble, a press-scaling click modifier, a
 * titled card, a gradient button and small animated indicators. material3 Text is not imported, so
 * every unqualified Text call here resolves to the wrapper. As a result, all shown strings, emojis
 * included, pass through its script conversion. GradientButton builds on bouncyClick. Each looping
 * animation owns an infinite transition remembered at its call site, while AnimatedCounter keeps
 * an Animatable that survives recomposition.
 */
package com.ixverix.zubko.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.zubko.R
import com.ixverix.zubko.ui.LocalScript
import com.ixverix.zubko.ui.toScript
import com.ixverix.zubko.ui.theme.CloudWhite
import com.ixverix.zubko.ui.theme.DeepNavy
import com.ixverix.zubko.ui.theme.IceBlue
import com.ixverix.zubko.ui.theme.SkyBlue
import com.ixverix.zubko.ui.theme.SkyBlueDark

/** The app's text: material3 Text whose string is shown in the active script ([LocalScript]). */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    lineHeight: TextUnit = TextUnit.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    style: TextStyle = LocalTextStyle.current,
) {
    // Converts the string with toScript for the script found in LocalScript at this point of the
    // tree, then forwards every other argument unchanged.
    androidx.compose.material3.Text(
        text = text.toScript(LocalScript.current),
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textAlign = textAlign,
        letterSpacing = letterSpacing,
        lineHeight = lineHeight,
        maxLines = maxLines,
        overflow = overflow,
        style = style,
    )
}

/** Poses of the mascot picture: tilt, mirroring and size. */
enum class ZubkoPose(val tiltDegrees: Float, val flipHorizontally: Boolean, val scale: Float) {
    /**
     * Neutral pose with no tilt, no mirroring and natural size; ZubkoTron uses it when no pose is
     * given.
     */
    WELCOME(0f, false, 1f),
    SMILE(-4f, false, 1f),
    /**
     * Tilts 6 degrees and draws 6 percent larger; the growth happens in the graphics layer, so the
     * layout box keeps its size.
     */
    CHEER(6f, false, 1.06f),
    /**
     * The only mirrored pose: ZubkoTron negates scaleX, flipping the picture around its center
     * while the -8 degree tilt still applies.
     */
    PLAYFUL(-8f, true, 1f),
}

/** Time-of-day moods of the mascot, shown as emoji beside it. */
enum class ZubkoMood { MORNING, DAY, EVENING }

/**
 * Zubko Tron — slika iz drawable z rahlim nihanjem gor in dol,
 * nagibom in zrcaljenjem po pozi ter emojiji glede na razpoloženje.
 */
@Composable
fun ZubkoTron(
    size: Dp,
    modifier: Modifier = Modifier,
    pose: ZubkoPose = ZubkoPose.WELCOME,
    mood: ZubkoMood = ZubkoMood.DAY,
    onAntennaTap: (() -> Unit)? = null
) {
    // One remembered transition drives both the bob and the sparkle loops, so they keep running
    // across recompositions.
    val transition = rememberInfiniteTransition(label = "zubkoBob")
    val bob by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1600, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "zubkoBobY"
    )
    val density = LocalDensity.current
    // Centers the bob around zero and scales it to 9 percent of the picture size in pixels. A
    // 100dp mascot at density 2 is 200px, so it moves between -9 and +9px.
    val bobPx = (bob - 0.5f) * with(density) { size.toPx() } * 0.09f
    // Sparkle fades between 35 percent and full opacity every 900ms, out of step with the 1600ms
    // bob; only emojis wrapped in alpha(blink) pulse.
    val blink by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(900, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "zubkoSparkle"
    )

    Box(modifier = modifier.size(size)) {
        Image(
            painter = painterResource(R.drawable.zubko_tron),
            contentDescription = "Zubko Tron, maskota aplikacije",
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // Translation, rotation and scale act at draw time, so neither the bob nor the
                    // pose changes the Box layout or moves neighbours.
                    translationY = bobPx
                    rotationZ = pose.tiltDegrees
                    scaleX = if (pose.flipHorizontally) -pose.scale else pose.scale
                    scaleY = pose.scale
                },
            contentScale = ContentScale.Fit
        )
        // Emoji font sizes reuse the numeric dp size as sp, so they grow with the mascot: at 100dp
        // the milk glass is 24sp and the day sparkle 18sp.
        when (mood) {
            ZubkoMood.MORNING -> {
                Text("🥛", modifier = Modifier.align(Alignment.BottomStart), fontSize = (size.value * 0.24f).sp)
                Text("💤", modifier = Modifier.align(Alignment.TopEnd).alpha(blink), fontSize = (size.value * 0.2f).sp)
            }
            ZubkoMood.DAY -> {
                Text("✨", modifier = Modifier.align(Alignment.TopEnd).alpha(blink), fontSize = (size.value * 0.18f).sp)
            }
            ZubkoMood.EVENING -> {
                Text("🌙", modifier = Modifier.align(Alignment.TopEnd), fontSize = (size.value * 0.2f).sp)
                Text("⭐", modifier = Modifier.align(Alignment.TopStart).alpha(blink), fontSize = (size.value * 0.14f).sp)
            }
        }
        // The tap area is added last, so it lies above the picture and emojis in a top-center
        // strip half as wide and 30 percent as tall; without a callback nothing intercepts taps.
        if (onAntennaTap != null) {
            // Keying pointerInput on the callback restarts tap detection when a new lambda arrives
            // instead of keeping the first one.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .size(size * 0.5f, size * 0.3f)
                    .pointerInput(onAntennaTap) { detectTapGestures { onAntennaTap() } }
            )
        }
    }
}

/** Oblaček govora — zaobljen lik z majhnim trikotnikom pod sabo. */
@Composable
fun SpeechBubble(text: String, modifier: Modifier = Modifier, tailAtStart: Boolean = true) {
    // The Column stacks the bubble above the tail, and the bubble fills whatever width the
    // caller's modifier allows.
    Column(modifier = modifier) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(CloudWhite)
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            Text(text, color = DeepNavy, style = MaterialTheme.typography.bodyMedium)
        }
        // With tailAtStart the tail is pushed 26dp in from the start edge, otherwise it touches
        // that edge; the closed path forms a triangle hanging below the bubble.
        Canvas(modifier = Modifier.padding(start = if (tailAtStart) 26.dp else 0.dp).size(20.dp, 10.dp)) {
            val tail = Path().apply { moveTo(0f, 0f); lineTo(20f, 0f); lineTo(6f, 10f); close() }
            drawPath(tail, CloudWhite)
        }
    }
}

/** Ob pritisku element rahlo pomanjša. */
fun Modifier.bouncyClick(onClick: () -> Unit): Modifier = composed {
    // composed gives every modified element its own interaction source and animation state rather
    // than one shared by all uses.
    val interaction = remember { MutableInteractionSource() }
    // Pressed state comes from the same source handed to clickable below, which is what ties the
    // scale to touches.
    val pressed by interaction.collectIsPressedAsState()
    // A medium-bouncy spring moves to 93 percent while pressed and back to full size on release,
    // with a slight overshoot.
    val scale by animateFloatAsState(
        if (pressed) 0.93f else 1f,
        spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMediumLow),
        label = "bouncyScale"
    )
    // indication = null drops the default press ripple, so the scale is the only press feedback.
    this.scale(scale).clickable(interactionSource = interaction, indication = null, onClick = onClick)
}

/* ---------- Kartica z glavo ---------- */

@Composable
fun SectionCard(
    modifier: Modifier = Modifier,
    title: String? = null,
    icon: ImageVector? = null,
    iconTint: Color = SkyBlue,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(CloudWhite)
            .padding(16.dp)
    ) {
        // The header row and the 12dp gap under it exist only with a title; an icon passed without
        // a title is not shown.
        if (title != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (icon != null) {
                    // The icon sits on a circle of its own tint at 15 percent opacity, giving a
                    // pale disc behind a full-strength glyph.
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .background(iconTint.copy(alpha = 0.15f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(icon, contentDescription = null, modifier = Modifier.size(19.dp), tint = iconTint)
                    }
                }
                Text(title, modifier = Modifier.padding(start = 10.dp), color = DeepNavy, style = MaterialTheme.typography.titleMedium)
            }
            // Empty box used as a fixed 12dp vertical spacer between header and content.
            Box(Modifier.size(1.dp, 12.dp))
        }
        content()
    }
}

/**
 * Full-width rounded button filled with a brush, by default a horizontal SkyBlue to SkyBlueDark
 * gradient. When disabled it draws at 45 percent opacity and still bounces on press, but onClick
 * is skipped.
 */
@Composable
fun GradientButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, brush: Brush = Brush.horizontalGradient(listOf(SkyBlue, SkyBlueDark))) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else 0.45f)
            .clip(RoundedCornerShape(20.dp))
            .background(brush)
            .bouncyClick { if (enabled) onClick() }
            .padding(vertical = 15.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = CloudWhite, fontSize = 17.sp, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelLarge)
    }
}

/** Utripajoča zelena pika. */
@Composable
fun PulsingDot(modifier: Modifier = Modifier, color: Color = Color(0xFF5FBF94)) {
    // Scale and alpha share one transition with equal 700ms reversing tweens, so they stay in
    // step: the dot is largest, at 1.25, when faintest, at 0.45.
    val transition = rememberInfiniteTransition(label = "pulse")
    val scale by transition.animateFloat(
        initialValue = 0.7f,
        targetValue = 1.25f,
        animationSpec = infiniteRepeatable(tween(700, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "pulseScale"
    )
    val alpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0.45f,
        animationSpec = infiniteRepeatable(tween(700, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "pulseAlpha"
    )
    // The layout slot stays 11dp; scale and alpha act at draw time, so the pulse never pushes
    // neighbouring items.
    Box(
        modifier
            .size(11.dp)
            .scale(scale)
            .alpha(alpha)
            .clip(CircleShape)
            .background(color)
    )
}

/** Tednik P–N kot krožci; prvih `filled` dni je obarvanih. */
@Composable
fun WeekDots(filled: Int, modifier: Modifier = Modifier) {
    // Seven fixed labels, one per dot, shown in list order.
    val options = listOf("P", "U", "S", "Č", "P", "S", "N")
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A dot is filled when its index is below filled, so filled = 3 colors the first three;
        // zero or less fills none, and 7 or more fills all.
        options.forEachIndexed { index, label ->
            val done = index < filled
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The empty Box is just the colored circle: SkyBlue for a filled day, IceBlue
                // otherwise.
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(if (done) SkyBlue else IceBlue),
                    contentAlignment = Alignment.Center
                ) {
                }
                Text(
                    text = label,
                    modifier = Modifier.padding(top = 3.dp),
                    color = if (done) SkyBlueDark else Color(0xFF9DBBD3),
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/** Animiran prikaz števila, ki tekoče poskoči na ciljno vrednost. */
@Composable
fun AnimatedCounter(targetValue: Int, modifier: Modifier = Modifier, suffix: String = "", color: Color = DeepNavy) {
    // Remembered and starting at 0, so the first composition counts up from zero and later targets
    // continue from the current value.
    val animatable = remember { Animatable(0f) }
    // Keyed on the target: a new value cancels the running animation and starts a fresh 900ms
    // tween from wherever the number stands.
    LaunchedEffect(targetValue) {
        animatable.animateTo(targetValue.toFloat(), tween(900, easing = FastOutSlowInEasing))
    }
    // toInt truncates toward zero, so counting up to 10 shows 9 until the final frame; the suffix
    // follows the digits directly.
    Text(
        text = "${animatable.value.toInt()}$suffix",
        modifier = modifier,
        color = color,
        style = MaterialTheme.typography.titleMedium
    )
}
