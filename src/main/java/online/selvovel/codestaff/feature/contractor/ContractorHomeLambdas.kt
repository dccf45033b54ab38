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
     * The RowScope receiver lets this fill a Row-based content slot, such as a button's label.
     */
    internal val lambda1: @Composable RowScope.() -> Unit = {
                Text("← Back", color = Brand.blue)
            }
    internal val lambda2: @Composable RowScope.() -> Unit = {
                            Text("Cancel", color = Brand.muted)
                        }
}
