/*
 * Builds the secret menu: a scaffold whose top bar holds a back-to-home icon, over a scrolling
 * list of cards that each forward a tap to a callback from the caller. The screen keeps no state;
 * the card list is rebuilt from the current parameters on every recomposition, so all navigation
 * stays with the caller. The scaffold's padding is added to the list's own 16 dp margins, so the
 * first card clears the top bar and the last clears any bottom inset.
 */
package net.aldeto.supernote.ui.magic

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Calculate
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Private to this file. Equality compares onClick by reference, so two entries built with separate
 * lambdas never count as equal.
 */
private data class MenuEntry(
    val title: String,
    val subtitle: String,
    val onClick: () -> Unit,
)

/**
 * Menu secret du tour : mots, fonds d'écran, aperçu de la note et réglages. L'icône de navigation
 * ([onCalculate]) revient à l'accueil, où le tour se fait.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MagicModeScreen(
    onEditWordsAction: () -> Unit,
    onWallpaperAction: () -> Unit,
    onNotesAction: () -> Unit,
    onSettingsAction: () -> Unit,
    onCalculate: () -> Unit,
    modifier: Modifier = Modifier,
) {
    /**
     * List order is on-screen order, top to bottom; because the list is rebuilt each time, each
     * card calls the callback from the latest composition.
     */
    val entries = listOf(
        MenuEntry("Modifier la liste de mots", "Les 99 mots et le mot secret", onEditWordsAction),
        MenuEntry("Fonds d'écran", "Les trois captures de l'accueil", onWallpaperAction),
        MenuEntry("Aperçu de la note", "La liste telle que stockée", onNotesAction),
        MenuEntry("Réglages", "Grille de capture", onSettingsAction),
    )
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Mode magique") },
                navigationIcon = {
                    IconButton(onClick = onCalculate) {
                        // Tests find this button by this description, so changing the text breaks
                        // those lookups.
                        Icon(Icons.Outlined.Calculate, contentDescription = "Retour à l'accueil")
                    }
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 16.dp,
                top = innerPadding.calculateTopPadding() + 16.dp,
                end = 16.dp,
                bottom = innerPadding.calculateBottomPadding() + 16.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // No key is given, so cards are identified by their position in entries.
            items(entries) { entry ->
                Card(modifier = Modifier.fillMaxWidth().clickable(onClick = entry.onClick)) {
                    // The whole card is the click target; this column only pads and stacks the
                    // title over the subtitle.
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(entry.title, style = MaterialTheme.typography.titleMedium)
                        Text(entry.subtitle, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}
