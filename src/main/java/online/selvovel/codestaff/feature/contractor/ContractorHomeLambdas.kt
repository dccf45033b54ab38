/*
 * Holds Compose label lambdas for button rows, each drawing one Text in a Brand colour with
 * RowScope as receiver.
 */
package online.selvovel.codestaff.feature.contractor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import online.selvovel.codestaff.ui.Brand

/**
 * Extracted Composable lambdas for ContractorHome.
 */
object ContractorHomeLambdas {
    /**
     * This label is blue, unlike the muted Cancel label below.
     */
    internal val backButtonLabel: @Composable RowScope.() -> Unit = {
                Text("← Back", color = Brand.blue)
            }
    /**
     * Uses the muted colour, as the Back labels in AuthScreenLambdas do.
     */
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
                            Text("Cancel", color = Brand.muted)
                        }
}
