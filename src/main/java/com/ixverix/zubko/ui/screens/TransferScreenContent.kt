/*
 * Holds fixed-text composable lambdas that render Serbian strings through the app's Text
 * component. The ones with a RowScope receiver use SkyBlueDark and run only inside a row-scoped
 * slot, while the receiverless ones use DeepNavy with a typography style and fit any plain
 * composable slot.
 */
package com.ixverix.zubko.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.theme.DeepNavy
import com.ixverix.zubko.ui.theme.SkyBlueDark

/** representation of a no-op content callback */
internal val emptyContent: @Composable () -> Unit = { }

/**
 * The RowScope receiver matches a Material3 Button content slot, so this lambda can be passed
 * there directly.
 */
internal val continueButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Nastavi", color = SkyBlueDark)
}

internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Otkaži", color = SkyBlueDark)
}

internal val chooseBackupTypeTitle: @Composable () -> Unit = {
    Text(
        "Izaberi vrstu backupa",
        color = DeepNavy,
        style = MaterialTheme.typography.titleMedium
    )
}

internal val importDataTitle: @Composable () -> Unit = {
    Text(
        "Uvoz podataka",
        color = DeepNavy,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * bodyMedium rather than titleMedium sets this text smaller than the two title lambdas above.
 */
internal val importWarningText: @Composable () -> Unit = {
    Text(
        "Uvoz će zameniti postojeće podatke na ovom telefonu. Da li želiš da nastaviš?",
        color = DeepNavy,
        style = MaterialTheme.typography.bodyMedium
    )
}

internal val dismissButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Odustani", color = SkyBlueDark)
}
