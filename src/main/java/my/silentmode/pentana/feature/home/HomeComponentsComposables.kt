/*
 * Holds ready-made composable lambdas that draw sample date chips and the home components preview,
 * so they can be passed where a composable slot is expected.
 */
package my.silentmode.pentana.feature.home

import androidx.compose.runtime.Composable

/**
 * Shows an activity-styled chip with day label "Sat" and number "7".
 */
val dateChipActivitySample =
    @Composable {
        DateChip("Sat", "7", DateChipKind.Activity)
    }

val dateChipLunchSample =
    @Composable {
        DateChip("Fri", "30", DateChipKind.Lunch)
    }

val homeComponentsPreviewOne =
    @Composable {
        HomeComponentsPreview()
    }

/**
 * Draws the same HomeComponentsPreview as the first preview, with no arguments changed.
 */
val homeComponentsPreviewTwo =
    @Composable {
        HomeComponentsPreview()
    }

val homeComponentsPreviewThree =
    @Composable {
        HomeComponentsPreview()
    }
