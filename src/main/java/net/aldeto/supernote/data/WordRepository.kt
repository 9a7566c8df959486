package net.aldeto.supernote.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Repository de la liste de 99 mots du jeu.
 *
 * Stockage sous un seul Preferences key (`words`), avec les mots séparés par
 * un retour à la ligne.
 *
 * Premier démarrage : `ensureInitialized()` remplit les 99 cases avec des
 * mots aléatoires tirés du [WordBankRepository] et persiste le résultat.
 */
class WordRepository(
    private val dataStore: DataStore<Preferences>,
    private val bank: WordBankRepository,
) {

    /**
     * Stream de la liste de mots telle que stockée. Liste vide si rien
     * n'est encore stocké.
     */
    val words: Flow<List<String>> = dataStore.data
        .map { prefs ->
            prefs[KEY]?.split(SEPARATOR) ?: emptyList()
        }
        .distinctUntilChanged()

    /**
     * Vérifie l'état initial et remplit si nécessaire. Idempotent —
     * appelable plusieurs fois sans effet de bord si la liste est déjà
     * initialisée.
     */
    suspend fun ensureInitialized() {
        // The read, check and write run in one edit, so no other edit can land between the size
        // check and the write.
        dataStore.edit { prefs ->
            val raw = prefs[KEY]
            // A blank value counts as a first start because splitting an empty string yields one
            // empty entry, which would otherwise be padded as if one word existed.
            if (raw.isNullOrBlank()) {
                // Premier démarrage : tire 99 mots du bank.
                val fresh = bank.pickRandom(LIST_SIZE)
                prefs[KEY] = fresh.joinToString(SEPARATOR)
            } else {
                val current = raw.split(SEPARATOR)
                if (current.size != LIST_SIZE) {
                    // Taille incohérente. On bouche les trous avec des mots
                    // aléatoires sans toucher aux mots déjà présents.
                    val cleaned = if (current.size < LIST_SIZE) {
                        val needed = LIST_SIZE - current.size
                        // Existing words are passed as the exclusion set so new picks do not
                        // repeat them. Example: 97 stored words gives needed = 2.
                        current + bank.pickRandom(needed, current.toSet())
                    } else {
                        // Trop long — on tronque silencieusement.
                        current.take(LIST_SIZE)
                    }
                    prefs[KEY] = cleaned.joinToString(SEPARATOR)
                }
            }
        }
    }

    /**
     * Remplace intégralement la liste par [words].
     */
    suspend fun update(words: List<String>) {
        // A word containing the newline separator is read back as two entries, which shifts every
        // later slot.
        dataStore.edit { prefs ->
            prefs[KEY] = words.joinToString(SEPARATOR)
        }
    }

    /**
     * Met à jour un seul slot [index] avec [word]. Case 0 = mot secret.
     */
    suspend fun updateAt(index: Int, word: String) {
        require(index in 0 until LIST_SIZE) { "index hors plage : $index" }
        dataStore.edit { prefs ->
            val current = prefs[KEY]?.split(SEPARATOR)?.toMutableList() ?: MutableList(LIST_SIZE) { "" }
            // Pads a short stored list so the index assignment cannot go out of bounds. A longer
            // list keeps its extra entries.
            while (current.size < LIST_SIZE) current.add("")
            current[index] = word
            prefs[KEY] = current.joinToString(SEPARATOR)
        }
    }

    /**
     * Remplissage complet aléatoire (toutes les 99 cases).
     */
    suspend fun randomFillAll() {
        update(bank.pickRandom(LIST_SIZE))
    }

    /**
     * Remplissage aléatoire en gardant le mot secret (case 0) intact.
     *
     * Si la case 0 est vide, garde vide.
     */
    suspend fun randomFillExceptSecret() {
        dataStore.edit { prefs ->
            val current = prefs[KEY]?.split(SEPARATOR) ?: List(LIST_SIZE) { "" }
            val secret = current.getOrNull(0).orEmpty()
            val exclude = if (secret.isNotBlank()) setOf(secret) else emptySet()
            // Slot 0 keeps the stored secret even when it is blank, so the result is always 1 + 98
            // = 99 entries.
            val filled = listOf(secret) + bank.pickRandom(LIST_SIZE - 1, exclude)
            prefs[KEY] = filled.joinToString(SEPARATOR)
        }
    }

    companion object {
        const val LIST_SIZE = 99

        // Séparateur des mots dans la valeur stockée.
        private const val SEPARATOR = "\n"

        private val KEY = stringPreferencesKey("words")
    }
}
