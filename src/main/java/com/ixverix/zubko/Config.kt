/*
 * Holds fixed string settings as compile-time constants and also exposes them as a name-to-value
 * map. The constants can be used directly where a literal is needed. The map serves code that
 * looks a setting up by its name.
 */
package com.ixverix.zubko

object Config {
    const val EXPO_PUBLIC_PROJECT_ID = "YOUR_PROJECT_ID"
    const val EXPO_PUBLIC_RORK_API_BASE_URL = "https://dev-api.example"
    const val EXPO_PUBLIC_RORK_AUTH_URL = "https://api.ixverix.com"
    const val EXPO_PUBLIC_RORK_FUNCTIONS_URL = "https://functions.example"
    const val EXPO_PUBLIC_RORK_TOOLKIT_SECRET_KEY = "YOUR_TOOLKIT_SECRET_KEY"
    const val EXPO_PUBLIC_TEAM_ID = "YOUR_TEAM_ID"
    const val EXPO_PUBLIC_TOOLKIT_URL = "https://toolkit.ixverix.com"

    /**
     * Each key spells its constant's name, so a new constant must be added here by hand to be
     * reachable through the map.
     */
    val allValues: Map<String, String> = mapOf(
        "EXPO_PUBLIC_PROJECT_ID" to EXPO_PUBLIC_PROJECT_ID,
        "EXPO_PUBLIC_RORK_API_BASE_URL" to EXPO_PUBLIC_RORK_API_BASE_URL,
        "EXPO_PUBLIC_RORK_AUTH_URL" to EXPO_PUBLIC_RORK_AUTH_URL,
        "EXPO_PUBLIC_RORK_FUNCTIONS_URL" to EXPO_PUBLIC_RORK_FUNCTIONS_URL,
        "EXPO_PUBLIC_RORK_TOOLKIT_SECRET_KEY" to EXPO_PUBLIC_RORK_TOOLKIT_SECRET_KEY,
        "EXPO_PUBLIC_TEAM_ID" to EXPO_PUBLIC_TEAM_ID,
        "EXPO_PUBLIC_TOOLKIT_URL" to EXPO_PUBLIC_TOOLKIT_URL,
    )
}
