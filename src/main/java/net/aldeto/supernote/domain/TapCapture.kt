package net.aldeto.supernote.domain

// ── Grille d'encoche géométrique ─────────────────────────────────────────────
//
// La grille se décompose verticalement en :
//   • 3 rangées hautes (~29,4 % de la hauteur chacune)  → pour 1-9 (rangées 1-3, 4-6, 7-9)
//   • 1 rangée basse  (~11,8 % de la hauteur)           → occupée par l'encoche elle-même
//
// Donc :
//   0,00 – 0,294 = rangée 1-3
//   0,294 – 0,588 = rangée 4-6
//   0,588 – 0,882 = rangée 7-9
//   0,882 – 1,00  = 0
//
// Les 3 colonnes sont équilatérales dans les 3 rangées hautes.
// Fractions décimales pré-calculées.
private const val ROW_HIGH_FRACTION  = 0.29411766f   // 0,29411766 — largeur d'une rangée haute
private const val ROW_LOW_FRACTION_START = 0.88235295f // 0,88235295 — début encoche

/**
 * Retourne le chiffre de grille [0..9] associé à ce point d'impact, ou null
 * si le point est hors de la vue.
 *
 * Géométrie de la grille :
 *   Col  0–33 % → 1 / 4 / 7
 *   Col 34–66 % → 2 / 5 / 8
 *   Col 67–99 % → 3 / 6 / 9
 *   Rangée basse (encoche) → 0, quelle que soit la colonne
 *
 * @param x coordonnée X relative à la vue entière
 * @param y coordonnée Y relative à la vue entière
 * @param width  largeur totale de la vue
 * @param height hauteur totale de la vue
 */
fun gridDigitAt(x: Float, y: Float, width: Float, height: Float): Int? {
    // Edges count as inside, so x == width or y == height is accepted.
    if (x < 0 || x > width || y < 0 || y > height) return null

    // La grille occupe TOUTE la largeur (0..width). Les 3 colonnes sont équilatérales
    // dans les 3 rangées hautes (0..0.882), la rangée basse étant l'encoche.
    val col = (3 * x / width).toInt().coerceIn(0, 2)

    val yNorm = y / height
    return if (yNorm >= ROW_LOW_FRACTION_START) {
        0
    } else {
        // Example: yNorm 0.5 / 0.294 ≈ 1.7 gives row 1, so col 2 gives 6.
        val row = (yNorm / ROW_HIGH_FRACTION).toInt().coerceIn(0, 2)
        row * 3 + 1 + col   // row 0 → 1/2/3, row 1 → 4/5/6, row 2 → 7/8/9
    }
}

/**
 * Compose le nombre saisi : dizaine × 10 + unité.
 * Retourne null si le résultat est hors [1..99].
 */
fun composeNumberOrNull(tensDigit: Int, unitsDigit: Int): Int? {
    // Example: 4 and 7 give 47. 0 and 0 give 0, which is rejected as null.
    val n = tensDigit * 10 + unitsDigit
    return if (n in 1..99) n else null
}
