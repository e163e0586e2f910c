/*
 * Renders a pressable call-to-action row with a horizontal heroStart-to-heroEnd gradient, a glow
 * in heroEnd, press scaling and a white ripple. One remembered interaction source feeds both
 * pressScale and clickable, so a press drives the scale and the ripple together. An infinite
 * transition sweeps a diagonal white sheen across the button for part of each 3600 ms cycle. When
 * disabled, the glow and sheen are removed, clicks are ignored and a 0.55 alpha is applied, while
 * the caller's label inherits a white title-small text style.
 */
package com.example.ui.common

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.ui.theme.AppTheme

/**
 * Primary CTA — horizontal hero gradient, glow, press scale, ripple,
 * and an intermittent diagonal sheen sweep.
 * Label renders white on top of the title-small text style.
 */
@Composable
fun GradientButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    cornerRadius: Dp = 16.dp,
    glowAlpha: Float = 0.9f,
    content: @Composable RowScope.() -> Unit,
) {
    val shape = RoundedCornerShape(cornerRadius)
    val colors = AppTheme.colors
    val interactionSource = remember { MutableInteractionSource() }

    // Diagonal sheen sweep. Drawn only while enabled and while the
    // progress lies within -0.4..1.4; the rest of the cycle is a pause.
    val shimmer = rememberInfiniteTransition(label = "button_sheen")
    // Progress runs linearly from -0.4 to 2.6 over 3600 ms, so the drawn window of -0.4..1.4
    // covers 1.8 of the 3.0 span: about 2160 ms of sweep followed by about 1440 ms of pause.
    val shimmerProgress by shimmer.animateFloat(
        initialValue = -0.4f,
        targetValue = 2.6f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 3600, easing = LinearEasing),
        ),
        label = "button_sheen_x",
    )

    // Order matters here: glow sits before clip so it can spread outside the shape, while the
    // gradient, sheen and ripple come after clip and stay inside the rounded corners; the 48 dp
    // minimum height is set outside the padding, so it includes it.
    Row(
        modifier = modifier
            .glow(
                color = colors.heroEnd,
                cornerRadius = cornerRadius,
                blur = 16.dp,
                strength = if (enabled) glowAlpha else 0f,
                offsetY = 4.dp,
            )
            .pressScale(interactionSource)
            .clip(shape)
            .background(
                Brush.horizontalGradient(
                    listOf(colors.heroStart, colors.heroEnd),
                ),
            )
            .drawWithContent {
                // Drawing the content first puts the sheen over the label as well as the gradient.
                drawContent()
                if (enabled && shimmerProgress in -0.4f..1.4f) {
                    // The band centre follows the width, e.g. a 200 px wide button at progress 0.5
                    // gives cx 100; the gradient runs from one height left of cx at the top edge
                    // to one height right of it at the bottom, which makes the stripe diagonal.
                    val cx = size.width * shimmerProgress
                    drawRect(
                        brush = Brush.linearGradient(
                            listOf(
                                Color.Transparent,
                                Color.White.copy(alpha = 0.22f),
                                Color.Transparent,
                            ),
                            start = Offset(cx - size.height, 0f),
                            end = Offset(cx + size.height, size.height),
                        ),
                    )
                }
            }
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(color = Color.White),
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .alpha(if (enabled) 1f else 0.55f)
            .defaultMinSize(minHeight = 48.dp)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Children inherit a white content colour and a white title-small text style unless they
        // set their own.
        CompositionLocalProvider(
            LocalContentColor provides Color.White,
            LocalTextStyle provides MaterialTheme.typography.titleSmall.copy(color = Color.White),
        ) { content() }
    }
}
