package com.ixverix.zubko.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixverix.zubko.ui.LocalScript
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.hoursUnit
import com.ixverix.zubko.ui.theme.deepNavy

@Composable
internal fun MotivationSection() {
    SectionCard {
        // The hours unit depends on the script currently in use
        val items = listOf(
            "🦷  Nos protezu 15 " + hoursUnit(LocalScript.current) + " → +20 poena",
            "🫧  Očisti protezu (do 5× dnevno) → +5 poena",
            "🤫  Tajno Zubko iznenađenje → +25 poena",
            "📸  Nedeljna fotografija osmeha → +25 poena",
            "🗓️  Poseta ortodontu → +30 poena"
        )
        for (item in items) {
            Text(item, modifier = Modifier.padding(vertical = 3.dp), color = deepNavy, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
