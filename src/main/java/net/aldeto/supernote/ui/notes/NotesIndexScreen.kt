/*
 * Draws a fake notes index of four built-in cards whose title, preview and date can be replaced by
 * overrides keyed by card index and read from a repository flow. A long press stores the card's
 * index in local state, which opens a dialog prefilled with the shown text. Saving closes the
 * dialog, then writes the three fields in a coroutine, and the flow's next emission redraws the
 * card. The header's theme choices write the theme setting through the settings repository.
 */
package net.aldeto.supernote.ui.notes

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import net.aldeto.supernote.SuperNoteApplication
import net.aldeto.supernote.data.ThemeMode

/**
 * Private to this file. epinglee defaults to false, so an entry stays unpinned unless it is set
 * explicitly.
 */
private data class Rubrique(
    val titre: String,
    val preview: String,
    val date: String,
    val epinglee: Boolean = false,
)

/**
 * Overrides are matched by position in this list, so reordering, inserting or removing an entry
 * moves stored overrides onto other cards.
 */
private val DEFAULT_RUBRIQUES = listOf(
    Rubrique("Liste de courses", "Lait, œufs, pain, café", "12 déc.", epinglee = true),
    Rubrique("Idées cadeaux", "Un livre pour Julie, une écharpe", "9 déc."),
    Rubrique("Réunion de lundi", "Préparer le bilan du trimestre", "5 déc."),
    Rubrique("Films à voir", "", "28 nov."),
)

/**
 * Index de la fausse application Notes. Un tap sur une note l'ouvre ; un appui long modifie son
 * titre, son aperçu et sa date, enregistrés comme [net.aldeto.supernote.data.RubriqueOverride].
 */
@Composable
fun NotesIndexScreen(onSelectNote: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val app = context.applicationContext as SuperNoteApplication
    /**
     * Starts from an empty map, so the defaults show until stored overrides arrive.
     */
    val overrides by app.rubriqueOverridesRepository.overrides.collectAsStateWithLifecycle(initialValue = emptyMap())
    val scope = rememberCoroutineScope()
    // Index of the card whose edit dialog is open; null when none is.
    var editing by remember { mutableStateOf<Int?>(null) }
    // A stored field, even empty, replaces the default text.
    val shown = DEFAULT_RUBRIQUES.mapIndexed { index, r ->
        val o = overrides[index]
        // epinglee is never overridden, so pinning follows DEFAULT_RUBRIQUES alone.
        r.copy(titre = o?.titre ?: r.titre, preview = o?.preview ?: r.preview, date = o?.date ?: r.date)
    }
    val p = notesPalette()
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(p.background)
            .statusBarsPadding(),
    ) {
        // as? gives null when the context is not an Activity, and the quit action then does
        // nothing.
        NotesHeader(
            onSelectLight = { scope.launch { app.settingsRepository.setThemeMode(ThemeMode.LIGHT) } },
            onSelectDark = { scope.launch { app.settingsRepository.setThemeMode(ThemeMode.DARK) } },
            onQuit = { (context as? Activity)?.finishAndRemoveTask() },
        )
        SearchBar()
        // weight(1f) gives the list only the height left by the header, search bar, button row and
        // bottom bar, so those stay in place while the list scrolls.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // index is the position in shown, which lines up with DEFAULT_RUBRIQUES and the
            // override keys, so a long press records the right card.
            itemsIndexed(shown) { index, r ->
                NoteCard(
                    title = r.titre,
                    subtitle = r.preview,
                    dateLabel = r.date,
                    pinned = r.epinglee,
                    onClick = onSelectNote,
                    onLongClick = { editing = index },
                )
            }
        }
        Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.CenterEnd) {
            NotesFab()
        }
        NotesBottomBar()
    }
    /**
     * shown[index] is read on each composition, so the dialog starts from the current text,
     * override included; editing is cleared before the write starts, so the dialog closes at once
     * whether or not the write later completes.
     */
    editing?.let { index ->
        EditRubriqueDialog(
            rubrique = shown[index],
            onConfirm = { titre, preview, date ->
                editing = null
                scope.launch { app.rubriqueOverridesRepository.setOverride(index, titre, preview, date) }
            },
            onDismiss = { editing = null },
        )
    }
}

/**
 * Holds the three fields in local state seeded once from rubrique and passes them to onConfirm
 * only on save; cancel and dismissal both call onDismiss and drop the edits. remember has no key,
 * so a different rubrique passed while the dialog stays open does not reseed the fields.
 */
@Composable
private fun EditRubriqueDialog(
    rubrique: Rubrique,
    onConfirm: (titre: String, preview: String, date: String) -> Unit,
    onDismiss: () -> Unit,
) {
    var titre by remember { mutableStateOf(rubrique.titre) }
    var preview by remember { mutableStateOf(rubrique.preview) }
    var date by remember { mutableStateOf(rubrique.date) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Modifier la note") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = titre, onValueChange = { titre = it }, label = { Text("Titre") }, singleLine = true)
                // Unlike the title and date, the preview field is not singleLine, so it accepts
                // line breaks.
                OutlinedTextField(value = preview, onValueChange = { preview = it }, label = { Text("Aperçu") })
                OutlinedTextField(value = date, onValueChange = { date = it }, label = { Text("Date") }, singleLine = true)
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(titre, preview, date) }) { Text("Enregistrer") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Annuler") } },
    )
}
