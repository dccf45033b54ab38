/*
 * Defines a fixed palette of Compose colors that UI code reads through one singleton.
 */
package online.selvovel.codestaff.ui

import androidx.compose.ui.graphics.Color

object Brand {
    /**
     * Each literal is ARGB hex, so the leading FF makes every color fully opaque.
     */
    val blue = Color(0xFF049BD2)
    val navy = Color(0xFF10233F)
    val muted = Color(0xFF8A94A6)
    val surface = Color(0xFFF2F4F7)
    val danger = Color(0xFFD92D20)
    val success = Color(0xFF12B76A)
    val warning = Color(0xFFF79009)
}
