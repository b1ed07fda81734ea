package com.ixverix.zubko

/**
 * Medalja za level, rangirana od NONE do GOLD.
 */
enum class SkokMedal(val rank: Int) {
    NONE(0),
    BRONZE(1),
    SILVER(2),
    GOLD(3);

    /** Srpska oznaka za prikaz. */
    fun title(): String = when (this) {
        BRONZE -> "Bronzana medalja"
        SILVER -> "Srebrna medalja"
        GOLD -> "Zlatna medalja"
        // NONE has no label, so callers get an empty string.
        NONE -> ""
    }

    companion object {
        /**
         * An unknown rank falls back to NONE.
         */
        fun fromRank(rank: Int): SkokMedal =
            entries.firstOrNull { it.rank == rank } ?: NONE
    }
}
