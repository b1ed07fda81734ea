/*
 * Defines the level ladder and badge catalogue and derives progress from a Stats snapshot.
 * levelProgress maps points onto Levels, and badgeUnlocked checks one badge's predicate against
 * stats; the master badge itself relies on levelProgress.
 */
package com.ixverix.zubko.data

const val EASTER_EGG_POINTS = 25
const val GOAL_MINUTES = 900
const val MAX_CLEANINGS_PER_DAY = 5

/**
 * Must stay sorted by ascending minXp, since levelProgress keeps the last entry whose threshold
 * the points meet and treats the following entry as next.
 */
val Levels: List<LevelDef> = listOf(
    LevelDef("Zubko Početnik", 0, "🐣"),
    LevelDef("Zubko Učenik", 150, "📗"),
    LevelDef("Zubko Poznavaoc", 350, "📘"),
    LevelDef("Zubko Prijatelj", 600, "🤝"),
    LevelDef("Zubko Heroj", 900, "🦸"),
    LevelDef("Zubko Majstor", 1300, "🏆"),
)

/**
 * Each badge unlocks through its predicate on Stats; the master badge unlocks once levelProgress
 * reports no next level.
 */
val Badges: List<BadgeDef> = listOf(
    BadgeDef("first_day", "Prvi korak", "Prvi dan sa ispunjenim ciljem!", "🌟") { s -> s.goalDays >= 1 },
    BadgeDef("streak_3", "Tri na redu", "3 dana zaredom sa ciljem!", "🔥") { s -> s.bestStreak >= 3 },
    BadgeDef("streak_7", "Nedelja reda", "Celu nedelju bez preskakanja!", "🏅") { s -> s.bestStreak >= 7 },
    BadgeDef("streak_30", "Mesec discipline", "30 dana zaredom — legenda!", "👑") { s -> s.bestStreak >= 30 },
    BadgeDef("clean_10", "Blistavo", "10 čišćenja proteze!", "🫧") { s -> s.totalCleanings >= 10 },
    BadgeDef("clean_50", "Higijenski heroj", "50 čišćenja proteze!", "🦸") { s -> s.totalCleanings >= 50 },
    BadgeDef("photo_1", "Prvi osmeh", "Prva fotka u dnevniku osmeha!", "📸") { s -> s.photoCount >= 1 },
    BadgeDef("photo_4", "Galerija osmeha", "4 fotografije osmeha!", "🖼️") { s -> s.photoCount >= 4 },
    BadgeDef("dentist_1", "Kod zubara", "Prvi obeležen termin kod ortodonta!", "🦷") { s -> s.attendedAppointments >= 1 },
    BadgeDef("dentist_5", "Stari tim", "5 termina kod ortodonta!", "🗓️") { s -> s.attendedAppointments >= 5 },
    BadgeDef("secret_friend", "Tajni prijatelj", "Pronašao/la si Zubkovo tajno iznenađenje!", "🤫") { s -> s.easterEggFound },
    BadgeDef("points_500", "Zubko zvezda", "Sakupi 500 poena!", "⭐") { s -> s.points >= 500 },
    BadgeDef("master", "Zubko Majstor", "Dostigni najviši nivo!", "🏆") { s -> levelProgress(s.points).second == null },
)

// Returns the highest level reached for the given points and the next level, or null at the top level.
fun levelProgress(points: Int): Pair<LevelDef, LevelDef?> {
    var cur = Levels.first()
    var nxt: LevelDef? = null
    // The loop checks every level without stopping early: 400 points matches 0, 150 and 350, so it
    // ends on Poznavaoc with Prijatelj as next, while 1300 or more leaves next null.
    for (i in Levels.indices) {
        if (points >= Levels[i].minXp) {
            cur = Levels[i]
            nxt = Levels.getOrNull(i + 1)
        }
    }
    return cur to nxt
}

/**
 * A predicate that throws counts as locked rather than propagating the exception.
 */
fun badgeUnlocked(badge: BadgeDef, stats: Stats): Boolean = try {
    badge.isUnlocked(stats)
} catch (e: Exception) {
    false
}
