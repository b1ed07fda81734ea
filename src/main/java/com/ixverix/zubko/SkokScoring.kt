package com.ixverix.zubko

import kotlin.math.ceil
import kotlin.math.max
import kotlin.ranges.coerceIn

// Konstante skorovanja — namerno na istom mestu, ne u
// sred ekrana, da se vrednosti lako podese kasnije.
const val SKOK_PROGRESS_POINTS_PER_PERCENT = 5
const val SKOK_STAR_POINTS = 10
/**
 * Example: 80%, 3 stars and finished gives 400 + 30 + 200 = 630. The most a level can give is 700
 * plus 10 per star.
 */
const val SKOK_FINISH_BONUS = 200

/** Poeni dobijeni za napredak do trenutnog nivoa pokušaja (0..100%). */
fun skokProgressPoints(percent: Int): Int =
    percent.coerceIn(0, 100) * SKOK_PROGRESS_POINTS_PER_PERCENT

/** Poeni dobijeni za skupljene zvezde u ovom pokušaju. */
fun skokStarPoints(starsCollected: Int): Int =
    max(0, starsCollected) * SKOK_STAR_POINTS

/**
 * Ukupan skor jednog pokušaja. Nikad ne dozvoljava "negativan napredak":
 * minimum je uvek bar progress od 0% (=0 poena), ne minus.
 */
fun skokTotalScore(
    percent: Int,
    starsCollected: Int,
    finished: Boolean
): Int = skokProgressPoints(percent) +
    skokStarPoints(starsCollected) +
    skokFinishBonus(finished)

/** Prag za srebrnu medalju: potreban je bar `ceil(0.6 * totalStars)` zvezda. */
fun skokSilverThreshold(totalStars: Int): Int =
    ceil(totalStars * 0.6).toInt()

/**
 * Računa medalju za level na osnovu skupljenih zvezda od svih postojećih.
 * Level bez ijedne zvezde: uvek bronzana.
 */
fun skokMedalFor(starsCollected: Int, totalStars: Int): SkokMedal = when {
    // This also guards against dividing work on a level with no stars, so it never reaches GOLD or
    // SILVER.
    totalStars <= 0 -> SkokMedal.BRONZE
    starsCollected >= totalStars -> SkokMedal.GOLD
    // GOLD is checked first, so silver covers only partial sets. With 4 stars, the threshold is
    // ceil(2.4) = 3.
    starsCollected >= skokSilverThreshold(totalStars) -> SkokMedal.SILVER
    else -> SkokMedal.BRONZE
}

/** Bonus poena samo za završen level (nije deo napretka do 100%). */
fun skokFinishBonus(finished: Boolean): Int =
    if (finished) SKOK_FINISH_BONUS else 0
