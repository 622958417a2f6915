/*
 * Holds reusable composable lambdas for the home screen: detail lines drawn through DetailText and
 * a semibold label for a row-based slot.
 */
package my.silentmode.pentana.feature.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import my.silentmode.pentana.shared.presentation.supportCardSubtitle

/**
 * Passes 0 to supportCardSubtitle and shows the string it returns.
 */
val supportCardSubtitleDetail =
    @Composable {
        DetailText(supportCardSubtitle(0))
    }

val duesClearDetail =
    @Composable {
        DetailText("Dues clear once the committee approves")
    }

/**
 * Typed as a RowScope extension so it fits slots that take RowScope content, such as a Material3
 * Button's content.
 */
val browseActivitiesLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            "Browse activities",
            fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
