/*
 * Shows an editable list of LIST_SIZE words backed by WordsViewModel, with index 0 styled as the
 * secret word. Words flow from the view model's state into a local state list that the text fields
 * edit. Each keystroke changes the local copy and is passed to the view model through updateAt.
 * The hasLocalEdits flag decides whether new emissions may overwrite the local copy, and both
 * generation actions clear it so the regenerated words are copied back in.
 */
package net.aldeto.supernote.ui.magic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import net.aldeto.supernote.SuperNoteApplication
import net.aldeto.supernote.data.WordRepository.Companion.LIST_SIZE
import net.aldeto.supernote.viewmodel.WordsViewModel

/**
 * Sous-écran « Modifier la liste de mots » du thème Magic. Le mot d'index 0 est le mot secret,
 * mis en évidence.
 *
 * S'y ajoutent les deux boutons de génération (compléter / tout régénérer).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditWordsScreen(onClose: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The application object must be a SuperNoteApplication, otherwise this cast throws.
    val wordRepository = (context.applicationContext as SuperNoteApplication).wordRepository
    // The view model is scoped to the nearest ViewModelStoreOwner, so it outlives recompositions
    // and keeps its state.
    val viewModel: WordsViewModel = viewModel(factory = WordsViewModel.factory(wordRepository))

    // Collection pauses while the lifecycle is below STARTED, then resumes with the latest list.
    val persistedWords by viewModel.words.collectAsStateWithLifecycle()

    // Copie locale éditable des 99 mots, remplie depuis la DB par l'effet ci-dessous.
    val localWords = remember { mutableStateListOf<String>().apply { repeat(LIST_SIZE) { add("") } } }
    // Once true, the effect below stops copying emissions into localWords, so the stored value
    // echoing back cannot replace what the user is typing.
    var hasLocalEdits by remember { mutableStateOf(false) }

    // Synchronise depuis la DB tant que l'utilisateur n'a pas commencé à taper
    LaunchedEffect(persistedWords, hasLocalEdits) {
        // An empty emission is skipped, so the fields stay blank until real data arrives.
        if (!hasLocalEdits && persistedWords.isNotEmpty()) {
            // Missing positions become "" and extra entries are ignored, so the list keeps exactly
            // LIST_SIZE items; for example, three stored words fill slots 0 to 2 and blank the
            // rest.
            repeat(LIST_SIZE) { i -> localWords[i] = persistedWords.getOrElse(i) { "" } }
        }
    }

    // Only the confirm button of the dialog below turns this flag into a regeneration.
    var showFillAllDialog by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Modifier la liste de mots") },
                navigationIcon = {
                    IconButton(onClick = onClose) { Icon(Icons.Outlined.Close, contentDescription = "Fermer") }
                },
            )
        },
        modifier = modifier,
    ) { scaffoldPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 16.dp,
                top = scaffoldPadding.calculateTopPadding() + 12.dp,
                end = 16.dp,
                bottom = scaffoldPadding.calculateBottomPadding() + 24.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // "Compléter la liste" runs at once without a dialog, while "Tout régénérer" only
            // opens the confirmation. Clearing hasLocalEdits restarts the effect, which copies
            // each later emission, including the regenerated list.
            item {
                // Les deux boutons de génération.
                ActionsRow(onFillAll = { showFillAllDialog = true }, onFillOthers = {
                    viewModel.randomFillExceptSecret()
                    hasLocalEdits = false
                })
                Spacer(Modifier.fillMaxWidth().padding(top = 8.dp))
            }

            // Keys are positions, which stay stable because localWords never changes size.
            itemsIndexed(
                localWords,
                key = { index, _ -> index },
            ) { index, value ->
                WordField(
                    index = index,
                    value = value,
                    onValueChange = { newValue ->
                        localWords[index] = newValue
                        hasLocalEdits = true
                        viewModel.updateAt(index, newValue)
                    },
                )
            }
        }
    }

    // Dialog de confirmation avant le remplissage intégral de la liste
    if (showFillAllDialog) {
        // Dismissing or cancelling only closes the dialog; randomFillAll runs only from the
        // confirm button.
        AlertDialog(
            onDismissRequest = { showFillAllDialog = false },
            title = { Text("Tout remplir ?") },
            text = { Text("Cela va remplacer les 99 mots actuels (y compris le mot secret).\nLe mot secret ne sera plus le même. Continuer ?") },
            confirmButton = {
                TextButton(onClick = {
                    showFillAllDialog = false
                    viewModel.randomFillAll()
                    hasLocalEdits = false
                }) { Text("Oui, tout remplacer") }
            },
            dismissButton = { TextButton(onClick = { showFillAllDialog = false }) { Text("Annuler") } },
        )
    }
}

/**
 * Les deux boutons de génération, côte à côte : compléter la liste (hors mot secret) et tout
 * régénérer.
 */
@Composable
private fun ActionsRow(onFillAll: () -> Unit, onFillOthers: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // With weight 1f on each button, the two share the row width equally.
        TextButton(
            onClick = onFillOthers,
            modifier = Modifier.weight(1f),
        ) { Text("Compléter la liste") }
        TextButton(
            onClick = onFillAll,
            modifier = Modifier.weight(1f),
        ) { Text("Tout régénérer") }
    }
}

/**
 * Renders one word, choosing its label and styling from the index alone: index 0 is the secret
 * word, and any other index shows its one-based position, so index 4 reads "Position 5".
 */
@Composable
private fun WordField(
    index: Int,
    value: String,
    onValueChange: (String) -> Unit,
) {
    val isSecret = index == 0
    val label = if (isSecret) "🎯 Mot secret" else "Position ${index + 1}"

    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        textStyle = if (isSecret) {
            // Le mot secret est mis en évidence par un FOND coloré + texte gras. Le fond teinté
            // vaut focalisé ou non : même focalisé, le champ ne redevient pas blanc.
            MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
        } else {
            MaterialTheme.typography.bodyLarge
        },
        label = { Text(label, fontWeight = if (isSecret) FontWeight.Bold else FontWeight.Normal) },
        singleLine = true,
        colors = if (isSecret) {
            // The same primaryContainer color is set for both states, so the highlight stays while
            // the field has focus; every other color keeps its default.
            OutlinedTextFieldDefaults.colors(
                focusedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                unfocusedContainerColor = MaterialTheme.colorScheme.primaryContainer,
            )
        } else {
            OutlinedTextFieldDefaults.colors()
        },
    )
}
