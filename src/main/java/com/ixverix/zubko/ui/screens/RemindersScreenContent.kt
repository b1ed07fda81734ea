/*
 * Supplies fixed composable lambdas for the reminders screen's dialogs: save and cancel button
 * labels for the slot, brushing and appointment dialogs, plus the notification prompt's title,
 * text and later label, and the appointment title and note label. Each val is built once inside
 * the object, so callers pass the same lambda instance on every recomposition.
 */
@file:Suppress("EnumEntryName", "ClassName", "ObjectPropertyName", "unused")

package com.ixverix.zubko.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.theme.SkyBlueDark

/**
 * Stable singleton composable lambdas used by the reminders screen
 * (dialog buttons, titles and labels).
 */
internal object RemindersScreenContent {
  /**
   * The RowScope receiver fits button content slots. Confirm labels use full SkyBlueDark, while
   * cancel labels use 0.6 alpha so they read as secondary.
   */
  internal val slotSaveLabel: @Composable() (RowScope.() -> Unit) = {
      Text(text = "Sačuvaj", color = SkyBlueDark)
  }

  internal val slotCancelLabel: @Composable() (RowScope.() -> Unit) = {
      Text(text = "Otkaži", color = SkyBlueDark.copy(alpha = 0.6f))
  }

  /**
   * Same content as slotSaveLabel and appointmentSaveLabel, but each is its own lambda, so
   * restyling one label leaves the others unchanged.
   */
  internal val brushingSaveLabel: @Composable() (RowScope.() -> Unit) = {
      Text(text = "Sačuvaj", color = SkyBlueDark)
  }

  internal val brushingCancelLabel: @Composable() (RowScope.() -> Unit) = {
      Text(text = "Otkaži", color = SkyBlueDark.copy(alpha = 0.6f))
  }

  /**
   * The prompt's dismiss option takes the dimmed secondary style used by the cancel labels.
   */
  internal val notificationPromptLaterLabel: @Composable() (RowScope.() -> Unit) = {
      Text(text = "Kasnije", color = SkyBlueDark.copy(alpha = 0.6f))
  }

  /**
   * Lambdas with no RowScope receiver fit title and text slots rather than button rows; this one
   * passes no color, so Text decides it.
   */
  internal val notificationPromptTitle: @Composable() (() -> Unit) = {
      Text(text = "Uključi obaveštenja")
  }

  internal val notificationPromptText: @Composable() (() -> Unit) = {
      Text(
          text =
              "Zubko Tron ne može da te podseti dok ne dozvoliš obaveštenja na telefonu.",
          color = SkyBlueDark
      )
  }

  internal val appointmentSaveLabel: @Composable() (RowScope.() -> Unit) = {
      Text(text = "Sačuvaj", color = SkyBlueDark)
  }

  internal val appointmentCancelLabel: @Composable() (RowScope.() -> Unit) = {
      Text(text = "Otkaži", color = SkyBlueDark.copy(alpha = 0.6f))
  }

  internal val appointmentTitle: @Composable() (() -> Unit) = {
      Text(text = "Novi termin 🗓️")
  }

  /**
   * The note label is dimmed like the cancel labels.
   */
  internal val appointmentNoteLabel: @Composable() (() -> Unit) = {
      Text(text = "Napomena (opciono)", color = SkyBlueDark.copy(alpha = 0.6f))
  }
}
