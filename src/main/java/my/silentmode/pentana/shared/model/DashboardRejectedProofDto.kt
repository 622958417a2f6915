package my.silentmode.pentana.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Rejected proof shown on the dashboard. `adminNote` and `rejectedAt` may be
 * absent.
 */
@Serializable
data class DashboardRejectedProofDto(
    val id: Long,
    @SerialName("amount_claimed") val amountClaimed: String,
    @SerialName("admin_note") val adminNote: String? = null,
    @SerialName("rejected_at") val rejectedAt: String? = null,
)
