/*
 * Binds one switch to the stored grid-overlay setting: the setting's flow is collected while the
 * lifecycle is at least started, and toggling launches a coroutine that writes the new value. The
 * switch's position comes only from the flow, so it moves once the write is stored and re-emitted,
 * not at the tap itself.
 */
package net.aldeto.supernote.ui.magic

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import net.aldeto.supernote.SuperNoteApplication

/**
 * Réglages du tour : la grille de capture affichée sur l'accueil.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onExitMenu: () -> Unit, modifier: Modifier = Modifier) {
    // The as cast throws ClassCastException when the application is not a SuperNoteApplication.
    val settings = (LocalContext.current.applicationContext as SuperNoteApplication).settingsRepository
    // false is shown until the first stored value arrives, so a stored true can render as off for
    // a moment on entry.
    val gridVisible by settings.gridOverlayVisible.collectAsStateWithLifecycle(initialValue = false)
    // Writes run in this composition-bound scope, so a write still running when the screen leaves
    // composition is cancelled.
    val scope = rememberCoroutineScope()
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Réglages") },
                navigationIcon = {
                    IconButton(onClick = onExitMenu) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour")
                    }
                },
            )
        },
    ) { innerPadding ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(innerPadding)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Afficher la grille de capture", style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
            Switch(
                checked = gridVisible,
                onCheckedChange = { scope.launch { settings.setGridOverlayVisible(it) } },
            )
        }
    }
}
