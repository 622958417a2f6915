package my.silentmode.pentana.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A summary row for a support ticket/message thread. */
@Serializable
data class SupportTicketDto(
    val id: Long,
    val type: String,
    val subject: String,
    val status: String,
    @SerialName("last_message_at") val lastMessageAt: String,
    // True if the most recent message in this thread is from the committee. Optional in the
    // serialized form; defaults to false when absent.
    @SerialName("last_message_from_committee") val lastMessageFromCommittee: Boolean = false,
)
