/*
 * Moves title progress to 1 over 720 ms with FastOutSlowInEasing, speeding up quickly then easing
 * out; suspends until complete.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

private suspend fun animateTitle(title: Animatable<Float, AnimationVector1D>) {
    title.animateTo(1f, animationSpec = tween(720, easing = FastOutSlowInEasing))
}
