/*
 * Each home attention item is one variant of this sealed type, with money values such as amount
 * due and credit held as strings.
 */
package my.silentmode.pentana.shared.presentation

import my.silentmode.pentana.shared.model.DashboardLunchDto

/**
 * A derived "things needing attention" item for the home Attention card.
 */
sealed interface HomeTodo {
    data class Dues(
        val amountDue: String,
        val unpaidCount: Int,
        val credit: String,
        val inReview: String?,
    ) : HomeTodo
    /**
     * ticketId and subject are nullable, so a reply item can carry only a count.
     */
    data class SupportReply(val count: Int, val ticketId: Long?, val subject: String?) : HomeTodo
    data class LunchVote(val lunch: DashboardLunchDto) : HomeTodo
    data class RejectedProof(val proofId: Long, val amount: String, val reason: String?) : HomeTodo
}
