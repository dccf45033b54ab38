/*
 * Provides a log-out label lambda for a RowScope content slot, drawn in the danger colour.
 */
package online.selvovel.codestaff.feature.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import online.selvovel.codestaff.ui.Brand

/**
 * The only label here set in SemiBold weight.
 */
internal val logOutButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("Log out", color = Brand.danger, fontWeight = FontWeight.SemiBold)
}
