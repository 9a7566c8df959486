/*
 * Shows a full-screen black page with an image file loaded asynchronously through Coil and an
 * optional grid drawn over it. Children of the Box stack in call order, so the grid always lies on
 * top of the image. The gridStyle argument picks between GridOverlay and a plain red frame.
 */
package net.aldeto.supernote.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import java.io.File

@Composable
fun HomePage(
    file: File?,
    showGrid: Boolean,
    gridStyle: GridStyle = GridStyle.Numpad,
    modifier: Modifier = Modifier,
) {
    // The black background is what shows when file is null or the image has not loaded yet.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        if (file != null) {
            // Cache key from path and modification time, so a file overwritten at the same
            // path gets a fresh cache entry.
            val cacheIdentity = "${file.path}:${file.lastModified()}"
            // Crop scaling fills the whole box and trims any edges whose aspect ratio differs; a
            // null description leaves the image unlabeled for accessibility services.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(file)
                    .memoryCacheKey(cacheIdentity)
                    .diskCacheKey(cacheIdentity)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // When showGrid is false, gridStyle is ignored.
        if (showGrid) {
            when (gridStyle) {
                GridStyle.Numpad -> GridOverlay()
                // Outline draws only a 2 dp red border at 70% opacity around the page edge.
                GridStyle.Outline -> Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .border(2.dp, Color.Red.copy(alpha = 0.7f)),
                )
            }
        }
    }
}
