/*
 * Renders the stored words as a numbered note after reordering them with the captured number. The
 * flow starts from an empty list, so nothing shows until the stored list arrives, and the numbers
 * are purely positional: index plus one after the reorder.
 */
package net.aldeto.supernote.ui.notes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.aldeto.supernote.SuperNoteApplication
import net.aldeto.supernote.domain.swapToPosition

/**
 * La note : les 99 mots numérotés à partir de 1, le mot secret (index 0) placé à la position
 * [capturedNumber]. Sans nombre, la liste telle que stockée.
 */
@Composable
fun FakeNotesScreen(capturedNumber: Int?, modifier: Modifier = Modifier) {
    val app = LocalContext.current.applicationContext as SuperNoteApplication
    val words by app.wordRepository.words.collectAsStateWithLifecycle(initialValue = emptyList())
    val p = notesPalette()
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(p.background)
            .statusBarsPadding(),
        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
    ) {
        // Per RulesTest, swapToPosition leaves the list as is for null, 0, 1 or a number past its
        // size, and otherwise swaps the first word with the one at that 1-based position: 3 on [a,
        // b, c] gives [c, b, a].
        itemsIndexed(swapToPosition(words, capturedNumber)) { index, word ->
            Text(
                text = "${index + 1}. $word",
                color = p.title,
                fontSize = 17.sp,
                modifier = Modifier.padding(vertical = 4.dp),
            )
        }
    }
}
