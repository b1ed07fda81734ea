@file:Suppress("EnumEntryName", "ClassName", "ObjectPropertyName", "unused")

package com.ixverix.zubko.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.hoursUnit
import com.ixverix.zubko.ui.LocalScript
import com.ixverix.zubko.ui.theme.DeepNavy

/**
 * Stable singleton composable lambda listing how points are earned on the rewards screen.
 */
internal object RewardsScreenContent {
  /**
   * Reading LocalScript.current inside the lambda recomposes this list when the provided script
   * changes, so the hours word from hoursUnit follows it. The point amounts here are literal
   * display text.
   */
  internal val howToEarnPoints: @Composable() (ColumnScope.() -> Unit) = {
      LocalScript.current.let { zubkoScript ->
          listOf(
              "🦷  Nos protezu 15 ${hoursUnit(zubkoScript)} → +20 poena",
              "🫧  Očisti protezu (do 5× dnevno) → +5 poena",
              "🤫  Tajno Zubko iznenađenje → +25 poena",
              "📸  Nedeljna fotografija osmeha → +25 poena",
              "🗓️  Poseta ortodontu → +30 poena",
          ).forEach { line ->
              Text(
                  text = line,
                  style = MaterialTheme.typography.bodyMedium,
                  color = DeepNavy,
                  modifier = Modifier.padding(vertical = 3.dp),
              )
          }
      }
  }
}
