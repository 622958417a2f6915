package my.silentmode.pentana.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The Home dashboard: what the user owes, what needs them and what is coming up. */
@Serializable
data class DashboardDto(
    val dues: DashboardDuesDto,
    @SerialName("rejected_proofs") val rejectedProofs: List<DashboardRejectedProofDto> = emptyList(),
    val lunches: List<DashboardLunchDto> = emptyList(),
    val activities: List<DashboardActivityDto> = emptyList(),
    @SerialName("open_activities_count") val openActivitiesCount: Int = 0,
    @SerialName("support_waiting") val supportWaiting: List<DashboardSupportTicketDto> = emptyList(),
)

/** Amounts are decimal strings, as the server sends them. */
@Serializable
data class DashboardDuesDto(
    @SerialName("amount_due") val amountDue: String,
    @SerialName("unpaid_count") val unpaidCount: Int,
    val credit: String,
    @SerialName("in_review") val inReview: String? = null,
)

/** An activity the user registered for (or is waitlisted on). */
@Serializable
data class DashboardActivityDto(
    val id: Long,
    val title: String,
    @SerialName("starts_at") val startsAt: String? = null,
    val status: String,
)
