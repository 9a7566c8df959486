/*
 * Persists grid overlay visibility and theme mode in a Preferences DataStore and exposes each as a
 * Flow that emits only when its own value changes. The setters suspend until DataStore has written
 * the edit, and the flows then re-read the new snapshot.
 */
package net.aldeto.supernote.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class SettingsRepository(private val dataStore: DataStore<Preferences>) {

    /**
     * A missing key reads as false, and distinctUntilChanged drops the repeat emissions caused by
     * writes to the theme key.
     */
    val gridOverlayVisible: Flow<Boolean> = dataStore.data
        .map { preferences -> preferences[KEY_GRID_OVERLAY] ?: false }
        .distinctUntilChanged()

    // Anything other than a stored "DARK" falls back to the light theme.
    val themeMode: Flow<ThemeMode> = dataStore.data
        .map { preferences ->
            when (preferences[KEY_THEME_MODE]) {
                ThemeMode.DARK.name -> ThemeMode.DARK
                else -> ThemeMode.LIGHT
            }
        }
        .distinctUntilChanged()

    suspend fun setGridOverlayVisible(visible: Boolean) {
        dataStore.edit { it[KEY_GRID_OVERLAY] = visible }
    }

    suspend fun setThemeMode(mode: ThemeMode) {
        // Stored by enum name, so renaming DARK would make old saved values read back as LIGHT.
        dataStore.edit { it[KEY_THEME_MODE] = mode.name }
    }

    companion object {
        private val KEY_GRID_OVERLAY = booleanPreferencesKey("grid_overlay_visible")
        private val KEY_THEME_MODE = stringPreferencesKey("theme_mode")
    }
}
