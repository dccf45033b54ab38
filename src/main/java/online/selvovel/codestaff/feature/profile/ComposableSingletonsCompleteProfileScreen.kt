/*
 * Provides two muted-colour label lambdas, one for skipping and one for cancelling, each fitting a
 * RowScope content slot.
 */
package online.selvovel.codestaff.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import online.selvovel.codestaff.ui.Brand

internal val skipButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("Skip for now", color = Brand.muted)
}

/**
 * Styled exactly like the skip label; only the text differs.
 */
internal val cancelButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("Cancel", color = Brand.muted)
}
