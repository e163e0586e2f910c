/*
 * Plays a timed splash intro and then calls onFinished. One LaunchedEffect keyed on skip runs the
 * timeline: it staggers the launch of several 0→1 Animatables, then fades the whole screen out and
 * calls the callback. The layout and the draw helpers only read those Animatable values, so
 * nothing in the layout drives the timing. Tapping anywhere sets skip, which restarts the effect
 * and jumps straight to the exit. A separate infinite transition keeps a shine band sweeping
 * across the wordmark the whole time.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.theme.Jakarta as jakarta
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val Night = Color(0xFF060A14)
private val NightBlue = Color(0xFF0B1A36)
private val Ocean = Color(0xFF3B82F6)
private val Lagoon = Color(0xFF22D3EE)
private val Mist = Color(0xFF9CA8C0)

// Icon size at the start and at the end of the shrink.
private val START_ICON_DP = 288f
private val END_ICON_DP = 150f

@Composable
fun SplashIntro(onFinished: () -> Unit) {
    // Holding the callback in updated state lets the long-running effect call the latest lambda
    // without restarting when onFinished changes.
    val finished = rememberUpdatedState(onFinished)
    // Serves as the effect key, so flipping it to true cancels the running timeline coroutine
    // along with its child launches.
    var skip by remember { mutableStateOf(false) }

    // Each Animatable runs from 0 to 1 and is read during layout or draw, never held as a target
    // value.
    val icon = remember { Animatable(0f) }
    val rings = remember { Animatable(0f) }
    val title = remember { Animatable(0f) }
    val tagline = remember { Animatable(0f) }
    val brand = remember { Animatable(0f) }
    val exit = remember { Animatable(0f) }

    // Timeline start times are rings 0, icon 120, title 420, tagline 900, brand 1120 ms; brand
    // ends at 1640, the 620 ms hold ends at 2260, and the exit ends near 2640 ms, when finished is
    // called.
    LaunchedEffect(skip) {
        if (skip) {
            // Animates from exit's current value, so a tap during the normal timeline still gets
            // the full 380 ms fade.
            exit.animateTo(1f, tween(380, easing = FastOutLinearInEasing))
            finished.value()
        } else {
            launch { rings.animateTo(1f, tween(620)) }
            delay(120)
            launch { icon.animateTo(1f, tween(520)) }
            delay(300)
            launch { title.animateTo(1f, tween(480)) }
            delay(480)
            launch { tagline.animateTo(1f, tween(420)) }
            delay(220)
            // Brand is awaited rather than launched, so the hold delay below counts from the end
            // of its animation.
            brand.animateTo(1f, tween(520))
            delay(620)
            exit.animateTo(1f, tween(380, easing = FastOutLinearInEasing))
            // Reached only if the exit animation completes; if the coroutine is cancelled first,
            // for example by leaving composition, the callback is not called.
            finished.value()
        }
    }

    // Subtle shine sweep across the brand wordmark.
    val shine = rememberInfiniteTransition(label = "brand_shine")
    // Moves linearly from -1 to 2 over 1800 ms and then restarts; the wordmark gradient offsets
    // are derived from it.
    val shineT by shine.animateFloat(
        initialValue = -1f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(tween(1800, easing = LinearEasing)),
        label = "brand_shine_x",
    )

    Box(
        Modifier
            .fillMaxSize()
            .graphicsLayer {
                // At exit 1 the whole screen is fully transparent and scaled to 1.06.
                alpha = 1f - exit.value
                val s = 1f + (0.06f * exit.value)
                scaleX = s; scaleY = s
            }
            .background(Brush.verticalGradient(listOf(Night, NightBlue, Night)))
            .drawBehind { drawBackdrop() }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { skip = true },
    ) {
        // The icon shrinks from START_ICON_DP to END_ICON_DP and rises while doing so.
        val t = icon.value
        // Linear interpolation between the two sizes; for example, t 0.5 gives 288 - 138 × 0.5 =
        // 219 dp, while the offset lifts the icon up to 78 dp at t 1.
        val iconSize = START_ICON_DP - (START_ICON_DP - END_ICON_DP) * t

        Box(
            Modifier
                .align(Alignment.Center)
                .offset(y = (-78 * t).dp)
                .size(iconSize.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The glow canvas uses the same size as the image, so the halo and rings scale
            // together with the shrinking icon.
            Canvas(Modifier.size(iconSize.dp)) { drawIconGlow(t, rings.value) }
            Image(
                painter = painterResource(R.drawable.ic_launcher_foreground),
                contentDescription = null,
                modifier = Modifier.size(iconSize.dp),
            )
        }

        // Title block, anchored just below the vertical center.
        Column(
            Modifier
                .align(Alignment.Center)
                .offset(y = 64.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            StaggeredTitle(title.value)
            Spacer(Modifier.height(8.dp))
            Text(
                "Plan your day. Together.",
                modifier = Modifier.graphicsLayer {
                    alpha = tagline.value
                    // Slides up from 10 dp below its resting place while fading in.
                    translationY = (1f - tagline.value) * 10.dp.toPx()
                },
                color = Mist, fontSize = 15.sp, fontWeight = FontWeight.Medium, fontFamily = jakarta,
            )
        }

        // Attribution
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 40.dp)
                .graphicsLayer {
                    // Fades in and rises from 12 dp below, in step with the brand Animatable.
                    alpha = brand.value
                    translationY = (1f - brand.value) * 12.dp.toPx()
                },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                Box(Modifier.width(22.dp).height(1.dp).background(Mist.copy(alpha = 0.4f)))
                Text("  by  ", color = Mist.copy(alpha = 0.8f), fontSize = 12.sp, fontFamily = jakarta)
                Box(Modifier.width(22.dp).height(1.dp).background(Mist.copy(alpha = 0.4f)))
            }
            Spacer(Modifier.height(6.dp))
            // The stops put a narrow Lagoon band at the midpoint between start and end, whose x is
            // shineT × 400 px; as shineT goes from -1 to 2, the band centre sweeps from -400 to
            // 800 px.
            Text(
                "ACME STUDIO",
                style = TextStyle(
                    brush = Brush.linearGradient(
                        colorStops = *arrayOf(
                            0f to Color.White.copy(alpha = 0.78f),
                            0.45f to Color.White.copy(alpha = 0.78f),
                            0.5f to Lagoon,
                            0.55f to Color.White.copy(alpha = 0.78f),
                            1f to Color.White.copy(alpha = 0.78f),
                        ),
                        start = androidx.compose.ui.geometry.Offset(shineT * 400f - 200f, 0f),
                        end = androidx.compose.ui.geometry.Offset(shineT * 400f + 200f, 60f),
                    ),
                    fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, fontFamily = jakarta, letterSpacing = 4.sp,
                ),
            )
        }
    }
}

/**
 * Draws two soft glows, one top-left and one bottom-right, each sized from the width; the brush
 * radius equals the circle radius, so each glow fades fully to transparent at its edge.
 */
private fun DrawScope.drawBackdrop() {
    drawCircle(
        brush = Brush.radialGradient(
            listOf(Ocean.copy(alpha = 0.30f), Color.Transparent),
            center = Offset(size.width * 0.15f, size.height * 0.18f),
            radius = size.width * 0.8f,
        ),
        radius = size.width * 0.8f,
        center = Offset(size.width * 0.15f, size.height * 0.18f),
    )
    drawCircle(
        brush = Brush.radialGradient(
            listOf(Lagoon.copy(alpha = 0.18f), Color.Transparent),
            center = Offset(size.width * 0.9f, size.height * 0.85f),
            radius = size.width * 0.75f,
        ),
        radius = size.width * 0.75f,
        center = Offset(size.width * 0.9f, size.height * 0.85f),
    )
}

/**
 * A soft halo behind the icon plus two accent rings that bloom outward and fade.
 */
private fun DrawScope.drawIconGlow(progress: Float, ringsProgress: Float) {
    // Sizes are taken from the shorter side, and the halo's alpha scales with the icon progress,
    // so it fades in with the icon.
    val unit = minOf(size.width, size.height)
    val haloR = unit * 0.30f
    drawCircle(
        brush = Brush.radialGradient(
            listOf(Ocean.copy(alpha = 0.45f * progress), Color.Transparent),
            center = center, radius = haloR * 1.9f,
        ),
        radius = haloR * 1.9f,
        center = center,
    )
    // Ring i starts when ringsProgress reaches i × 0.22, and dividing by 0.78 makes ring 0 finish
    // at 0.78 and ring 1 at 1.0; at 0.5, for example, the locals are 0.641 and 0.359.
    repeat(2) { i ->
        val lag = i * 0.22f
        val local = ((ringsProgress - lag) / (1f - 0.22f)).coerceIn(0f, 1f)
        // Skipping the endpoints hides a ring before it starts and after it completes; in between
        // it grows from 1.05 to 2.55 haloR while its stroke thins from 3.5 to 1.5 dp.
        if (local > 0f && local < 1f) {
            drawCircle(
                color = (if (i == 0) Lagoon else Ocean).copy(alpha = (1f - local) * 0.55f),
                radius = haloR * (1.05f + (1.5f * local)),
                center = center,
                style = Stroke(width = (3.5f - 2f * local).dp.toPx()),
            )
        }
    }
}

@Composable
private fun StaggeredTitle(progress: Float) {
    // Each character fades and rises in on its own.
    val word = "Day Planner"
    val total = word.length
    Row {
        word.forEachIndexed { i, ch ->
            val lead = (progress * (total + 4f) - i).div(4f).coerceIn(0f, 1f)
            Text(
                ch.toString(),
                modifier = Modifier.graphicsLayer {
                    alpha = lead
                    translationY = (1f - lead) * 18.dp.toPx()
                },
                color = if (i < 3) Color.White else Lagoon,
                fontSize = 36.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = jakarta,
            )
        }
    }
}
