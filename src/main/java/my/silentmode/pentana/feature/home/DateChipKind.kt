/*
 * Distinguishes the two kinds of date chip: lunch or activity.
 */
package my.silentmode.pentana.feature.home

enum class DateChipKind { Lunch, Activity }
