package my.silentmode.pentana.shared.presentation

// Lunch-relative wall-clock formatting. [offsetSeconds] is added to epoch seconds to get
// local time; all day/weekday math and time rendering uses it.
internal class LunchClock(
  val now: Long,
  private val offsetSeconds: Int,
) {
  /**
   * floorDiv rounds toward negative infinity, so local times before the epoch still land on the
   * earlier day.
   */
  val today: Long = (now + offsetSeconds).floorDiv(86_400L)

  // The viewer's relative date + local clock time, as a single line, e.g.
  //   "today 9:00 pm · in 7 min" / "tomorrow 12:00 pm".
  // The relative "in N min/h" suffix is appended only when the deadline is less than a day ahead.
  fun deadlinePhrase(deadline: Long): String {
    val localDay = (deadline + offsetSeconds).floorDiv(86_400L)
    // mod keeps the seconds of the day in 0 until 86400, even for a negative local time.
    val clock = clockTime((deadline + offsetSeconds).mod(86_400L))
    val rel = deadline - now
    val suffix = when {
      rel < 0 -> null
      // The floor of one keeps a deadline 30 seconds away as "in 1 min" rather than "in 0 min".
      rel < 3_600 -> "in ${maxOf(1L, rel / 60)} min"
      // Whole hours are truncated: 5400 seconds ahead reads "in 1 h".
      rel < 86_400 -> "in ${rel / 3_600} h"
      else -> null
    }
    val day = when {
      localDay == today -> "today $clock"
      localDay == today + 1 -> "tomorrow $clock"
      localDay in (today + 2)..(today + 6) -> "${WEEKDAYS_SHORT[weekdayIndex(localDay)]} $clock"
      else -> "${shortDay(localDay)}, $clock"
    }
    return listOfNotNull(day, suffix).joinToString(" · ")
  }

  // "9:00 am" / "1:00 pm" / "12:00 pm".
  private fun clockTime(secondsOfDay: Long): String {
    // 0 seconds gives "12:00 am"; 47100 gives "1:05 pm".
    val hour24 = (secondsOfDay / 3_600).toInt()
    val minute = ((secondsOfDay % 3_600) / 60).toInt()
    val hour12 = hour24 % 12
    val shownHour = if (hour12 == 0) 12 else hour12
    val suffix = if (hour24 < 12) "am" else "pm"
    return "$shownHour:${minute.toString().padStart(2, '0')} $suffix"
  }

}
