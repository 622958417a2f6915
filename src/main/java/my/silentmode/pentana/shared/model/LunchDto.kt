package my.silentmode.pentana.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A lunch with its menus (or the legacy flat [options]) and the user's pick. */
@Serializable
data class LunchDto(
    val id: Long,
    val date: String,
    val caterer: String? = null,
    val menu: String? = null,
    @SerialName("is_open") val isOpen: Boolean,
    val responded: Boolean,
    val deadline: String? = null,
    val menus: List<LunchMenuDto> = emptyList(),
    val options: List<LunchMenuOptionDto> = emptyList(),
    @SerialName("my_lunch_option_id") val myLunchOptionId: Long? = null,
    @SerialName("my_meal_option_id") val myMealOptionId: Long? = null,
)
