/*
 * Serializable menu option whose two required ids map to the snake_case keys lunch_option_id and
 * meal_option_id; name may be omitted and then stays null.
 */
package my.silentmode.pentana.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LunchMenuOptionDto(
        @SerialName("lunch_option_id") val lunchOptionId: Long,
        @SerialName("meal_option_id") val mealOptionId: Long,
        val name: String? = null
)
