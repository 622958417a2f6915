/*
 * Serializable request body with a nullable lunch option id, written under the key
 * lunch_option_id.
 */
package my.silentmode.pentana.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RespondRequest(
    @SerialName("lunch_option_id") val lunchOptionId: Long?
)
