/*
 * Carries one support ticket and its messages, decoded with kotlinx.serialization, with snake_case
 * JSON keys mapped onto the properties.
 */
package my.silentmode.pentana.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys fall back to defaults: both flags to false, closedAt to null, messages to an empty
 * list; id, type, subject, status and last_message_at must be present.
 */
@Serializable
data class SupportTicketDetailDto(
    val id: Long,
    val type: String,
    val subject: String,
    val status: String,
    @SerialName("last_message_at") val lastMessageAt: String,
    @SerialName("last_message_from_committee") val lastMessageFromCommittee: Boolean = false,
    @SerialName("closed_at") val closedAt: String? = null,
    @SerialName("closed_by_committee") val closedByCommittee: Boolean = false,
    val messages: List<SupportMessageDto> = emptyList()
)
