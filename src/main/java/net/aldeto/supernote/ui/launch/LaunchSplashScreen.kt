/*
 * Shows a centred icon and a "Notes" title on the palette background, waits a fixed delay in a
 * coroutine tied to the composition, then calls the caller's callback once so the caller can move
 * on.
 */
package net.aldeto.supernote.ui.launch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import net.aldeto.supernote.ui.notes.notesPalette

/**
 * Splash delay in milliseconds; delay suspends for at least this long before the callback runs.
 */
private const val SPLASH_DURATION_MS = 800L

/**
 * Écran de lancement de la fausse application Notes, affiché brièvement après le tap de la page 3.
 */
@Composable
fun LaunchSplashScreen(onFinished: () -> Unit, modifier: Modifier = Modifier) {
    val p = notesPalette()
    // Keyed on Unit, so onFinished is called once even if the caller passes a new lambda.
    val finished by rememberUpdatedState(onFinished)
    // If the screen leaves composition before the delay ends, the effect's coroutine is cancelled
    // and the callback never runs; recomposition does not restart the wait.
    LaunchedEffect(Unit) {
        delay(SPLASH_DURATION_MS)
        finished()
    }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(p.background),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null contentDescription marks the icon as decorative, so only the title text below is
        // exposed to accessibility.
        Icon(Icons.Outlined.Description, contentDescription = null, tint = p.fab, modifier = Modifier.size(72.dp))
        Spacer(Modifier.height(16.dp))
        Text("Notes", color = p.title, fontSize = 28.sp, fontWeight = FontWeight.SemiBold)
    }
}
