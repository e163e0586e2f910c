/*
 * Builds the Jakarta font family from one variable font resource at five weights. A small style
 * helper turns plain numbers into TextStyles. The Material 3 Typography scale is then made from
 * those styles, so every text role uses Jakarta.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.example.R

// Plus Jakarta Sans — variable font from res/font.
val Jakarta = FontFamily(
    jakarta(400), jakarta(500), jakarta(600), jakarta(700), jakarta(800),
)

/**
 * The weight is given twice: once for family matching and once as the variable font's wght axis,
 * so the glyphs actually render at it. For example, jakarta(700) yields FontWeight(700) with a
 * wght axis value of 700.
 */
private fun jakarta(weight: Int) = Font(
    resId = R.font.plus_jakarta_sans,
    weight = FontWeight(weight),
    variationSettings = FontVariation.Settings(FontVariation.weight(weight)),
)

/**
 * Size and line height are in sp, while tracking is in em, so letter spacing scales with size. For
 * example, displayLarge at 52sp with a tracking of -0.03 gives about -1.56sp.
 */
private fun style(
    size: Int,
    line: Int,
    weight: FontWeight,
    tracking: Double = 0.0,
) = TextStyle(
    fontFamily = Jakarta,
    fontWeight = weight,
    fontSize = size.sp,
    lineHeight = line.sp,
    letterSpacing = tracking.em,
)

// The type scale — Plus Jakarta Sans, generous line heights,
// negative tracking on display sizes.
val Typography = Typography(
    displayLarge = style(52, 60, FontWeight.ExtraBold, tracking = -0.03),
    displayMedium = style(42, 50, FontWeight.ExtraBold, tracking = -0.025),
    displaySmall = style(34, 42, FontWeight.Bold, tracking = -0.02),
    headlineLarge = style(30, 38, FontWeight.Bold, tracking = -0.02),
    headlineMedium = style(26, 34, FontWeight.Bold, tracking = -0.015),
    headlineSmall = style(22, 30, FontWeight.Bold, tracking = -0.01),
    titleLarge = style(20, 28, FontWeight.Bold, tracking = -0.01),
    titleMedium = style(16, 24, FontWeight.SemiBold, tracking = -0.005),
    titleSmall = style(14, 20, FontWeight.SemiBold),
    bodyLarge = style(16, 24, FontWeight.Normal),
    bodyMedium = style(14, 21, FontWeight.Normal),
    bodySmall = style(12, 17, FontWeight.Normal, tracking = 0.005),
    labelLarge = style(14, 20, FontWeight.SemiBold, tracking = 0.005),
    labelMedium = style(12, 16, FontWeight.SemiBold, tracking = 0.01),
    labelSmall = style(11, 14, FontWeight.SemiBold, tracking = 0.04),
)
