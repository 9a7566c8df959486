/*
 * Provides the building blocks of a notes screen in Jetpack Compose: a header with a settings
 * menu, a search pill, a note card, an add button and a bottom bar. Each composable gets its
 * colours from notesPalette(), which picks one of two fixed palettes from LocalIsDarkTheme, so all
 * of them switch together when that value changes. The header holds the only local state here,
 * whether its menu is open, and passes theme and quit choices upward through callbacks. NoteCard
 * receives its tap and long-press handlers from the caller, and the caller arranges all the pieces
 * on screen.
 */
package net.aldeto.supernote.ui.notes

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ExitToApp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.aldeto.supernote.ui.theme.LocalIsDarkTheme

// Palette de l'écran des notes, en variante claire et sombre.
@Immutable
data class NotesPalette(
    val background: Color,
    val card: Color,
    val title: Color,
    val subtitle: Color,
    val date: Color,
    val pin: Color,
    val fab: Color,
    val iconTint: Color,
    val searchBg: Color,
    val bottomBarBg: Color,
)

/**
 * Light variant; pin and fab hold the same amber values as the dark variant, so only the neutral
 * surfaces and text colours differ between themes.
 */
private val LightNotesPalette = NotesPalette(
    background = Color(0xFFF6F6F8),
    card = Color(0xFFFFFFFF),
    title = Color(0xFF1A1A1A),
    subtitle = Color(0xFF555555),
    date = Color(0xFFB0B0B0),
    pin = Color(0xFFFFC107),
    fab = Color(0xFFFFA728),
    iconTint = Color(0xFF3A3A3A),
    searchBg = Color(0xFFEAEAEC),
    bottomBarBg = Color(0xFFFFFFFF),
)

/**
 * Dark variant, returned by notesPalette() whenever LocalIsDarkTheme is true.
 */
private val DarkNotesPalette = NotesPalette(
    background = Color(0xFF101012),
    card = Color(0xFF1E1E20),
    title = Color(0xFFF1F1F1),
    subtitle = Color(0xFFB7B7BA),
    date = Color(0xFF7E7E80),
    pin = Color(0xFFFFC107),
    fab = Color(0xFFFFA728),
    iconTint = Color(0xFFD0D0D0),
    searchBg = Color(0xFF2A2A2C),
    bottomBarBg = Color(0xFF161618),
)

/**
 * Reading a composition local here makes every caller recompose with the other palette when the
 * theme flag changes. Callers need no extra parameter for this.
 */
@Composable
fun notesPalette(): NotesPalette =
    if (LocalIsDarkTheme.current) DarkNotesPalette else LightNotesPalette

// --- Header : icones dossier + settings (top-right) ---
@Composable
fun NotesHeader(
    onSelectLight: () -> Unit,
    onSelectDark: () -> Unit,
    onQuit: () -> Unit,
) {
    val p = notesPalette()
    // The open or closed state is kept with remember, so it exists per NotesHeader instance and
    // resets to closed once the header leaves composition.
    var menuExpanded by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = { }) {
            Icon(Icons.Outlined.Folder, contentDescription = "Dossiers", tint = p.iconTint)
        }
        // Only the settings icon opens the menu; the menu itself is declared as a sibling in the
        // same Row.
        IconButton(onClick = { menuExpanded = true }) {
            Icon(Icons.Outlined.Settings, contentDescription = "Réglages", tint = p.iconTint)
        }
        // The menu is shown while menuExpanded is true; tapping outside it or pressing back calls
        // onDismissRequest, which closes it.
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false },
        ) {
            // Every item first sets menuExpanded to false and only then calls its callback. The
            // menu is therefore already closed when a theme change makes the header recompose.
            DropdownMenuItem(
                text = { Text("Thème clair") },
                onClick = { menuExpanded = false; onSelectLight() },
                leadingIcon = { Icon(Icons.Outlined.LightMode, contentDescription = null) },
            )
            DropdownMenuItem(
                text = { Text("Thème sombre") },
                onClick = { menuExpanded = false; onSelectDark() },
                leadingIcon = { Icon(Icons.Outlined.DarkMode, contentDescription = null) },
            )
            DropdownMenuItem(
                text = { Text("Quitter") },
                onClick = { menuExpanded = false; onQuit() },
                leadingIcon = { Icon(Icons.AutoMirrored.Outlined.ExitToApp, contentDescription = null) },
            )
        }
    }
    // The title is emitted after the Row without its own container, so the caller's layout places
    // it; inside a Column it appears below the icon row.
    Text(
        text = "Notes",
        color = p.title,
        fontSize = 32.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 24.dp, end = 0.dp, top = 4.dp, bottom = 8.dp),
    )
}

// --- Search bar : pill arrondie ---
@Composable
fun SearchBar() {
    val p = notesPalette()
    // Modifier order matters here: the first padding is an outer margin around the pill, the
    // background is drawn inside that margin, and the second padding insets the icon and text
    // within the coloured area. RoundedCornerShape(50) means 50 percent corners, which gives fully
    // rounded ends.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .background(p.searchBg, RoundedCornerShape(50))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            tint = p.date,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(10.dp))
        // Static placeholder text in the date colour; the Row holds no text input.
        Text("Rechercher des notes", color = p.date, fontSize = 15.sp)
    }
}

// --- Note card : titre gras 22sp, sous-titre, date + épingle en dessous ---
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun NoteCard(
    title: String,
    subtitle: String,
    dateLabel: String,
    pinned: Boolean,
    onClick: (() -> Unit)?,
    onLongClick: (() -> Unit)? = null,
) {
    val p = notesPalette()
    // combinedClickable gère à la fois le clic et l'appui long.
    val baseModifier = Modifier.fillMaxWidth()
    // The card only becomes clickable when at least one handler is given, so a card with both null
    // shows no ripple. With onClick null and onLongClick set, a tap runs the empty safe call and
    // only a long press does anything.
    val cardModifier = if (onClick != null || onLongClick != null) {
        baseModifier.combinedClickable(
            onClick = { onClick?.invoke() },
            onLongClick = onLongClick,
        )
    } else baseModifier
    // Elevation is 0 dp, so only the card colour against the palette background sets the card
    // apart.
    Card(
        modifier = cardModifier,
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = p.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = p.title,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // An empty subtitle drops both its 4 dp spacer and its text, so the date row follows
            // the title directly.
            if (subtitle.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = subtitle,
                    color = p.subtitle,
                    fontSize = 16.sp,
                )
            }
            // The pin icon sits inside the date row, so pinned = true with an empty dateLabel
            // shows no pin at all.
            if (dateLabel.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Text(text = dateLabel, color = p.date, fontSize = 14.sp)
                    // When shown, the pin follows the date after a 6 dp gap and is sized at 16 dp
                    // against 14 sp date text.
                    if (pinned) {
                        Spacer(Modifier.width(6.dp))
                        Icon(
                            imageVector = Icons.Filled.PushPin,
                            contentDescription = null,
                            tint = p.pin,
                            modifier = Modifier.size(16.dp),
                        )
                    }
                }
            }
        }
    }
}

// --- FAB arrondi, contenu blanc ---
@Composable
fun NotesFab() {
    val p = notesPalette()
    // contentColor white tints the Add icon, and the Text sets white again explicitly.
    ExtendedFloatingActionButton(
        onClick = { },
        containerColor = p.fab,
        contentColor = Color.White,
        shape = RoundedCornerShape(50),
    ) {
        Icon(Icons.Filled.Add, contentDescription = "Nouvelle note", modifier = Modifier.size(22.dp))
        // Inside the button's horizontal content, size(8.dp) acts as an 8 dp gap between icon and
        // label.
        Spacer(Modifier.size(8.dp))
        Text("Nouvelle note", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

// --- Bottom bar : Notes / Schedule, sans indicateur visible sur l'onglet actif ---
@Composable
fun NotesBottomBar() {
    val p = notesPalette()
    // Both items use the same colour set, in which the selection indicator is transparent. The
    // active tab differs only by using the title colour instead of the date colour.
    NavigationBar(
        containerColor = p.bottomBarBg,
    ) {
        // The Notes item is always passed selected = true, so it is always drawn in the title
        // colour.
        NavigationBarItem(
            selected = true,
            onClick = { },
            icon = { Icon(Icons.Outlined.Description, contentDescription = null) },
            label = { Text("Notes") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = p.title,
                selectedTextColor = p.title,
                indicatorColor = Color.Transparent,
                unselectedIconColor = p.date,
                unselectedTextColor = p.date,
            ),
        )
        // The Schedule item is always passed selected = false, so it stays in the muted date
        // colour.
        NavigationBarItem(
            selected = false,
            onClick = { },
            icon = { Icon(Icons.Outlined.Event, contentDescription = null) },
            label = { Text("Schedule") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = p.title,
                selectedTextColor = p.title,
                indicatorColor = Color.Transparent,
                unselectedIconColor = p.date,
                unselectedTextColor = p.date,
            ),
        )
    }
}
