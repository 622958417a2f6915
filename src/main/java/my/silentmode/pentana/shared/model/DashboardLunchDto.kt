package my.silentmode.pentana.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A lunch entry shown on the dashboard. */
@Serializable
data class DashboardLunchDto(
    val id: Long,
    val date: String,
    val caterer: String? = null,
    val menu: String? = null,
    @SerialName("is_open") val isOpen: Boolean,
    val responded: Boolean,
    val menus: List<DashboardMenuDto> = emptyList(),
    @SerialName("vote_deadline") val voteDeadline: String? = null,
)
