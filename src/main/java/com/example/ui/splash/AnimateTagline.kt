/*
 * Moves tagline progress to 1 over 480 ms with tween's default easing, suspending the caller until
 * done.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

private suspend fun animateTagline(tagline: Animatable<Float, AnimationVector1D>) {
    tagline.animateTo(1f, animationSpec = tween(480))
}
