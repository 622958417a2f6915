package my.silentmode.pentana.shared.presentation

import my.silentmode.pentana.shared.model.LunchDto

// Pure presentation logic for lunches.

fun lunchStatus(lunch: LunchDto): LunchStatus = when {
  lunch.isOpen && !lunch.responded -> LunchStatus.VoteNow
  lunch.isOpen && lunch.responded -> LunchStatus.Responded
  else -> LunchStatus.Closed
}

// Name of the option the caller picked, for the closed summary ("Ordering closed:
// you ordered …"). Matched by lunchOptionId across the menus when set, else by
// mealOptionId among the options. Null when not responded or the picked option isn't found.
fun lunchPickedOptionName(lunch: LunchDto): String? {
  if (!lunch.responded) return null
  val lunchOptionId = lunch.myLunchOptionId
  if (lunchOptionId != null) {
    // Takes the first match across all menus in list order.
    return lunch.menus.flatMap { it.options }.firstOrNull { it.lunchOptionId == lunchOptionId }?.name
  }
  val mealOptionId = lunch.myMealOptionId ?: return null
  return lunch.options.firstOrNull { it.mealOptionId == mealOptionId }?.name
}

// Summary line for a closed lunch. The menu (or caterer) of the picked option is named
// only when the lunch has more than one menu.
fun lunchClosedSummary(lunch: LunchDto): String {
  if (!lunch.responded) return "Ordering closed: no order placed."
  // A response that picked no option counts as not attending.
  if (lunch.myLunchOptionId == null && lunch.myMealOptionId == null) return "Ordering closed: you marked not attending."
  val picked = lunchPickedOptionName(lunch) ?: return "Ordering closed: order placed."
  val matched = lunch.menus.firstOrNull { menu -> menu.options.any { it.lunchOptionId == lunch.myLunchOptionId } }
  // The menu name is preferred over the caterer. With a single menu, neither is named.
  val caterer = if (lunch.menus.size > 1) (matched?.menu ?: matched?.caterer) else null
  return if (caterer != null) "Ordering closed: you ordered $picked ($caterer)."
  else "Ordering closed: you ordered $picked."
}
