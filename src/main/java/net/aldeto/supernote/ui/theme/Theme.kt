/*
 * Builds the app's Material 3 theme: SuperNoteTheme picks the dark or light color scheme from a
 * flag that defaults to the system setting, publishes that same flag through LocalIsDarkTheme, and
 * wraps the content in MaterialTheme with the shared Typography.
 */
package net.aldeto.supernote.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider

private val DarkColorScheme = darkColorScheme(
    primary = Purple80,
    secondary = PurpleGrey80,
    tertiary = Pink80,
)

private val LightColorScheme = lightColorScheme(
    primary = Purple40,
    secondary = PurpleGrey40,
    tertiary = Pink40,
)

/**
 * Exposes whether the current composition runs in dark mode.
 * Defaults to false (light).
 */
val LocalIsDarkTheme = compositionLocalOf { false }

@Composable
fun SuperNoteTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val colorScheme = when {
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // Any descendant can read the chosen mode here, including an explicit darkTheme override,
    // which isSystemInDarkTheme alone would not report.
    CompositionLocalProvider(LocalIsDarkTheme provides darkTheme) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content,
        )
    }
}
