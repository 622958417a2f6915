/*
 * Turns the dashboard reply into what Home lays out. homeSections builds the ordered to-do list
 * and picks the next lunch and activity. The lunch helpers classify a lunch and build its label,
 * and dashboardActivityStatus maps the server's status text.
 */
package my.silentmode.pentana.shared.presentation

import my.silentmode.pentana.shared.model.DashboardActivityDto
import my.silentmode.pentana.shared.model.DashboardDto
import my.silentmode.pentana.shared.model.DashboardLunchDto

/** What Home shows: the "Needs you" todos and the "Coming up" rows. */
data class HomeSections(
    val todos: List<HomeTodo>,
    val proofInReview: String?,
    val comingUpLunch: DashboardLunchDto?,
    val comingUpActivity: DashboardActivityDto?,
    val openActivitiesCount: Int,
)

fun homeSections(dto: DashboardDto): HomeSections {
    val dues = dto.dues
    /**
     * The user owes when the amount due parses as positive or any bill is unpaid. For example,
     * "0.00" with unpaidCount 2 still owes, and an amount that doesn't parse counts as 0.
     */
    val owes = (dues.amountDue.toBigDecimalOrNull()?.signum() ?: 0) > 0 || dues.unpaidCount > 0
    /**
     * Items are added in the order Home shows them: rejected proofs, then dues, then lunches to
     * vote on, then at most one support entry.
     */
    val todos = buildList {
        dto.rejectedProofs.forEach { add(HomeTodo.RejectedProof(it.id, it.amountClaimed, it.adminNote)) }
        if (owes) add(HomeTodo.Dues(dues.amountDue, dues.unpaidCount, dues.credit, dues.inReview))
        dto.lunches.filter { dashboardLunchStatus(it) == LunchStatus.VoteNow }.forEach { add(HomeTodo.LunchVote(it)) }
        dto.supportWaiting.firstOrNull()?.let {
            add(HomeTodo.SupportReply(dto.supportWaiting.size, it.id, it.subject))
        }
    }
    /**
     * comingUpLunch is the smallest date string, which is the earliest date only if the dates sort
     * as text (for example yyyy-mm-dd). comingUpActivity takes the first activity in the order the
     * server sent.
     */
    return HomeSections(
        todos = todos,
        proofInReview = dues.inReview,
        comingUpLunch = dto.lunches.minByOrNull { it.date },
        comingUpActivity = dto.activities.firstOrNull(),
        openActivitiesCount = dto.openActivitiesCount,
    )
}

/**
 * Open and not answered gives VoteNow, open and answered gives Responded, and a closed lunch is
 * Closed whatever the answer.
 */
fun dashboardLunchStatus(lunch: DashboardLunchDto): LunchStatus = when {
    lunch.isOpen && !lunch.responded -> LunchStatus.VoteNow
    lunch.isOpen -> LunchStatus.Responded
    else -> LunchStatus.Closed
}

/** The lunch's menu names (each menu's name, else its caterer), or its single menu. */
fun dashboardLunchNames(lunch: DashboardLunchDto): List<String> =
    lunch.menus.mapNotNull { it.menu ?: it.caterer }.filterNot { it.isBlank() }
        .ifEmpty { listOfNotNull(lunch.menu?.takeIf { it.isNotBlank() }) }

/** "Lunch · Nasi lemak or Chicken rice", or just "Lunch". */
fun dashboardLunchLabel(lunch: DashboardLunchDto): String =
    (listOf("Lunch") + dashboardLunchNames(lunch).joinToString(" or ").ifEmpty { null }).filterNotNull().joinToString(" · ")

enum class DashboardActivityStatus { Registered, Waitlisted }

/**
 * Any status other than exactly "waitlisted", unknown ones included, counts as Registered.
 */
fun dashboardActivityStatus(activity: DashboardActivityDto): DashboardActivityStatus =
    if (activity.status == "waitlisted") DashboardActivityStatus.Waitlisted else DashboardActivityStatus.Registered
