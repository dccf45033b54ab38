/*
 * Hosts the app's Compose UI: when the activity is created, it sets its content to RootScreen,
 * wrapped in CodeStaffTheme and a Surface that fills the window.
 */
package online.selvovel.codestaff

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import online.selvovel.codestaff.ui.CodeStaffTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Surface supplies the theme's background and content colours to every screen
            // RootScreen shows.
            CodeStaffTheme { Surface(Modifier.fillMaxSize()) { RootScreen() } }
        }
    }
}
