/*
 * Holds Compose label lambdas for button rows; each draws one Text in a Brand colour with RowScope
 * as receiver, so it fits content slots such as Button's.
 */
package online.selvovel.codestaff.feature.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import online.selvovel.codestaff.ui.Brand

/**
 * Extracted Composable lambdas for AuthScreens.
 */
object AuthScreenLambdas {
    /**
     * This is the only label here with a font weight set, which makes it stand out from the muted
     * labels.
     */
    internal val logInButtonLabel: @Composable RowScope.() -> Unit = {
                Text("Log in", color = Brand.blue, fontWeight = FontWeight.SemiBold)
            }
    /**
     * lambda2, lambda3 and lambda4 each render the same muted Back text as separate instances.
     */
    internal val lambda2: @Composable RowScope.() -> Unit = {
                Text("Back", color = Brand.muted)
            }
    internal val lambda3: @Composable RowScope.() -> Unit = {
                Text("Back", color = Brand.muted)
            }
    internal val lambda4: @Composable RowScope.() -> Unit = {
                Text("Back", color = Brand.muted)
            }
}
