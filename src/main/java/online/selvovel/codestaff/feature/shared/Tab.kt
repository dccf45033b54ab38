/*
 * Pairs a tab's label and icon with the composable drawn as its content.
 */
package online.selvovel.codestaff.feature.shared

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

data class Tab(
    val label: String,
    val icon: ImageVector,
    val content: @Composable () -> Unit,
)
