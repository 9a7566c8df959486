/*
 * Draws a full-size, numpad-shaped overlay: three rows of three bordered cells labelled 1 to 9,
 * above a shorter full-width cell labelled 0. GridOverlay stacks the rows. GridCell gives each
 * cell a third of its row's width, and CellLabel draws the centred bold digit. Only the two
 * colours are passed down.
 */
package net.aldeto.supernote.ui.home

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Semi-transparent overlay showing the numpad grid (1-9 plus 0) with digit labels.
 */
@Composable
fun GridOverlay(modifier: Modifier = Modifier) {
    // Labels are slightly more opaque than the lines, at 0.9 against 0.7 alpha.
    val gridColor = Color.Red.copy(alpha = 0.7f)
    val labelColor = Color.Red.copy(alpha = 0.9f)

    // Grid lines layout:
    //
    // ┌─────┬─────┬─────┐
    // │  1  │  2  │  3  │
    // ├─────┼─────┼─────┤
    // │  4  │  5  │  6  │
    // ├─────┼─────┼─────┤
    // │  7  │  8  │  9  │
    // ├─────┴─────┴─────┤
    // │        0        │
    // └─────────────────┘

    // Digit rows are weighted 30 each, the zero row 12
    Column(
        modifier = modifier
            .fillMaxSize()
            .border(1.dp, gridColor),
    ) {
        // Rows of three cells: 1-3, 4-6, 7-9
        for (row in 0 until 3) {
            // The weights sum to 102, so each digit row gets 30/102 (about 29%) of the height and
            // the zero row gets 12/102 (about 12%).
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(30f),
            ) {
                for (col in 0 until 3) {
                    // The label is row * 3 + 1 + col, so row 1, col 2 gives 6.
                    GridCell((row * 3 + 1 + col).toString(), gridColor, labelColor)
                }
            }
        }
        // Full-width zero cell
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(12f)
                .border(1.dp, gridColor),
            contentAlignment = Alignment.Center,
        ) {
            CellLabel("0", labelColor)
        }
    }
}

/**
 * The RowScope receiver supplies weight(), so this can only be called inside a Row. Every cell has
 * weight 1, giving equal widths.
 */
@Composable
private fun RowScope.GridCell(
    label: String,
    borderColor: Color,
    labelColor: Color,
) {
    // Each cell draws its own border, so shared edges show two adjacent 1dp lines.
    Box(
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .border(1.dp, borderColor),
        contentAlignment = Alignment.Center,
    ) {
        CellLabel(label, labelColor)
    }
}

@Composable
private fun CellLabel(text: String, color: Color) {
    Text(
        text = text,
        color = color,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.displayMedium,
    )
}
