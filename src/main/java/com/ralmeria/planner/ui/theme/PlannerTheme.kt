/*
 * Wraps content in a MaterialTheme built from optional profile settings. The text size choice
 * becomes one scale factor applied to every default Material 3 text style, and the high-contrast
 * flag combined with the system dark setting picks one of four color schemes. Null settings give
 * the stock theme in the system's light or dark mode.
 */
package com.ralmeria.planner.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

import com.ralmeria.planner.domain.ProfileSettings
import com.ralmeria.planner.domain.TextSize

@Composable
fun PlannerTheme(
    settings: ProfileSettings?,
    content: @Composable () -> Unit
) {
    // Null settings, a null size or any size not listed fall to 1f; for example LARGE turns a 16sp
    // style into 20sp.
    val textScale = when (settings?.textSize) {
        TextSize.SMALL -> 0.9f
        TextSize.LARGE -> 1.25f
        TextSize.EXTRA_LARGE -> 1.5f
        else -> 1f
    }
    val baseTypography = Typography()
    // Every one of the fifteen default styles is rebuilt through scaled, so no style is left at
    // its unscaled size.
    val scaledTypography = Typography(
        displayLarge = baseTypography.displayLarge.scaled(textScale),
        displayMedium = baseTypography.displayMedium.scaled(textScale),
        displaySmall = baseTypography.displaySmall.scaled(textScale),
        headlineLarge = baseTypography.headlineLarge.scaled(textScale),
        headlineMedium = baseTypography.headlineMedium.scaled(textScale),
        headlineSmall = baseTypography.headlineSmall.scaled(textScale),
        titleLarge = baseTypography.titleLarge.scaled(textScale),
        titleMedium = baseTypography.titleMedium.scaled(textScale),
        titleSmall = baseTypography.titleSmall.scaled(textScale),
        bodyLarge = baseTypography.bodyLarge.scaled(textScale),
        bodyMedium = baseTypography.bodyMedium.scaled(textScale),
        bodySmall = baseTypography.bodySmall.scaled(textScale),
        labelLarge = baseTypography.labelLarge.scaled(textScale),
        labelMedium = baseTypography.labelMedium.scaled(textScale),
        labelSmall = baseTypography.labelSmall.scaled(textScale)
    )

    // Comparing with true makes null settings count as not high contrast.
    val highContrast = settings?.highContrast == true
    val darkTheme = isSystemInDarkTheme()
    // The high-contrast branches come first, so they win over the plain dark or light choice. They
    // override only six color roles and leave every other role at the scheme's defaults.
    val colorScheme = when {
        highContrast && darkTheme -> darkColorScheme(
            primary = Color.White,
            onPrimary = Color.Black,
            background = Color.Black,
            onBackground = Color.White,
            surface = Color.Black,
            onSurface = Color.White
        )

        highContrast -> lightColorScheme(
            primary = Color.Black,
            onPrimary = Color.White,
            background = Color.White,
            onBackground = Color.Black,
            surface = Color.White,
            onSurface = Color.Black
        )

        // Without high contrast, the stock scheme follows the system dark setting.
        darkTheme -> darkColorScheme()
        else -> lightColorScheme()
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = scaledTypography,
        content = content
    )
}

// Scales both font size and line height so text keeps its proportions.
private fun TextStyle.scaled(scale: Float): TextStyle = copy(
    fontSize = fontSize * scale,
    lineHeight = lineHeight * scale
)
