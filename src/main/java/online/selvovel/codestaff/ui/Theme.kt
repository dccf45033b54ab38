/*
 * Wraps app content in a light Material 3 colour scheme built from the Brand palette, so Material
 * components such as buttons and text fields pick up these colours without setting them one by
 * one.
 */
package online.selvovel.codestaff.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Material 3 in CodeStaff's colours. */
@Composable
fun CodeStaffTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Brand.blue,
            onPrimary = Color.White,
            background = Color.White,
            onBackground = Brand.navy,
            surface = Color.White,
            onSurface = Brand.navy,
            surfaceVariant = Brand.surface,
            onSurfaceVariant = Brand.muted,
            error = Brand.danger,
        ),
        content = content,
    )
}
