/*
 * Shows a one-shot confetti burst behind a centred card announcing the secret bonus. Eighty
 * particles get a random angle, speed, size, spin and start delay once. A single Animatable runs
 * from 0 to 1 over 2.4 seconds. On every frame the Canvas maps that shared progress to each
 * particle's position, rotation and fade. The dimmed full-screen backdrop takes every tap and
 * hands it to onDismiss.
 */
package com.ixverix.zubko.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixverix.zubko.ui.theme.CloudWhite
import com.ixverix.zubko.ui.theme.Coral
import com.ixverix.zubko.ui.theme.DeepNavy
import com.ixverix.zubko.ui.theme.MintGreen
import com.ixverix.zubko.ui.theme.SkyBlue
import com.ixverix.zubko.ui.theme.Sunshine
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/** Full-screen celebration of the easter egg: confetti bursts over the app; a tap dismisses it. */
@Composable
fun EasterEggOverlay(onDismiss: () -> Unit) {
    // remember keeps the random particles fixed across recompositions, so the confetti paths do
    // not jump while the animation runs.
    val particles = remember {
        val colors = listOf(SkyBlue, Sunshine, MintGreen, Coral, CloudWhite)
        // Colours cycle by index, so each of the five colours gets 16 of the 80 particles.
        List(80) {
            // Speed ranges from 0.25 to 0.75 as a fraction of the screen's longer side. Delay
            // ranges from 0 to 0.25 of the run, and spin from -360 to 360 degrees.
            ConfettiParticle(
                angleDeg = Random.nextFloat() * 360f,
                speed = 0.25f + Random.nextFloat() * 0.5f,
                color = colors[it % colors.size],
                sizePx = 10f + Random.nextFloat() * 14f,
                spin = Random.nextFloat() * 720f - 360f,
                delay = Random.nextFloat() * 0.25f,
            )
        }
    }
    val progress = remember { Animatable(0f) }
    // LaunchedEffect(Unit) starts the animation once, when the overlay enters, and never restarts
    // it; after 2.4 s progress stays at 1 and the confetti rests faded.
    LaunchedEffect(Unit) { progress.animateTo(1f, tween(2400, easing = LinearEasing)) }

    // Setting indication to null removes the ripple. The full-size clickable also consumes taps,
    // so they do not reach the screen underneath.
    Box(
        Modifier
            .fillMaxSize()
            .background(DeepNavy.copy(alpha = 0.55f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            val center = Offset(size.width / 2f, size.height / 2f)
            // Scaling by the longer side keeps the burst proportional in both orientations; a
            // speed of 0.5 travels half that side by the end.
            val reach = maxOf(size.width, size.height)
            for (p in particles) {
                // Maps global progress to the particle's own 0..1 after its delay. For example, a
                // delay of 0.2 at progress 0.6 gives t = 0.4 / 0.8 = 0.5.
                val t = ((progress.value - p.delay) / (1f - p.delay)).coerceIn(0f, 1f)
                // A particle is not drawn until its delay has passed.
                if (t <= 0f) continue
                val rad = Math.toRadians(p.angleDeg.toDouble())
                // Distance grows linearly with t. The added fall term t² · reach · 0.2 reaches a
                // fifth of the longer side at t = 1.
                val dist = p.speed * reach * t
                // Particles fly out from the centre and fall a little as they go.
                val pos = center + Offset(cos(rad).toFloat() * dist, sin(rad).toFloat() * dist + t * t * reach * 0.2f)
                // The particle rotates around its own position and reaches its full spin at t = 1.
                rotate(p.spin * t, pos) {
                    // Each particle is a rectangle twice as wide as it is tall, centred on pos.
                    // Its alpha fades from 1 down to 0.4 instead of vanishing.
                    drawRect(p.color.copy(alpha = 1f - t * 0.6f), pos - Offset(p.sizePx / 2, p.sizePx / 4), Size(p.sizePx, p.sizePx / 2))
                }
            }
        }
        // The card is composed after the Canvas, so it is drawn on top of the confetti.
        Column(
            Modifier
                .padding(32.dp)
                .clip(RoundedCornerShape(28.dp))
                .background(CloudWhite)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ZubkoTron(size = 120.dp, pose = ZubkoPose.CHEER)
            Text("Tajno iznenađenje! 🎉", color = DeepNavy, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall)
            Text("+25 poena", color = MintGreen, style = MaterialTheme.typography.titleLarge)
            Text("Dodirni bilo gde da nastaviš", color = DeepNavy.copy(alpha = 0.6f), style = MaterialTheme.typography.bodySmall)
        }
    }
}
