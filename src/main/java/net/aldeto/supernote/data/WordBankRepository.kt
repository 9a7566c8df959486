package net.aldeto.supernote.data

import java.io.InputStream
import kotlin.random.Random

/**
 * Charge une banque de mots depuis un texte Markdown (une entrée par ligne, avec ou
 * sans marqueur de liste `-`, `*`, `+` ou numéroté) et fournit des sélections aléatoires.
 */
class WordBankRepository(private val openStream: () -> InputStream) {

    /**
     * Read and parsed once, on first access. Later calls reuse that list, so later changes to the
     * source are not seen.
     */
    private val cache: List<String> by lazy {
        openStream().use { stream -> parseMarkdown(stream.bufferedReader().readText()) }
    }

    /** Tous les mots de la banque, dans l'ordre du fichier. */
    fun loadBank(): List<String> = cache

    /**
     * Tire [count] mots distincts, uniformément, parmi la banque après exclusion de
     * [exclude]. Lève [IllegalArgumentException] si [count] est négatif ou dépasse le
     * nombre de mots restants après exclusion.
     */
    fun pickRandom(
        count: Int,
        exclude: Set<String> = emptySet(),
        random: Random = Random.Default
    ): List<String> {
        require(count >= 0) { "count doit être ≥ 0, reçu $count" }
        // Parsing already removed duplicates, so the drawn words are distinct. Excluded words that
        // are not in the bank reduce nothing.
        val pool = loadBank().filterNot(exclude::contains)
        require(count <= pool.size) {
            "Banque insuffisante : ${pool.size} mots disponibles après exclusion, $count demandés"
        }
        return pool.shuffled(random).take(count)
    }

    companion object {
        /**
         * A marker needs whitespace after it, so "-chat" and "3.5" stay unchanged.
         */
        private val LIST_MARKER = Regex("^(?:[-*+]|\\d+\\.)\\s+")

        /**
         * Extrait les entrées du texte en ignorant lignes vides, titres et blocs de code ;
         * les doublons sont supprimés en gardant la première occurrence.
         */
        @JvmStatic
        fun parseMarkdown(text: String): List<String> {
            var inCodeBlock = false
            return text.lineSequence()
                .mapNotNull { raw ->
                    val line = raw.trim()
                    if (line.isEmpty()) return@mapNotNull null
                    if (line.startsWith("```")) {
                        // An unclosed fence hides every following line.
                        inCodeBlock = !inCodeBlock
                        return@mapNotNull null
                    }
                    if (inCodeBlock) return@mapNotNull null
                    if (line.startsWith("#")) return@mapNotNull null
                    // Only one marker is stripped, so "1. - chat" becomes "- chat".
                    LIST_MARKER.replaceFirst(line, "").trim().ifEmpty { null }
                }
                .toCollection(LinkedHashSet())
                .toList()
        }
    }
}
