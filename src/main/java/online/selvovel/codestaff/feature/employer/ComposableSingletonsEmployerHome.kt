/*
 * Provides a back-control label lambda that fits any RowScope content slot.
 */
package online.selvovel.codestaff.feature.employer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import online.selvovel.codestaff.ui.Brand

/**
 * Because this is a top-level val, every caller reuses one lambda instance.
 */
internal val backButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("← Back", color = Brand.blue)
}
