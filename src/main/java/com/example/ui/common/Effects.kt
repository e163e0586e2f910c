package com.example.ui.common

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.ui.theme.AppTheme
import kotlin.math.abs
import kotlin.math.min

/**
 * Soft colored glow behind an element, drawn as a blurred shadow.
 *
 * How it works: a rounded rect inset by 4dp is drawn on the native canvas
 * with a Paint whose shadow layer (setShadowLayer) blurs it into a halo,
 * optionally offset downward.
 *
 * @param color source color of the halo.
 * @param cornerRadius corner radius of the glowing rect.
 * @param blur halo blur radius.
 * @param strength multiplier for the glow alpha (the breathing variant animates it).
 * @param offsetY downward offset of the shadow.
 */
fun Modifier.glow(
    color: Color,
    cornerRadius: Dp,
    blur: Dp = 22.dp,
    strength: Float = 1f,
    offsetY: Dp = 6.dp,
): Modifier = composed {
    val dark = AppTheme.colors.isDark
    // Strength can exceed 1 (the breathing variant reaches 1.1), so the product is clamped. For
    // example, dark 0.55 × 1.1 = 0.605 stays as is, while strength 2 would give 1.1 and be capped
    // at 1.
    val alpha = ((if (dark) 0.55f else 0.32f) * strength).coerceIn(0f, 1f)
    // Remembered draw block, rebuilt only when one of its inputs changes.
    val onDraw: DrawScope.() -> Unit = remember(cornerRadius, color, alpha, blur, offsetY) {
        {
            val s = cornerRadius.toPx()
            val inset = 4.dp.toPx()
            val p = Paint().asFrameworkPaint().apply {
                isAntiAlias = true
                setColor(color.copy(alpha = alpha).toArgb())
                // The shadow uses the same color and alpha as the fill, so the halo matches the
                // inset rect.
                setShadowLayer(blur.toPx(), 0f, offsetY.toPx(), color.copy(alpha = alpha).toArgb())
            }
            // Draw a rounded rect slightly smaller than the component; the
            // Paint's shadow layer spreads the blurred halo around it.
            drawContext.canvas.nativeCanvas.drawRoundRect(
                inset,
                inset,
                size.width - inset,
                size.height - inset,
                s,
                s,
                p,
            )
        }
    }
    // Drawn behind so the halo never covers the content.
    this.drawBehind(onDraw)
}

/**
 * Glow whose strength gently pulses between 0.75 and 1.1 while shown.
 */
fun Modifier.breathingGlow(
    color: Color,
    cornerRadius: Dp,
    blur: Dp = 26.dp,
): Modifier = composed {
    // The transition runs only while this modifier stays in composition.
    val inf = rememberInfiniteTransition(label = "breathe")
    val strength by inf.animateFloat(
        initialValue = 0.75f,
        targetValue = 1.1f,
        animationSpec = infiniteRepeatable(
            tween(2600, easing = FastOutSlowInEasing),
            RepeatMode.Reverse,
        ),
        label = "breathe_strength",
    )
    // Strength above 1 makes the peak of the pulse brighter than a plain glow, within the clamp in
    // [glow].
    glow(color, cornerRadius, blur, strength = strength)
}

/**
 * Press response: scales down to [pressedScale] while pressed and springs
 * back when released.
 */
fun Modifier.pressScale(
    interactionSource: InteractionSource,
    pressedScale: Float = 0.96f,
): Modifier = composed {
    val pressed by interactionSource.collectIsPressedAsState()
    val scale = animateFloatAsState(
        targetValue = if (pressed) pressedScale else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium),
        label = "press_scale",
    )
    // Keyed on the State, so the block is kept while the spring animates;
    // the scale is read when the layer is updated.
    val onLayer: GraphicsLayerScope.() -> Unit = remember(scale) {
        {
            scaleX = scale.value
            scaleY = scale.value
        }
    }
    this.graphicsLayer(onLayer)
}

/**
 * Static highlight border color: bright in dark themes, the muted outline
 * variant in light themes.
 */
@Composable
fun highlightBorder(): Color {
    val c = AppTheme.colors
    return if (c.isDark) Color.White.copy(alpha = 0.16f)
    else MaterialTheme.colorScheme.outlineVariant
}

/**
 * The border highlight traces the outline of [shape] with a soft bright span
 * that continuously flows around. It uses a [Brush.sweepGradient] around the
 * center: the segment near the current progress is bright, the rest blends
 * into the base color.
 *
 * @param shape       silhouette outline the border draws around.
 * @param width       border thickness.
 * @param periodMillis time to complete one full lap.
 */
fun Modifier.animatedHighlight(
    shape: Shape,
    width: Dp = 1.6.dp,
    periodMillis: Int = 4200,
): Modifier = composed {
    val c = AppTheme.colors
    val isDark = c.isDark
    val base = if (isDark) Color.White.copy(alpha = 0.14f) else MaterialTheme.colorScheme.outlineVariant
    val hi = if (isDark) Color.White else MaterialTheme.colorScheme.primary.copy(alpha = 0.85f)

    val progress = rememberInfiniteTransition(label = "highlight").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(animation = tween(periodMillis, easing = LinearEasing)),
        label = "highlight_progress",
    )

    // Keyed on the State, so the block stays the same while the transition
    // runs; the progress is read at draw time.
    val onDraw: ContentDrawScope.() -> Unit = remember(progress, base, hi, width, shape) {
        {
            // Content is drawn first so the border sits on top of it.
            drawContent()
            // Produces 49 stops. The stops at t 0 and t 1 share the same wrapped distance, so both
            // ends of the sweep get the same color and no seam shows.
            val stops = 48
            // Half-width of the bright span as a fraction of a lap, so up to 32% of the outline is
            // lit.
            val window = 0.16f
            val stroke = width.toPx()
            val colors = Array(stops + 1) { i ->
                val t = i / stops.toFloat()
                // Distance is measured around the loop, so the bright span wraps across the 0/1
                // seam. For example, progress 0.95 and t 0.02 give dist 0.93 and wrapped 0.07.
                val dist = abs(t - progress.value)
                val wrapped = min(dist, 1f - dist)
                // Linear falloff to zero at [window]. For example, wrapped 0.07 gives f = 1 -
                // 0.07/0.16 ≈ 0.56.
                val f = (1f - wrapped / window).coerceIn(0f, 1f)
                // Squaring sharpens the falloff, so f 0.56 blends only about 0.32 toward [hi].
                t to lerp(base, hi, f * f)
            }
            // The outline is shrunk by one stroke width so that, once shifted by half a stroke,
            // the centered stroke stays inside the component bounds.
            val outline = shape.createOutline(
                size = Size(size.width - stroke, size.height - stroke),
                layoutDirection = layoutDirection,
                density = this,
            )
            val inset = stroke / 2f
            // Translate into the inset rect for the stroke, then restore the
            // transform afterwards.
            drawContext.transform.translate(inset, inset)
            try {
                drawOutline(
                    outline = outline,
                    brush = Brush.sweepGradient(*colors, center = center),
                    style = Stroke(width = stroke),
                )
            } finally {
                // Runs in finally so the translation is undone even if drawing throws, and later
                // draws on this canvas are not shifted.
                drawContext.transform.translate(-inset, -inset)
            }
        }
    }
    this.drawWithContent(onDraw)
}
