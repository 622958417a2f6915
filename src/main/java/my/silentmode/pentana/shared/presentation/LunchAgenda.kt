package my.silentmode.pentana.shared.presentation

import my.silentmode.pentana.shared.model.LunchDto
import my.silentmode.pentana.shared.model.LunchMenuDto

/** The Lunch feature's whole screen state. */
data class LunchAgenda(
    val banner: LunchBanner?,
    val sections: List<LunchAgendaSection>,
)

/**
 * Presentation logic for the Lunch screen: turns the lunch list into the week-grouped **agenda**
 * with its vote **banner**, each tile's status line + urgency, and the **lunch sheet** for one
 * chosen lunch.
 *
 * Pure data in, data out: it takes the decoded `LunchDto` list and plain epoch-second time, so
 * nothing here depends on a UI runtime or a timezone database.
 */

private const val URGENT_SECONDS = 86_400L      // closing within 24 h counts as urgent

/** Weekday labels indexed by [weekdayIndex] (0 = Monday), and month labels indexed by month - 1. */
internal val WEEKDAYS_SHORT = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
private val WEEKDAYS_LONG = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
private val MONTHS = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
private val MONTHS_LONG = listOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")

// ---------- Builders ----------

/** Groups all lunches, date-ordered, into "This week" / "Next week" / "Later" sections + the vote **banner**. */
fun lunchAgenda(
    lunches: List<LunchDto>,
    nowEpochSeconds: Long,
    utcOffsetSeconds: Int,
): LunchAgenda {
    val clock = LunchClock(nowEpochSeconds, utcOffsetSeconds)
    // Lunches whose date does not parse are dropped from the agenda entirely.
    val ordered = lunches
        .mapNotNull { l -> epochDayOf(l.date)?.let { l to it } }
        .sortedBy { it.second }
    // Monday of today's week, as an epoch day. Section bounds are offsets from it.
    val weekStart = clock.today - weekdayIndex(clock.today)

    // Banner = open, un-ordered lunches needing a vote, soonest first; CTA targets the most urgent.
    val needing = ordered.filter { needsVote(it.first, clock) }
        .sortedBy { deadlineOf(it.first) ?: Long.MAX_VALUE }
    // The lunch with the soonest deadline drives the CTA. Lunches without a deadline sort last.
    val banner = needing.firstOrNull()?.let { (first, earliestDate) ->
        val closesList = needing.take(2).map { (l, day) ->
            val dl = deadlineOf(l)
            val phrase = dl?.let { clock.deadlinePhrase(it) } ?: "soon"
            "${WEEKDAYS_SHORT[weekdayIndex(day)]} closes $phrase"
        } + (if (needing.size > 2) "and ${needing.size - 2} more" else null)
        LunchBanner(
            title = if (needing.size == 1) "1 lunch needs your vote" else "${needing.size} lunches need your vote",
            lines = closesList.filterNotNull(),
            actionLabel = "Vote for ${WEEKDAYS_SHORT[weekdayIndex(earliestDate)]}",
            targetLunchId = first.id,
        )
    }

    val rows = ordered.map { (l, day) -> row(l, day, clock) to day }
    val sections = listOf(
        "This week" to rows.filter { it.second < weekStart + 7 },
        "Next week" to rows.filter { it.second in (weekStart + 7) until (weekStart + 14) },
        "Later" to rows.filter { it.second >= weekStart + 14 },
    ).filter { it.second.isNotEmpty() }
        .map { (name, slice) -> LunchAgendaSection(name, slice.map { it.first }) }

    return LunchAgenda(banner, sections)
}

/** The **modal** for one chosen lunch, or null if [lunchId] isn't found / has no parseable date. */
fun lunchSheet(
    lunches: List<LunchDto>,
    lunchId: Long,
    nowEpochSeconds: Long,
    utcOffsetSeconds: Int,
): LunchSheet? {
    val clock = LunchClock(nowEpochSeconds, utcOffsetSeconds)
    val l = lunches.find { it.id == lunchId } ?: return null
    val day = epochDayOf(l.date) ?: return null
    val open = isOpenNow(l, clock)
    val deadline = deadlineOf(l)
    // "Change by" wording for a responded lunch still within its deadline.
    val deadlineText = when {
        // Closed is checked first, so a responded but closed lunch reads "Ordering closed", not
        // "Change by".
        !open -> "Ordering closed"
        deadline == null -> "Ordering open"
        l.responded -> "Change by ${clock.deadlinePhrase(deadline)}"
        else -> "Closes ${clock.deadlinePhrase(deadline)}"
    }
    val noPick = l.responded && l.myLunchOptionId == null && l.myMealOptionId == null
    // Only the soonest candidate is considered. If its date doesn't parse, next is null rather
    // than a later candidate.
    val next = lunches.asSequence()
        .filter { it.id != lunchId && needsVote(it, clock) }
        .sortedBy { deadlineOf(it) ?: Long.MAX_VALUE }
        .firstOrNull()
        ?.let { n -> epochDayOf(n.date)?.let { nd -> LunchSheetNext(n.id, "Next: ${shortDay(nd)}") } }

    return LunchSheet(
        lunchId = l.id,
        title = "${WEEKDAYS_LONG[weekdayIndex(day)]}, ${civilOf(day).let { "${it.day} ${MONTHS[it.month - 1]}" }}",
        status = deadlineText,
        urgent = open && deadline != null && deadline - clock.now < URGENT_SECONDS,
        isOpen = open,
        menus = l.menus.map { m ->
            LunchSheetMenu(
                heading = listOfNotNull(m.caterer, m.menu).filterNot { it.isBlank() }.joinToString(" · ")
                    .ifEmpty { "Menu" },
                options = m.options.map { o ->
                    LunchSheetOption(o.lunchOptionId, o.name ?: "Option", l.responded && l.myLunchOptionId == o.lunchOptionId)
                },
            )
        },
        legacyOptions = if (l.menus.isEmpty()) l.options.map { o ->
            LunchSheetLegacyOption(o.mealOptionId, o.name ?: "Option", l.myMealOptionId == o.mealOptionId)
        } else emptyList(),
        notAttendingSelected = noPick,
        closedSummary = if (open) null else lunchClosedSummary(l),
        next = if (open && l.responded) next else null,              // no cross-lunch jump once closed
    )
}

/** A lunch's day label – the short weekday + date (e.g. "Mon 18 May"). Falls back to the raw
 * [LunchDto.date] for a string [epochDayOf] can't parse. */
fun lunchDayLabel(lunch: LunchDto): String {
    val day = epochDayOf(lunch.date) ?: return lunch.date
    return shortDay(day)
}

// ---------- helpers ----------

private fun row(l: LunchDto, day: Long, clock: LunchClock): LunchAgendaRow {
    val open = isOpenNow(l, clock)
    val isToday = day == clock.today
    val deadline = deadlineOf(l)
    val urgent = open && deadline != null && deadline - clock.now < URGENT_SECONDS
    val picked = lunchPickedOptionName(l)
    val skipped = l.responded && l.myLunchOptionId == null && l.myMealOptionId == null

    val kind = when {
        open && !l.responded -> LunchRowKind.NeedsVote
        open -> LunchRowKind.Ordered
        // A closed lunch is Past only before today. Today's and future closed lunches stay Closed.
        day < clock.today -> LunchRowKind.Past
        else -> LunchRowKind.Closed
    }
    // The picked option's name, "Not attending" when the user skipped, else null.
    val dish = picked ?: if (skipped) "Not attending" else null
    val status = when (kind) {
        LunchRowKind.NeedsVote -> "Not voted yet"
        else -> dish ?: if (l.responded) "Order placed" else "You didn't order"
    }
    val statusLine = when (kind) {
        LunchRowKind.NeedsVote -> if (deadline != null) "Closes ${clock.deadlinePhrase(deadline)}" else "Ordering open"
        LunchRowKind.Ordered -> if (deadline != null) "Change by ${clock.deadlinePhrase(deadline)}" else null
        LunchRowKind.Closed -> if (isToday) null else "Ordering closed"
        LunchRowKind.Past -> null
    }
    // "Today", plus "· You're having" once a closed lunch has a known pick.
    val todayLabel = when {
        !isToday -> null
        picked != null && !open -> "Today · You're having"
        else -> "Today"
    }
    // The picked dish; on a closed tile for today it is joined with the picked caterer.
    val showDish = pickedDish(l)?.let { d ->
        if (isToday && !open) listOfNotNull(d, pickedCaterer(l)).joinToString(" · ") else d
    }
    // Menu line is only a choice to *make* while open and unordered; closed/ordered lunches drop it.
    val menu = if (kind == LunchRowKind.NeedsVote) {
        // Each menu is named by its menu, falling back to its caterer. Blank names are dropped
        // before joining.
        l.menus.mapNotNull { it.menu ?: it.caterer }.filterNot { it.isBlank() }.joinToString(" or ")
            .ifEmpty { l.menu }
    } else null
    val action = when (kind) {
        LunchRowKind.NeedsVote -> LunchRowAction.Vote
        LunchRowKind.Ordered -> LunchRowAction.Change
        else -> LunchRowAction.View
    }
    val date = civilOf(day)
    // Spoken description: the non-null parts are joined with ", ".
    val spoken = listOf(
        if (isToday) "Today, ${WEEKDAYS_LONG[weekdayIndex(day)]} ${date.day} ${MONTHS_LONG[date.month - 1]}"
        else "${WEEKDAYS_LONG[weekdayIndex(day)]} ${date.day} ${MONTHS_LONG[date.month - 1]}",
        if (picked != null && isToday && !open) "you're having $status" else status,
        showDish, statusLine, menu,
    ).filterNotNull().joinToString(", ")
    return LunchAgendaRow(
        lunchId = l.id,
        kind = kind,
        isToday = isToday,
        weekday = WEEKDAYS_SHORT[weekdayIndex(day)].uppercase(),
        day = date.day.toString(),
        eyebrow = todayLabel,
        title = status,
        detail = showDish,
        subtitle = statusLine,
        menuPreview = menu,
        urgent = urgent,
        action = action,
        accessibilityLabel = spoken,
    )
}

/** Open **and** un-ordered – the banner / next-jump "needs your vote" predicate. */
private fun needsVote(l: LunchDto, clock: LunchClock): Boolean = isOpenNow(l, clock) && !l.responded
/** Flagged open **and** the deadline hasn't passed. */
private fun isOpenNow(l: LunchDto, clock: LunchClock): Boolean {
    val dl = deadlineOf(l)
    // The deadline counts as inclusive. A missing or unparseable deadline leaves only the isOpen
    // flag.
    return l.isOpen && (dl == null || clock.now <= dl)
}
private fun deadlineOf(l: LunchDto): Long? = l.deadline?.let(::parseIsoInstant)

/** The menu ([LunchMenuDto]) carrying the picked option id. */
private fun pickedMenu(l: LunchDto): LunchMenuDto? {
    val optionId = l.myLunchOptionId ?: return null
    return l.menus.find { m -> m.options.any { it.lunchOptionId == optionId } }
}

/** The picked menu's dish; falls back to [LunchDto.menu] when a meal option is picked. */
private fun pickedDish(l: LunchDto): String? = pickedMenu(l)?.menu?.takeIf { it.isNotBlank() }
    ?: if (l.myMealOptionId != null) l.menu else null

/** The picked menu's caterer; falls back as [pickedDish] does. */
private fun pickedCaterer(l: LunchDto): String? = pickedMenu(l)?.caterer?.takeIf { it.isNotBlank() }
    ?: if (l.myMealOptionId != null) l.caterer else null

/** "Mon 18 May". */
internal fun shortDay(epochDay: Long): String = civilOf(epochDay).let { "${WEEKDAYS_SHORT[weekdayIndex(epochDay)]} ${it.day} ${MONTHS[it.month - 1]}" }

// ---------- date + instant parsing ----------

/** 0 = Monday … 6 = Sunday for a day-number (1970-01-01 was a Thursday → 3). */
fun weekdayIndex(epochDay: Long): Int {
    // Day 0 was a Thursday, so adding 3 makes Monday 0. Kotlin's % keeps the sign, so day −4 gives
    // −1, which becomes 6 (Sunday).
    val m = (epochDay + 3) % 7
    return (if (m < 0) m + 7 else m).toInt()
}

/** Days since 1970-01-01 for an ISO `YYYY-MM-DD` (any suffix ignored), by days-from-civil
 * arithmetic. Returns null on a malformed date. */
fun epochDayOf(isoDate: String): Long? {
    val parts = isoDate.take(10).split("-")
    if (parts.size != 3) return null
    val y0 = parts[0].toIntOrNull() ?: return null
    val month = parts[1].toIntOrNull() ?: return null
    if (month !in 1..12) return null
    val day = parts[2].toIntOrNull() ?: return null
    if (day !in 1..31) return null
    // January and February count as the end of the previous year, so a leap day is always the last
    // day of that shifted year and needs no special case.
    val y = if (month <= 2) y0 - 1 else y0
    // floorDiv keeps era and yoe non-negative for years before 0; plain division would round
    // toward zero.
    val era = y.floorDiv(400)
    val yoe = y - era * 400
    val doy = (153 * (if (month > 2) month - 3 else month + 9) + 2) / 5 + day - 1
    val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
    // Worked example for 1970-01-01: y = 1969, era = 4, yoe = 369, doy = 306, doe = 135080, so 4 ×
    // 146097 + 135080 − 719468 = 0.
    return era * 146097L + doe - 719468L
}

/** Civil year/month/day for a day-number (the inverse of [epochDayOf]). */
fun civilOf(epochDay: Long): CivilDate {
    val z = epochDay + 719468
    val era = z.floorDiv(146097)
    val doe = z - era * 146097
    val yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365
    val y0 = yoe + era * 400
    val doy = doe - (365 * yoe + yoe / 4 - yoe / 100)
    val mp = (5 * doy + 2) / 153
    val day = (doy - (153 * mp + 2) / 5 + 1).toInt()
    val month = (if (mp < 10) mp + 3 else mp - 9).toInt()
    // Undoes the March-based year from epochDayOf: months 1 and 2 belong to the following civil
    // year.
    val year = (y0 + (if (month <= 2) 1 else 0)).toInt()
    return CivilDate(year, month, day)
}

/** Parses an ISO-8601 instant (`…T…:SS[.frac]` + `Z` or `±HH:MM`) to epoch seconds. */
fun parseIsoInstant(value: String): Long? {
    // Fields are read at fixed offsets, so the date must be exactly YYYY-MM-DD with 'T' at index
    // 10.
    if (value.length < 19 || value[10] != 'T') return null
    val day = epochDayOf(value.substring(0, 10)) ?: return null
    val h = value.substring(11, 13).toIntOrNull() ?: return null
    val mi = value.substring(14, 16).toIntOrNull() ?: return null
    val s = value.substring(17, 19).toIntOrNull() ?: return null
    // Skip an optional fractional-seconds block.
    var i = 19
    if (i < value.length && value[i] == '.') {
        while (i < value.length && (value[i] == '.' || value[i].isDigit())) i++
    }
    val offsetSeconds = when (val tail = value.substring(i)) {
        "", "Z" -> 0
        else -> {
            // At least 6 characters are needed before the substring calls, since "+HH:MM" reads up
            // to index 5.
            if (tail.length < 6 || (tail[0] != '+' && tail[0] != '-')) return null
            val sign = if (tail[0] == '-') -1 else 1
            val oh = tail.substring(1, 3).toIntOrNull() ?: return null
            val om = tail.substring(4, 6).toIntOrNull() ?: return null
            sign * (oh * 3600 + om * 60)
        }
    }
    // The offset is subtracted to reach UTC, e.g. "…T10:00:00+02:00" gives 08:00Z.
    return day * 86_400L + h * 3600L + mi * 60L + s - offsetSeconds
}
