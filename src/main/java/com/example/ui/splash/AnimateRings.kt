/*
 * Drives ring progress to 1 over 1500 ms with LinearOutSlowInEasing, starting fast and slowing
 * into the end; suspends until finished.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween

private suspend fun animateRings(rings: Animatable<Float, AnimationVector1D>) {
    rings.animateTo(1f, animationSpec = tween(1500, easing = LinearOutSlowInEasing))
}
