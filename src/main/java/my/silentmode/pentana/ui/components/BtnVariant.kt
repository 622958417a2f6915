/*
 * Enumerates five fixed variants: Filled, Tonal, Outlined, Text and Destructive.
 */
package my.silentmode.pentana.ui.components

enum class BtnVariant { Filled, Tonal, Outlined, Text, Destructive }
