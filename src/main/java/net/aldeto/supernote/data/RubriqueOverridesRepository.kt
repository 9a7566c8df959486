/*
 * Stores per-index title, preview and date replacements in a Preferences DataStore and exposes
 * them as a map keyed by index. setOverride writes three string keys built from the index, and the
 * overrides flow rereads those keys for indices 0 to 63 on each store change.
 */
package net.aldeto.supernote.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class RubriqueOverridesRepository(
    private val dataStore: DataStore<Preferences>
) {
    val overrides: Flow<Map<Int, RubriqueOverride>> =
        dataStore.data.map { prefs ->
            (0 until MAX_COUNT).mapNotNull { index ->
                val titre = prefs[titreKey(index)]
                val preview = prefs[previewKey(index)]
                val date = prefs[dateKey(index)]
                // An index is left out of the map only when all three keys are missing.
                if (titre == null && preview == null && date == null) {
                    null
                } else {
                    index to RubriqueOverride(titre, preview, date)
                }
            }.toMap()
        }.distinctUntilChanged()

    suspend fun setOverride(index: Int, titre: String, preview: String, date: String) {
        // All three trimmed values go in a single edit, so readers never see only some of them
        // updated.
        dataStore.edit { prefs ->
            prefs[titreKey(index)] = titre.trim()
            prefs[previewKey(index)] = preview.trim()
            prefs[dateKey(index)] = date.trim()
        }
    }

    companion object {
        private const val MAX_COUNT = 64

        private fun titreKey(index: Int) = stringPreferencesKey("rubrique_titre_$index")
        private fun previewKey(index: Int) = stringPreferencesKey("rubrique_preview_$index")
        private fun dateKey(index: Int) = stringPreferencesKey("rubrique_date_$index")
    }
}
