/*
 * Springs icon progress to 1 with damping 0.68, so it overshoots slightly before settling;
 * suspends until it rests.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

private suspend fun animateIcon(icon: Animatable<Float, AnimationVector1D>) {
    icon.animateTo(1f, animationSpec = spring(dampingRatio = 0.68f, stiffness = 170f))
}
