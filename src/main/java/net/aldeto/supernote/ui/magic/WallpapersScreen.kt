/*
 * Shows a Compose screen for managing three image slots: a status banner, one card per slot with a
 * thumbnail and import, replace or clear actions, and a clear-all button once any slot holds an
 * image. WallpapersScreen gets a WallpaperViewModel built on the application's wallpaper
 * repository, collects its state, and passes that state and the view-model callbacks to
 * WallpapersContent, which draws CompletionBanner and one SlotCard per entry of SLOT_METAS.
 * Importing takes two steps: the chosen slot is stored in pendingSlot and the system photo picker
 * is launched, then the picker's result callback reads the slot back, opens the returned URI and
 * streams it to importSlot.
 */
package net.aldeto.supernote.ui.magic

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import java.io.File
import net.aldeto.supernote.SuperNoteApplication
import net.aldeto.supernote.data.WallpaperState
import net.aldeto.supernote.viewmodel.WallpaperViewModel

/**
 * Écran de gestion des trois fonds d'écran du tour.
 *
 * Encart de progression + 3 cartes slot. Chaque carte montre la miniature
 * de la capture et propose "Importer" / "Remplacer" / "Effacer".
 *
 * L'import passe par [ActivityResultContracts.PickVisualMedia] et marque
 * [SuperNoteApplication.awaitingExternalActivityResult] à `true` avant de lancer le picker.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WallpapersScreen(
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The cast requires the application class to be SuperNoteApplication; any other application
    // class throws ClassCastException here.
    val app = context.applicationContext as SuperNoteApplication
    // The factory hands the repository to the view model, and viewModel() returns the same
    // instance on every recomposition within the current owner.
    val viewModel: WallpaperViewModel = viewModel(
        factory = WallpaperViewModel.factory(app.wallpaperRepository),
    )
    // Collection pauses while the lifecycle is below STARTED, so the screen resumes with the
    // latest state rather than replaying updates.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Carries the slot index across the round trip to the picker, because the launcher's result
    // callback does not receive it. It is held with remember, so it does not survive recreation of
    // the activity; in that case the callback sees null and drops the result.
    var pendingSlot by remember { mutableStateOf<Int?>(null) }
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
    ) { uri: Uri? ->
        val slotIndex = pendingSlot
        // Cleared before the early return so that a cancelled pick cannot leave a stale slot for a
        // later result to write into.
        pendingSlot = null
        // The picker returns a null uri when the user backs out without choosing an image.
        if (uri == null || slotIndex == null) return@rememberLauncherForActivityResult
        // openInputStream can return null, and in that case nothing is imported and the slot is
        // left as it was.
        context.contentResolver.openInputStream(uri)?.let { input ->
            viewModel.importSlot(slotIndex, input)
        }
    }

    // innerPadding from the Scaffold is passed down so that the list starts below the top bar.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Fonds d'écran du tour magique") },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Retour",
                        )
                    }
                },
            )
        },
    ) { innerPadding ->
        WallpapersContent(
            state = state,
            padding = innerPadding,
            fileForSlot = viewModel::fileForSlot,
            onImport = { slot ->
                pendingSlot = slot
                // Signale qu'un résultat d'activité externe (le picker) est attendu.
                app.awaitingExternalActivityResult = true
                launcher.launch(
                    PickVisualMediaRequest(
                        ActivityResultContracts.PickVisualMedia.ImageOnly,
                    ),
                )
            },
            onClear = viewModel::clearSlot,
            onClearAll = viewModel::clearAll,
        )
    }
}

@Composable
private fun WallpapersContent(
    state: WallpaperState,
    padding: PaddingValues,
    fileForSlot: (Int) -> File?,
    onImport: (Int) -> Unit,
    onClear: (Int) -> Unit,
    onClearAll: () -> Unit,
) {
    // Adds 16dp to the Scaffold insets. For example, a 64dp top bar gives a top padding of 80dp
    // before the banner.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = 16.dp,
            top = padding.calculateTopPadding() + 16.dp,
            end = 16.dp,
            bottom = padding.calculateBottomPadding() + 16.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            CompletionBanner(state)
        }
        // Keying by slot index keeps each card's identity stable. Presence comes from fileForSlot
        // during composition, not from state, so the card shows whatever file exists when it
        // recomposes.
        items(SLOT_METAS, key = { it.index }) { meta ->
            val file = fileForSlot(meta.index)
            SlotCard(
                meta = meta,
                isPresent = file != null,
                file = file,
                onImport = { onImport(meta.index) },
                onClear = { onClear(meta.index) },
            )
        }
        // The clear-all button only appears when countPresent is at least 1. With no captures it
        // is left out of the list.
        if (state.countPresent > 0) {
            item {
                TextButton(
                    onClick = onClearAll,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Effacer toutes les captures")
                }
            }
        }
    }
}

@Composable
private fun CompletionBanner(state: WallpaperState) {
    // allSlotsFilled selects the variant. For example, countPresent = 2 gives "2/3 captures —
    // importez…" on errorContainer, and once all three are filled the text switches to the
    // primaryContainer message.
    val (icon, message, container) = if (state.allSlotsFilled) {
        Triple(
            "✅",
            "${state.countPresent}/3 captures importées — le tour est opérationnel",
            MaterialTheme.colorScheme.primaryContainer,
        )
    } else {
        Triple(
            "\u26a0\ufe0f",
            "${state.countPresent}/3 captures — importez les trois pour activer le tour",
            MaterialTheme.colorScheme.errorContainer,
        )
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = container),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(icon, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.width(12.dp))
            Text(message, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * The same button imports or replaces depending on isPresent. The clear button exists only when a
 * capture is present, so clearing an empty slot cannot be triggered from here.
 */
@Composable
private fun SlotCard(
    meta: SlotMeta,
    isPresent: Boolean,
    file: File?,
    onImport: () -> Unit,
    onClear: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            SlotThumbnail(file = file, present = isPresent)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.padding(end = 8.dp)) {
                Text(meta.title, style = MaterialTheme.typography.titleMedium)
                Text(meta.subtitle, style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = onImport) {
                        Text(if (isPresent) "Remplacer" else "Importer")
                    }
                    if (isPresent) {
                        TextButton(onClick = onClear) {
                            Text("Effacer")
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SlotThumbnail(file: File?, present: Boolean) {
    // The clip comes before the background, so the grey fill and the loaded image are both drawn
    // inside the rounded 80×120dp frame.
    val baseModifier = Modifier
        .size(width = 80.dp, height = 120.dp)
        .clip(RoundedCornerShape(8.dp))
        .background(MaterialTheme.colorScheme.surfaceVariant)
    // The image is drawn only when both flags agree. In every other case the "∅" placeholder is
    // shown at the same size, so the row layout does not shift.
    if (present && file != null) {
        // Coil clé de cache basée sur le path + lastModified → si la capture
        // est remplacée, l'image est rechargée automatiquement.
        val cacheKey = "${file.path}:${file.lastModified()}"
        // The same key is used for the memory cache and the disk cache. For example, a file at
        // path P modified at time 1000 gets the key "P:1000". After it is replaced its timestamp
        // becomes 2000, the key becomes "P:2000", both caches miss and the new image loads.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(file)
                .memoryCacheKey(cacheKey)
                .diskCacheKey(cacheKey)
                .build(),
            contentDescription = null,
            modifier = baseModifier,
        )
    } else {
        Box(modifier = baseModifier, contentAlignment = Alignment.Center) {
            Text("∅", style = MaterialTheme.typography.headlineMedium)
        }
    }
}

/**
 * The indices are 1-based and are passed unchanged to fileForSlot, importSlot and clearSlot. The
 * fixed "/3" in the banner text matches these three entries.
 */
private val SLOT_METAS = listOf(
    SlotMeta(
        index = 1,
        title = "Slot 1",
        subtitle = "Page 1 — capture des dizaines",
    ),
    SlotMeta(
        index = 2,
        title = "Slot 2",
        subtitle = "Page 2 — capture des unités",
    ),
    SlotMeta(
        index = 3,
        title = "Slot 3",
        subtitle = "Page 3 — lance Notes au tap",
    ),
)

/**
 * Holds only display data for one slot. index doubles as the LazyColumn key, so it must be unique
 * across SLOT_METAS.
 */
private data class SlotMeta(
    val index: Int,
    val title: String,
    val subtitle: String,
)
