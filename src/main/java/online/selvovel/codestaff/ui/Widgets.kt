/*
 * Holds small shared Compose pieces for the feature screens: spinners, an error banner, an
 * empty-list message, a status pill, a labelled text field and the main action button. Each takes
 * plain values and callbacks and keeps no state of its own, so callers own the field text and the
 * loading flag. All of them draw with Brand colours.
 */
package online.selvovel.codestaff.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A spinner padded by 32dp and centred across the full width but not the full height, so inside a
 * list it takes only its own space; RootScreen wraps it in a full-size Box to centre it on screen.
 */
@Composable
fun LoadingState() {
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Brand.blue)
    }
}

/**
 * The caller's modifier comes first in the chain, so any padding it adds sits outside the faint
 * red rounded background.
 */
@Composable
fun ErrorBanner(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        color = Brand.danger,
        fontSize = 14.sp,
        modifier = modifier
            .fillMaxWidth()
            .background(Brand.danger.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
            .padding(12.dp),
    )
}

/**
 * Fills all available space and centres a title over a muted, centred message, for lists with
 * nothing to show.
 */
@Composable
fun EmptyState(title: String, message: String) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = Brand.navy, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Text(message, color = Brand.muted, fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}

/** A job or application status in a pill, coloured by what it means. */
@Composable
fun StatusTag(status: String) {
    // Matching is exact and case-sensitive, so "Open" or any unknown status falls to the muted
    // colour.
    val color = when (status) {
        "open", "accepted", "hired" -> Brand.success
        "pending", "invited" -> Brand.warning
        "closed", "rejected", "withdrawn" -> Brand.danger
        else -> Brand.muted
    }
    // Only the first letter is capitalised for display, so "pending" shows as "Pending", the text
    // the tests look for.
    Text(
        status.replaceFirstChar { it.uppercase() },
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .background(color.copy(alpha = 0.12f), RoundedCornerShape(50))
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

@Composable
fun LabeledField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    supportingText: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    singleLine: Boolean = true,
    minLines: Int = 1,
) {
    // A null placeholder or supportingText passes null, so the field shows no such slot at all
    // rather than an empty Text.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        supportingText = supportingText?.let { { Text(it) } },
        keyboardOptions = keyboardOptions,
        visualTransformation = visualTransformation,
        singleLine = singleLine,
        minLines = minLines,
    )
}

/** A full-width filled button; while [loading] it shows a spinner and takes no clicks. */
@Composable
fun PrimaryButton(text: String, enabled: Boolean = true, loading: Boolean = false, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled && !loading,
        modifier = Modifier.fillMaxWidth().height(50.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Brand.blue, contentColor = Color.White),
    ) {
        // The spinner replaces the label while loading, and enabled is forced off for that time,
        // so repeated taps do nothing.
        if (loading) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        else Text(text, fontWeight = FontWeight.SemiBold)
    }
}
