package my.silentmode.pentana.shared.model

import kotlinx.serialization.Serializable

/** One caterer and menu option of a dashboard lunch. */
@Serializable
data class DashboardMenuDto(val caterer: String? = null, val menu: String? = null)
