/*
 * Returns the ids of every badge in Badges that badgeUnlocked accepts for the given stats,
 * collected into a set so that repeated ids appear once.
 */
package com.ixverix.zubko

import com.ixverix.zubko.data.DayLog
import com.ixverix.zubko.data.Stats
import com.ixverix.zubko.data.badgeUnlocked
import com.ixverix.zubko.data.Badges

internal class ZubkoViewModelUnlockedBadgeIdsClosure : suspend (Stats, Map<String, DayLog>) -> Set<String> {
    override suspend fun invoke(stats: Stats, logs: Map<String, DayLog>): Set<String> = Badges.filter { badgeUnlocked(it, stats) }.map { it.id }.toSet()
}
