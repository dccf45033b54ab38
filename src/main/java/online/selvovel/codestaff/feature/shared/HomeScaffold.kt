/*
 * Builds a tabbed home screen from a Scaffold. Its bottom bar has one item per tab, and its body
 * draws the content of the tab at the remembered index. Clicking an item only changes that index,
 * which recomposes the body with that tab's content. The Scaffold's inner padding is passed to the
 * body so content does not sit under the bar.
 */
package online.selvovel.codestaff.feature.shared

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import online.selvovel.codestaff.ui.Brand

/** A home: the selected tab's screen above a bottom bar of all tabs, the first selected at start. */
@Composable
fun HomeScaffold(tabs: List<Tab>) {
    // rememberSaveable keeps the chosen tab across recreation such as rotation; the index is used
    // directly in tabs[selected], so the list must hold at least one tab.
    var selected by rememberSaveable { mutableIntStateOf(0) }
    Scaffold(
        bottomBar = {
            NavigationBar(containerColor = Brand.surface) {
                tabs.forEachIndexed { index, tab ->
                    NavigationBarItem(
                        selected = index == selected,
                        onClick = { selected = index },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(tab.label, fontSize = 10.sp, maxLines = 1) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Brand.blue,
                            selectedTextColor = Brand.blue,
                            indicatorColor = Brand.blue.copy(alpha = 0.15f),
                        ),
                    )
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding)) { tabs[selected].content() }
    }
}
