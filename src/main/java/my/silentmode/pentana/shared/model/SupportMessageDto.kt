/*
 * Serializable support message whose JSON keys for several fields are snake_case.
 */
package my.silentmode.pentana.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only attachmentUrl has a default, so decoding fails unless every other field is present; a
 * missing attachment becomes null.
 */
@Serializable
data class SupportMessageDto(
    val id: Long,
    val body: String,
    @SerialName("from_committee") val fromCommittee: Boolean,
    @SerialName("is_mine") val isMine: Boolean,
    @SerialName("created_at") val createdAt: String,
    @SerialName("attachment_url") val attachmentUrl: String? = null
)
