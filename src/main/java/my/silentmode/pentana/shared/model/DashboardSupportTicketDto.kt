/*
 * Holds a dashboard support ticket's id and subject for serialization.
 */
package my.silentmode.pentana.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class DashboardSupportTicketDto(
    val id: Long,
    val subject: String,
)
