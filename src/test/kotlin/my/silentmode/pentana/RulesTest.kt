/*
 * Plain JVM tests of the pure functions behind the screens: the lunch agenda and sheet, date and
 * instant parsing, home sections and their words, and the same-origin check for the token. Every
 * lunch case uses one fixed instant and one six-lunch list built by two small factories. The last
 * argument, an offset in seconds, shifts which day counts as today.
 */
package my.silentmode.pentana

import java.time.ZoneOffset
import my.silentmode.pentana.feature.home.todoText
import my.silentmode.pentana.shared.model.DashboardDto
import my.silentmode.pentana.shared.model.DashboardDuesDto
import my.silentmode.pentana.shared.model.DashboardLunchDto
import my.silentmode.pentana.shared.model.DashboardMenuDto
import my.silentmode.pentana.shared.model.DashboardRejectedProofDto
import my.silentmode.pentana.shared.model.DashboardSupportTicketDto
import my.silentmode.pentana.shared.model.LunchDto
import my.silentmode.pentana.shared.model.LunchMenuDto
import my.silentmode.pentana.shared.model.LunchMenuOptionDto
import my.silentmode.pentana.shared.presentation.CivilDate
import my.silentmode.pentana.shared.presentation.HomeTodo
import my.silentmode.pentana.shared.presentation.LunchRowKind
import my.silentmode.pentana.shared.presentation.civilOf
import my.silentmode.pentana.shared.presentation.dashboardLunchLabel
import my.silentmode.pentana.shared.presentation.epochDayOf
import my.silentmode.pentana.shared.presentation.homeSections
import my.silentmode.pentana.shared.presentation.lunchAgenda
import my.silentmode.pentana.shared.presentation.lunchSheet
import my.silentmode.pentana.shared.presentation.parseIsoInstant
import my.silentmode.pentana.shared.presentation.weekdayIndex
import my.silentmode.pentana.shared.sameOrigin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the jobs rest on, without a device. */
class RulesTest {
    // Wednesday 13 May 2026, 10:00 UTC.
    private val now = parseIsoInstant("2026-05-13T10:00:00Z")!!

    /**
     * The second id is the option id plus 100, so option 3 carries 103. lunch() applies the same
     * +100 to the picked id, which keeps the two consistent.
     */
    private fun option(id: Long, name: String) = LunchMenuOptionDto(id, 100 + id, name)
    /**
     * The defaults give an open, unanswered lunch with no deadline and no menus. pick sets both
     * the picked id and pick + 100, and null leaves both null.
     */
    private fun lunch(
        id: Long, date: String, open: Boolean = true, responded: Boolean = false, deadline: String? = null,
        menus: List<LunchMenuDto> = emptyList(), pick: Long? = null,
    ) = LunchDto(id, date, null, "Set $id", open, responded, deadline, menus, emptyList(), pick, pick?.let { 100 + it })

    /**
     * Each lunch hits one case. Lunch 1 is closed and answered with pick 2. Lunch 2 is today, with
     * a deadline 30 minutes after now. Lunch 3 is next week, with a +08:00 deadline. Lunch 4 is
     * later and already answered. Lunch 5 is later and unanswered. Lunch 6 has a date that does
     * not parse.
     */
    private val lunches = listOf(
        lunch(1, "2026-05-11", open = false, responded = true, menus = listOf(
            LunchMenuDto(1, "Kak Yam", "Nasi lemak", listOf(option(1, "Nasi lemak"))),
            LunchMenuDto(2, "Green Bowl", "Salads", listOf(option(2, "Caesar salad"))),
        ), pick = 2),
        lunch(2, "2026-05-13", deadline = "2026-05-13T10:30:00Z", menus = listOf(LunchMenuDto(3, null, "Soto", listOf(option(3, "Soto ayam"))))),
        lunch(3, "2026-05-18", deadline = "2026-05-17T18:00:00+08:00"),
        lunch(4, "2026-05-26", responded = true, deadline = "2026-05-25T10:00:00Z", menus = listOf(LunchMenuDto(4, null, "Laksa", listOf(option(4, "Laksa"))))),
        lunch(5, "2026-05-27", deadline = "2026-05-26T10:00:00Z"),
        lunch(6, "someday"),
    )

    @Test
    fun theAgendaGroupsByWeekAndTheBannerPointsAtTheSoonestDeadline() {
        val agenda = lunchAgenda(lunches, now, 0)
        assertEquals(listOf("This week", "Next week", "Later"), agenda.sections.map { it.title })
        assertEquals(listOf(1L, 2L), agenda.sections[0].rows.map { it.lunchId })
        val (past, today) = agenda.sections[0].rows
        assertEquals(LunchRowKind.Past, past.kind)
        assertEquals("Caesar salad", past.title)
        assertEquals(LunchRowKind.NeedsVote, today.kind)
        assertEquals("Today", today.eyebrow)
        // Urgent because the deadline is 30 minutes away, and the subtitle is expected to use a
        // 12-hour clock with lowercase am/pm.
        assertTrue(today.urgent)
        assertEquals("Closes today 10:30 am · in 30 min", today.subtitle)

        // The expected count is three: lunches 2, 3 and 5 are open and unanswered. Lunch 6 is too,
        // but its date does not parse and the count leaves it out.
        val banner = agenda.banner!!
        assertEquals("3 lunches need your vote", banner.title)
        // Lines run soonest deadline first. Lunch 3's 18:00 at +08:00 is 10:00 UTC on the Sunday
        // before, so at offset 0 it reads "closes Sun 10:00 am". After two spelled-out lines, the
        // third lunch folds into "and 1 more".
        assertEquals(listOf("Wed closes today 10:30 am · in 30 min", "Mon closes Sun 10:00 am", "and 1 more"), banner.lines)
        assertEquals("Vote for Wed", banner.actionLabel)
        assertEquals(2L, banner.targetLunchId)
        // The offset moves "today": at UTC+16 it is already Thursday.
        assertEquals(LunchRowKind.NeedsVote, lunchAgenda(lunches, now, 16 * 3600).sections[0].rows[1].kind)
        assertFalse(lunchAgenda(lunches, now, 16 * 3600).sections[0].rows[1].isToday)
    }

    @Test
    fun theSheetOffersChoicesOnlyWhileOpen() {
        // The closed summary names the picked option with its menu's heading in brackets.
        val closed = lunchSheet(lunches, 1, now, 0)!!
        assertFalse(closed.isOpen)
        assertEquals("Ordering closed", closed.status)
        assertEquals("Ordering closed: you ordered Caesar salad (Salads).", closed.closedSummary)
        assertNull(closed.next)

        // Answered with no pick reads as not attending. next is expected to point at lunch 2, the
        // soonest other lunch still open for a vote.
        val voted = lunchSheet(lunches, 4, now, 0)!!
        assertEquals("Tuesday, 26 May", voted.title)
        assertTrue(voted.status.startsWith("Change by"))
        assertTrue(voted.notAttendingSelected)
        assertEquals("Next: Wed 13 May", voted.next?.label)
        assertEquals("Laksa", voted.menus.single().heading)

        // Closed and answered with no pick gives the not-attending summary.
        val skipped = lunch(7, "2026-05-01", open = false, responded = true)
        assertEquals("Ordering closed: you marked not attending.", lunchSheet(listOf(skipped), 7, now, 0)!!.closedSummary)
        // A date that does not parse yields no sheet at all.
        assertNull(lunchSheet(lunches, 6, now, 0))
    }

    @Test
    fun datesAndInstantsParseAcrossOffsetsAndLeapDays() {
        // 10:00 at +08:00 is 02:00 UTC. The expected equality also means the .250 fraction is
        // accepted but not kept.
        assertEquals(parseIsoInstant("2026-05-13T02:00:00Z"), parseIsoInstant("2026-05-13T10:00:00.250+08:00"))
        // Both a space in place of T and a one-digit offset hour give null.
        assertNull(parseIsoInstant("2026-05-13 10:00:00Z"))
        assertNull(parseIsoInstant("2026-05-13T10:00:00+8"))
        assertEquals(CivilDate(2024, 2, 29), civilOf(epochDayOf("2024-02-29")!!))
        assertEquals(0L, epochDayOf("1970-01-01"))
        // Month 13 is refused rather than rolled into the next year.
        assertNull(epochDayOf("2026-13-01"))
        // Epoch day 0 is a Thursday, so day -4 is a Sunday. The expected 6 fits a week counted
        // from Monday as 0.
        assertEquals(6, weekdayIndex(-4))
    }

    @Test
    fun homeSectionsOrderTheTodosAndTheirWordsFollowTheCounts() {
        // A deadline of 16:00 UTC is midnight at +08:00, which is why the words below read "closes
        // Thu" at that offset.
        val vote = DashboardLunchDto(9, "2026-05-14", null, null, true, false,
            listOf(DashboardMenuDto("Kak Yam", "Nasi lemak"), DashboardMenuDto("Green Bowl", null)), "2026-05-13T16:00:00Z")
        val voted = vote.copy(id = 8, date = "2026-05-13", responded = true)
        // The proof note is only spaces, and two support tickets wait on the member.
        val dto = DashboardDto(
            dues = DashboardDuesDto("120.00", 1, "15.00", "60.00"),
            rejectedProofs = listOf(DashboardRejectedProofDto(5, "60.00", "  ")),
            lunches = listOf(vote, voted),
            supportWaiting = listOf(DashboardSupportTicketDto(7, "Dues?"), DashboardSupportTicketDto(8, "Lunch?")),
        )
        val sections = homeSections(dto)
        assertEquals(listOf(HomeTodo.RejectedProof::class, HomeTodo.Dues::class, HomeTodo.LunchVote::class, HomeTodo.SupportReply::class),
            sections.todos.map { it::class })
        assertEquals("60.00", sections.proofInReview)
        assertEquals(8L, sections.comingUpLunch?.id)

        val words = sections.todos.map { todoText(it, ZoneOffset.ofHours(8)) }
        assertEquals("MYR 60.00", words[0].detail)
        // With one bill and an amount in review, the dues line shows those two and not the credit
        // passed in the third field.
        assertEquals("1 bill · MYR 60.00 in review", words[1].detail)
        assertEquals("2 menus · closes Thu", words[2].detail)
        assertEquals("Vote for Thu lunch", words[2].title)
        assertEquals("2 tickets waiting on you", words[3].detail)
        // The second menu has a null title, so the label uses its first field instead.
        assertEquals("Lunch · Nasi lemak or Green Bowl", dashboardLunchLabel(vote))

        val clear = homeSections(DashboardDto(DashboardDuesDto("0.00", 0, "20.00", null)))
        assertTrue(clear.todos.isEmpty())
        assertEquals("MYR 20.00 credit", todoText(HomeTodo.Dues("0.00", 0, "20.00", null)).detail)
        // A negative credit is not shown as credit, and the line falls back to the bill count.
        assertEquals("0 bills", todoText(HomeTodo.Dues("0.00", 0, "-5.00", null)).detail)
    }

    @Test
    fun theTokenGoesOnlyToTheApiOrigin() {
        val base = "http://127.0.0.1:8765/api/v1"
        // The path may differ. A different port, a different scheme or user info in the URL each
        // fail the check.
        assertTrue(sameOrigin("http://127.0.0.1:8765/api/v1/support-attachments/1", base))
        assertFalse(sameOrigin("http://127.0.0.1:9999/api/v1/support-attachments/1", base))
        assertFalse(sameOrigin("https://127.0.0.1:8765/x", base))
        assertFalse(sameOrigin("http://user@127.0.0.1:8765/x", base))
    }
}
