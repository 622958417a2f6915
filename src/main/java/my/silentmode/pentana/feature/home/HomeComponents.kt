package my.silentmode.pentana.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Restaurant
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import my.silentmode.pentana.core.parseIso
import my.silentmode.pentana.shared.model.DashboardLunchDto
import my.silentmode.pentana.shared.model.DashboardMenuDto
import my.silentmode.pentana.shared.presentation.HomeTodo
import my.silentmode.pentana.shared.presentation.dashboardLunchLabel
import my.silentmode.pentana.shared.presentation.dashboardLunchNames
import my.silentmode.pentana.ui.components.LeadingIcon
import my.silentmode.pentana.ui.theme.LocalPentanaColors
import my.silentmode.pentana.ui.theme.PentanaColors
import my.silentmode.pentana.ui.theme.PentanaTheme
import my.silentmode.pentana.ui.theme.chipStripActivity
import my.silentmode.pentana.ui.theme.chipStripActivityText
import my.silentmode.pentana.ui.theme.chipStripLunch
import my.silentmode.pentana.ui.theme.chipStripLunchText

// Weekday abbreviations pinned to English so they don't follow the device locale.
private val WeekdayFormat = DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH)

/** Menu names of a lunch. */
internal fun lunchNames(lunch: DashboardLunchDto): List<String> = dashboardLunchNames(lunch)

/** Display label of a lunch. */
internal fun lunchLabel(lunch: DashboardLunchDto): String = dashboardLunchLabel(lunch)

internal fun todoText(
    todo: HomeTodo,
    zone: ZoneId = ZoneId.systemDefault(),
): TodoText = when (todo) {
    is HomeTodo.RejectedProof -> {
        // A null or whitespace-only reason becomes empty, so the detail falls back to the amount
        // alone, e.g. "MYR 60.00" instead of "MYR 60.00 · ".
        val reason = todo.reason?.trim().orEmpty()
        val detail = if (reason.isEmpty()) "MYR ${todo.amount}" else "MYR ${todo.amount} · $reason"
        TodoText("Proof rejected", detail, "Resubmit")
    }

    is HomeTodo.Dues -> {
        // An amount in review wins over credit, so at most one of them is shown. Credit is shown
        // only when it parses as a number above zero; text that does not parse counts as zero. If
        // nothing is added, the detail falls back to the unpaid count, so zero unpaid bills reads
        // "0 bills".
        val bits = buildList {
            if (todo.unpaidCount > 0) add(if (todo.unpaidCount == 1) "1 bill" else "${todo.unpaidCount} bills")
            when {
                todo.inReview != null -> add("MYR ${todo.inReview} in review")
                (todo.credit.toBigDecimalOrNull()?.signum() ?: 0) > 0 -> add("MYR ${todo.credit} credit")
            }
        }.ifEmpty { listOf("${todo.unpaidCount} bills") }.joinToString(" · ")
        TodoText("MYR ${todo.amountDue} due", bits, "Pay & upload", titleIsMoney = true)
    }

    is HomeTodo.LunchVote -> {
        val lunch = todo.lunch
        val bits = buildList {
            // Several menus are summarised by their count, as in the preview's two menus giving "2
            // menus". Otherwise the first menu name is used, and nothing is added when there is
            // none.
            if (lunch.menus.size > 1) add("${lunch.menus.size} menus") else lunchNames(lunch).firstOrNull()?.let(::add)
            // A deadline that zoned cannot parse is simply left out. The preview's
            // "2026-10-29T10:00:00+08:00" seen in a +08:00 zone adds "closes Thu".
            lunch.voteDeadline?.let { zoned(it, zone) }?.let { add("closes ${weekday(it.toLocalDate())}") }
        }.ifEmpty { listOf("Voting is open") }.joinToString(" · ")
        // An unparseable date is shown raw, so "Vote for 2026-10-30 lunch" appears instead of
        // "Vote for Fri lunch".
        TodoText("Vote for ${ymd(lunch.date)?.let(::weekday) ?: lunch.date} lunch", bits, "Vote")
    }

    is HomeTodo.SupportReply -> {
        val detail = when {
            // Only a single ticket shows its subject, and only when the subject is not blank. A
            // count of zero falls through to the plural text "0 tickets waiting on you".
            todo.count == 1 -> todo.subject?.takeIf { it.isNotBlank() } ?: "1 ticket waiting on you"
            else -> "${todo.count} tickets waiting on you"
        }
        TodoText("Committee replied", detail, "Reply")
    }
}

/**
 * Accepts ISO dates such as "2026-10-30"; any parse failure yields null instead of throwing.
 */
internal fun ymd(value: String): LocalDate? = runCatching { LocalDate.parse(value) }.getOrNull()

/**
 * parseIso gives epoch milliseconds or null, and the instant is then placed in the given zone, so
 * the same string can fall on different local days in different zones.
 */
internal fun zoned(iso: String, zone: ZoneId = ZoneId.systemDefault()): ZonedDateTime? =
    parseIso(iso)?.let { Instant.ofEpochMilli(it).atZone(zone) }

/**
 * Uses the English formatter above, e.g. a Thursday becomes "Thu".
 */
internal fun weekday(date: LocalDate): String = date.format(WeekdayFormat)

/**
 * The formatter is built on each call. 20:00 prints as "20:00" with is24Hour set and as "8:00 PM"
 * without it.
 */
internal fun timeOfDay(time: ZonedDateTime, is24Hour: Boolean): String =
    time.format(DateTimeFormatter.ofPattern(if (is24Hour) "HH:mm" else "h:mm a", Locale.ENGLISH))

/**
 * A flat, full-width card with 16dp corners; content runs in ColumnScope so callers can stack rows
 * with HomeRowDivider between them.
 */
@Composable
internal fun HomeCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        content = content,
    )
}

@Composable
internal fun HomeRowDivider() {
    // A 1dp line at 60% of outlineVariant's alpha, drawn between rows inside a HomeCard.
    HorizontalDivider(
        thickness = 1.dp,
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f),
    )
}

@Composable
internal fun SectionHeader(
    title: String,
    count: Int? = null,
    modifier: Modifier = Modifier,
) {
    // Merged semantics with heading() make a screen reader announce the title and count together
    // as one heading. Bottom alignment sits the smaller count on the title's lower edge.
    Row(
        modifier = modifier.fillMaxWidth()
            .padding(start = 4.dp, top = 18.dp, bottom = 8.dp).semantics(mergeDescendants = true) { heading() },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        Text(
            title,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The count is omitted entirely when null, and no gap is left for it.
        count?.let {
            Text(
                it.toString(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * The threshold is inclusive, so a scale of exactly 1.5 already counts; the large-text preview at
 * 1.8 qualifies.
 */
@Composable
internal fun isLargeText(): Boolean = LocalDensity.current.fontScale >= 1.5f

@Composable
internal fun HomeChevron() {
    // Decorative only: the null description keeps it out of the row's merged announcement.
    Icon(
        Icons.AutoMirrored.Rounded.KeyboardArrowRight,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
    )
}

/**
 * Note the argument order: this function takes tint before container, but passes container before
 * tint to LeadingIcon, along with fixed dp sizes.
 */
@Composable
internal fun HomeIcon(icon: ImageVector, tint: Color, container: Color) =
    LeadingIcon(icon, container, tint, Modifier, 36.dp, 18.dp, 18.dp)

/**
 * Picks an icon and a colour pair per variant. SupportReply borrows the proof palette rather than
 * a palette of its own.
 */
internal fun todoStyle(todo: HomeTodo, colors: PentanaColors): TodoStyle = when (todo) {
    is HomeTodo.RejectedProof -> TodoStyle(
        Icons.Rounded.Warning,
        colors.bad.color,
        colors.bad.container,
    )

    is HomeTodo.Dues -> TodoStyle(
        Icons.Rounded.CreditCard,
        colors.dues.color,
        colors.dues.container,
    )

    is HomeTodo.LunchVote -> TodoStyle(
        Icons.Rounded.Restaurant,
        colors.lunch.color,
        colors.lunch.container,
    )

    is HomeTodo.SupportReply -> TodoStyle(
        Icons.Rounded.Forum,
        colors.proof.color,
        colors.proof.container,
    )
}

@Composable
internal fun TodoRow(style: TodoStyle, text: TodoText, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Read once here so the title block, padding, alignment and pill placement all follow the same
    // decision.
    val large = isLargeText()
    val colors = LocalPentanaColors.current
    // Kept as a lambda so both layouts below share one title-and-detail block.
    val titleBlock = @Composable {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text.title,
                color = if (text.titleIsMoney) colors.dues.color else MaterialTheme.colorScheme.onSurface,
                style = if (text.titleIsMoney) {
                    // "tnum" selects tabular figures so amounts keep fixed digit widths.
                    TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFeatureSettings = "tnum")
                } else {
                    TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                },
                maxLines = if (large) Int.MAX_VALUE else 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text.detail,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                maxLines = if (large) Int.MAX_VALUE else 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }

    // Semantics come before clickable so the whole row reads as one button, e.g. "MYR 120.00 due,
    // 2 bills · MYR 15.00 credit. Pay & upload". Padding comes after clickable, so the touch
    // ripple covers the padded area. The 62dp minimum height matches ComingUpRow and the skeleton
    // rows.
    Row(
        modifier = modifier.fillMaxWidth().heightIn(min = 62.dp)
            .semantics(mergeDescendants = true) { contentDescription = "${text.title}, ${text.detail}. ${text.cue}" }
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = if (large) 12.dp else 8.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = if (large) Alignment.Top else Alignment.CenterVertically,
    ) {
        HomeIcon(style.icon, style.tint, style.container)
        // With large text the pill moves below the text, which keeps the full width for wrapped
        // lines; otherwise it sits at the row's end.
        if (large) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                titleBlock()
                CuePill(text.cue)
            }
        } else {
            // Weight 1 takes all width left over after the icon and the pill, pushing the pill to
            // the trailing edge.
            Box(
                Modifier.weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                titleBlock()
            }
            CuePill(text.cue)
        }
    }
}

/** The one tinted action affordance in a row; the whole row is the tap target. */
@Composable
internal fun CuePill(text: String, modifier: Modifier = Modifier) {
    val tint = LocalPentanaColors.current.cue
    Text(
        text,
        modifier = modifier
            .clip(CircleShape)
            .background(tint.container)
            .padding(horizontal = 14.dp, vertical = 8.dp)
            .clearAndSetSemantics {},
        color = tint.color,
        fontSize = 12.5.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

@Composable
internal fun ComingUpRow(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leading: @Composable () -> Unit,
    detail: @Composable () -> Unit,
) {
    // The empty semantics block only merges descendants, so the date chip's description, the title
    // and the detail slot read as one button.
    Row(
        modifier = modifier.fillMaxWidth().heightIn(min = 62.dp).semantics(mergeDescendants = true) {
        }
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leading()
        // Weight 1 lets the text column take the space between the leading slot and the chevron.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(
                title,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = if (isLargeText()) Int.MAX_VALUE else 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The caller's detail content goes under the title; the preview passes a row made of
            // DetailText and HomePill.
            detail()
        }
        HomeChevron()
    }
}

/**
 * The secondary line style used by ComingUpRow details; it follows the same large-text wrapping
 * rule as row titles.
 */
@Composable
internal fun DetailText(text: String) =
    Text(
        text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp,
        maxLines = if (isLargeText()) Int.MAX_VALUE else 1,
        overflow = TextOverflow.Ellipsis,
    )

// Small filled status pill with tinted text.
@Composable
internal fun HomePill(text: String, color: Color, container: Color) =
    Text(
        text,
        modifier = Modifier
            .clip(CircleShape)
            .background(container)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )

/**
 * Gives every chip the same width whatever the weekday or date shown. It measures the widest of
 * the seven weekday labels and the two-digit sample "00", keeps the larger, adds ChipTextPadding
 * and takes at least 40dp. For example, 60px at density 2.0 becomes 30dp + 8dp = 38dp, which is
 * raised to 40dp. The result is remembered per measurer and density.
 */
@Composable
private fun dateChipWidth(): Dp {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    return remember(measurer, density) {
        // The widest of the seven labels, in pixels, measured with the same style DateChip uses to
        // draw them.
        val weekdayWidth = ChipWeekdays.maxOf { measurer.measure(it, ChipWeekdayStyle).size.width }
        val dayWidth = measurer.measure("00", ChipDayStyle).size.width
        // Converts pixels to dp via the current density before the padding and the 40dp floor are
        // applied.
        with(density) { maxOf(40.dp, maxOf(weekdayWidth, dayWidth).toDp() + ChipTextPadding) }
    }
}

/**
 * These styles serve both measurement and drawing, so changing one changes both and the width
 * stays correct.
 */
private val ChipWeekdayStyle = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Bold)
private val ChipDayStyle = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFeatureSettings = "tnum")
private val ChipWeekdays = listOf("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN")
/**
 * DateChip applies half of this on each side, so the total matches the 8dp added to the measured
 * width.
 */
private val ChipTextPadding = 8.dp

/**
 * The screen reader gets the weekday and day exactly as passed, e.g. "wed 21", because the
 * children's text is cleared. The kind picks the strip colours only.
 */
@Composable
internal fun DateChip(weekday: String, day: String, kind: DateChipKind, modifier: Modifier = Modifier) =
    Column(
        modifier = modifier
            .width(dateChipWidth())
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(
                1.dp,
                MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f),
                RoundedCornerShape(10.dp),
            )
            .clearAndSetSemantics { contentDescription = "$weekday $day" },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Uppercased with the English locale so the shown label matches the uppercase set the
        // width was measured from.
        Text(
            weekday.uppercase(Locale.ENGLISH),
            modifier = Modifier.fillMaxWidth()
                .background(if (kind == DateChipKind.Lunch) chipStripLunch else chipStripActivity)
                .padding(horizontal = ChipTextPadding / 2, vertical = 2.dp),
            color = if (kind == DateChipKind.Lunch) chipStripLunchText else chipStripActivityText,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = ChipWeekdayStyle,
        )
        // Drawn with tabular figures, in line with the "00" sample used to size the chip.
        Text(
            day,
            modifier = Modifier.padding(horizontal = ChipTextPadding / 2).padding(top = 1.dp, bottom = 3.dp),
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            style = ChipDayStyle,
        )
    }

@Composable
internal fun HomeSkeleton(modifier: Modifier = Modifier) {
    // An 8% onSurface fill, so the placeholders follow the light or dark theme.
    val fill = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
    Column(
        modifier = modifier.fillMaxWidth()
            .clearAndSetSemantics { contentDescription = "Loading" },
    ) {
        // The top and bottom padding match SectionHeader, so content does not jump when real data
        // replaces the skeleton.
        SkeletonBar(fill, 0.40f, Modifier.padding(top = 18.dp, bottom = 8.dp))
        SkeletonGroup(fill, chipWidth = 36, chipHeight = 36, titleWidth = 0.7f, detailWidth = 0.45f, circle = true)
        SkeletonBar(fill, 0.35f, Modifier.padding(top = 22.dp, bottom = 8.dp))
        SkeletonGroup(fill, chipWidth = 40, chipHeight = 42, titleWidth = 0.6f, detailWidth = 0.30f, circle = false)
    }
}

/**
 * The 4dp start inset matches SectionHeader's start padding.
 */
@Composable
private fun SkeletonBar(fill: Color, widthFraction: Float, modifier: Modifier = Modifier) =
    Box(
        modifier
            .padding(start = 4.dp)
            .fillMaxWidth(widthFraction)
            .height(14.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(fill),
    )

/**
 * Each group is a HomeCard with two rows that reuse the real rows' 62dp minimum height, 12dp side
 * padding and 11dp spacing.
 */
@Composable
private fun SkeletonGroup(
    fill: Color,
    chipWidth: Int,
    chipHeight: Int,
    titleWidth: Float,
    detailWidth: Float,
    circle: Boolean,
) = HomeCard {
    // A divider goes only before the second row, as in the real lists.
    repeat(2) { i ->
        if (i > 0) HomeRowDivider()
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 62.dp)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // circle chooses between an icon-shaped and a date-chip-shaped placeholder.
            Box(
                Modifier.size(chipWidth.dp, chipHeight.dp)
                    .clip(if (circle) CircleShape else RoundedCornerShape(10.dp))
                    .background(fill),
            )
            // Two bars whose width fractions stand in for a title and a shorter detail line.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                Box(
                    Modifier.fillMaxWidth(titleWidth)
                        .height(12.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(fill),
                )
                Box(
                    Modifier.fillMaxWidth(detailWidth)
                        .height(10.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(fill),
                )
            }
        }
    }
}

// ── Preview ──────────────────────────────────────────────────────────────────

private val PreviewTodos = listOf(
    HomeTodo.RejectedProof(1L, "60.00", "Blurry photo, please retake it in better light"),
    HomeTodo.Dues("120.00", 2, "15.00", null),
    HomeTodo.LunchVote(
        DashboardLunchDto(
            3L,
            "2026-10-30",
            null,
            null,
            true,
            false,
            listOf(
                DashboardMenuDto(null, "Nasi lemak"),
                DashboardMenuDto(null, "Chicken rice"),
            ),
            "2026-10-29T10:00:00+08:00",
        ),
    ),
    HomeTodo.SupportReply(1, 7L, "Can I pay the October dues in two parts?"),
)

@Composable
internal fun HomeComponentsPreview() {
    val colors = LocalPentanaColors.current
    Column(Modifier.background(MaterialTheme.colorScheme.surface).padding(16.dp)) {
        SectionHeader("Needs you", count = PreviewTodos.size)
        HomeCard {
            PreviewTodos.forEachIndexed { index, todo ->
                if (index > 0) HomeRowDivider()
                TodoRow(todoStyle(todo, colors), todoText(todo), onClick = {})
            }
        }
        SectionHeader("Coming up")
        HomeCard {
            ComingUpRow(
                title = "Futsal night",
                onClick = {},
                leading = {
                    DateChip("wed", "21", kind = DateChipKind.Activity)
                },
                detail = {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        DetailText("8:00 PM")
                        HomePill("Going", colors.proof.color, colors.proof.container)
                    }
                },
            )
            HomeRowDivider()
            ComingUpRow(
                title = "Lunch · Nasi lemak",
                onClick = {},
                leading = {
                    DateChip("fri", "18", kind = DateChipKind.Lunch)
                },
                detail = {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        DetailText("MYR 10.00")
                        HomePill("Ordered", colors.lunch.color, colors.lunch.container)
                    }
                },
            )
        }
        Spacer(Modifier.height(8.dp))
        HomeSkeleton()
    }
}

/**
 * The light and dark previews differ only in PentanaTheme's first argument.
 */
@Preview(name = "HomeComponents · Light", showBackground = true)
@Composable
private fun HomeComponentsLightPreview() = PentanaTheme(false, false) { HomeComponentsPreview() }

@Preview(name = "HomeComponents · Dark", showBackground = true)
@Composable
private fun HomeComponentsDarkPreview() = PentanaTheme(true, false) { HomeComponentsPreview() }

/**
 * A 1.8 font scale is above isLargeText's 1.5 threshold, so this preview shows the stacked,
 * wrapping layouts.
 */
@Preview(name = "HomeComponents · Large text", showBackground = true, fontScale = 1.8f)
@Composable
private fun HomeComponentsLargeTextPreview() = PentanaTheme(false, false) { HomeComponentsPreview() }
