/*
 * Builds a support-agent icon composable tinted with the lunch colour and container from the given
 * theme colours.
 */
package my.silentmode.pentana.feature.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SupportAgent
import androidx.compose.runtime.Composable

import my.silentmode.pentana.ui.theme.PentanaColors

/**
 * The colors instance is captured here, and its lunch values are read each time the returned
 * lambda composes.
 */
private fun lunchSupportIcon(colors: PentanaColors): @Composable () -> Unit =
    {
        HomeIcon(
            icon = Icons.Rounded.SupportAgent,
            tint = colors.lunch.color,
            container = colors.lunch.container,
        )
    }
