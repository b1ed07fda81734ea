/*
 * Keeps game progress for the "skok" level and badge awards in a private SharedPreferences file.
 * Reads fall back to zero or false when nothing has been stored yet. recordAttempt merges one
 * finished attempt into the stored bests and returns the result as a SkokAttemptRecord. Writes use
 * apply(), so they are saved asynchronously.
 */
package com.ixverix.zubko

import android.content.Context

class GameStorage(context: Context) {
    private val prefs = context.getSharedPreferences("zubko_games", Context.MODE_PRIVATE)

    fun bestScore(): Int = prefs.getInt(KEY_BEST_SCORE, 0)
    fun bestPercent(): Int = prefs.getInt(KEY_BEST_PERCENT, 0)
    fun bestStars(): Int = prefs.getInt(KEY_BEST_STARS, 0)
    fun bestMedal(): SkokMedal = SkokMedal.fromRank(prefs.getInt(KEY_BEST_MEDAL, 0))
    fun isLevelCompleted(): Boolean = prefs.getBoolean(KEY_LEVEL_COMPLETED, false)
    fun totalStars(): Int = prefs.getInt(KEY_TOTAL_STARS, 0)

    /**
     * Zero or negative counts are ignored and leave the total unchanged, so the total can only
     * grow.
     */
    fun addStars(count: Int): Int {
        if (count <= 0) return totalStars()
        val next = totalStars() + count
        prefs.edit().putInt(KEY_TOTAL_STARS, next).apply()
        return next
    }

    /**
     * A stored value of 0 means the badge has not been earned, and any other value is the time it
     * was awarded.
     */
    fun badgeEarnedAt(badgeId: String): Long = prefs.getLong(KEY_BADGE_PREFIX + badgeId, 0L)
    fun isBadgeEarned(badgeId: String): Boolean = badgeEarnedAt(badgeId) != 0L

    /**
     * Returns true only on the first award, and the original timestamp is kept on later calls.
     */
    fun awardBadge(badgeId: String): Boolean {
        if (isBadgeEarned(badgeId)) return false
        prefs.edit().putLong(KEY_BADGE_PREFIX + badgeId, System.currentTimeMillis()).apply()
        return true
    }

    fun recordAttempt(score: Int, percent: Int, stars: Int, completed: Boolean, medalRank: Int): SkokAttemptRecord {
        val previousScore = bestScore()
        // Every best only rises: a stored best of 80 and a new score of 65 keep 80, while a score
        // of 90 stores 90.
        val newBestScore = maxOf(previousScore, score)
        val newBestPercent = maxOf(bestPercent(), percent)
        val newBestStars = maxOf(bestStars(), stars)
        // The raw rank is compared here, because SkokMedal values are not ordered by themselves.
        val newBestMedal = maxOf(prefs.getInt(KEY_BEST_MEDAL, 0), medalRank)
        // Once a level is completed it stays completed, even after later failed attempts.
        val levelCompleted = isLevelCompleted() || completed
        prefs.edit()
            .putInt(KEY_BEST_SCORE, newBestScore)
            .putInt(KEY_BEST_PERCENT, newBestPercent)
            .putInt(KEY_BEST_STARS, newBestStars)
            .putInt(KEY_BEST_MEDAL, newBestMedal)
            .putBoolean(KEY_LEVEL_COMPLETED, levelCompleted)
            .apply()
        return SkokAttemptRecord(
            newBestScore = score > previousScore,
            bestScore = newBestScore,
            bestPercent = newBestPercent,
            bestStars = newBestStars,
            bestMedal = SkokMedal.fromRank(newBestMedal),
            levelCompleted = levelCompleted,
        )
    }

    private companion object {
        const val KEY_BEST_SCORE = "skok_best_score"
        const val KEY_BEST_PERCENT = "skok_best_percent"
        const val KEY_BEST_STARS = "skok_best_stars"
        const val KEY_BEST_MEDAL = "skok_best_medal"
        const val KEY_LEVEL_COMPLETED = "skok_level_completed"
        const val KEY_TOTAL_STARS = "skok_total_stars"
        const val KEY_BADGE_PREFIX = "badge_"
    }
}
