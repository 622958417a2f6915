/*
 * Serializable lunch menu: only id is required, while caterer, menu and options fall back to null
 * or an empty list when absent.
 */
package my.silentmode.pentana.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class LunchMenuDto(
        val id: Long,
        val caterer: String? = null,
        val menu: String? = null,
        val options: List<LunchMenuOptionDto> = emptyList()
)
