/*
 * Holds the app's fixed colours as top-level Color constants: names ending in L belong to the
 * light scheme and names ending in D to the dark scheme. Each main colour sits next to its On
 * colour for content drawn on top, and the primary, secondary, tertiary and error roles also have
 * a Container and On-Container pair. Each value is packed as 0xAARRGGBB, and every one here starts
 * with FF, so all are fully opaque.
 */
package my.silentmode.pentana.ui.theme

import androidx.compose.ui.graphics.Color

// --- LIGHT SCHEME ---
val PrimaryL                = Color(0xFF9A4A00)
val OnPrimaryL              = Color(0xFFFFFFFF)
/**
 * The light container shades come back as the dark on-container colours: FFDCC2 here is also
 * OnPrimaryContainerD, and the secondary, tertiary and error containers work the same way.
 */
val PrimaryContainerL       = Color(0xFFFFDCC2)
val OnPrimaryContainerL     = Color(0xFF3A1A00)

val SecondaryL              = Color(0xFF4B4196)
val OnSecondaryL            = Color(0xFFFFFFFF)
val SecondaryContainerL     = Color(0xFFE5DEFF)
val OnSecondaryContainerL   = Color(0xFF150A5E)

val TertiaryL               = Color(0xFF006C4C)
val TertiaryContainerL      = Color(0xFF88F8C5)
val OnTertiaryContainerL    = Color(0xFF002115)

val ErrorL                  = Color(0xFFBA1A1A)
val OnErrorL                = Color(0xFFFFFFFF)
val ErrorContainerL         = Color(0xFFFFDAD6)
val OnErrorContainerL       = Color(0xFF410002)

val SurfaceL                = Color(0xFFFFF8F4)
val OnSurfaceL              = Color(0xFF211A14)
val OnSurfaceVariantL       = Color(0xFF4A475E)
val OutlineL                = Color(0xFF837469)
val OutlineVariantL         = Color(0xFFD6C3B6)

// Surface container hierarchy (tonal elevation)
val ScLowestL               = Color(0xFFFFFFFF)
/**
 * Shades darken one step at a time from ScLowestL to ScHighestL, with the red byte falling FF, FC,
 * F6, F1, EB.
 */
val ScLowL                  = Color(0xFFFCF1E9)
val ScL                     = Color(0xFFF6ECE3)
val ScHighL                 = Color(0xFFF1E6DD)
val ScHighestL              = Color(0xFFEBE0D7)
val SurfaceDimL             = Color(0xFFE8E0D9)

// --- DARK SCHEME ---
val PrimaryD                = Color(0xFFFFB784)
val OnPrimaryD              = Color(0xFF532300)
val PrimaryContainerD       = Color(0xFF763500)
val OnPrimaryContainerD     = Color(0xFFFFDCC2)

val SecondaryD              = Color(0xFFC8BFFF)
val OnSecondaryD            = Color(0xFF2C2278)
val SecondaryContainerD     = Color(0xFF433A8F)
val OnSecondaryContainerD   = Color(0xFFE5DEFF)

val TertiaryD               = Color(0xFF6BDBAA)
val TertiaryContainerD      = Color(0xFF005138)
val OnTertiaryContainerD    = Color(0xFF88F8C5)

val ErrorD                  = Color(0xFFFFB4AB)
val OnErrorD                = Color(0xFF690005)
val ErrorContainerD         = Color(0xFF93000A)
val OnErrorContainerD       = Color(0xFFFFDAD6)

val SurfaceD                = Color(0xFF19120C)
val OnSurfaceD              = Color(0xFFEFE0D5)
val OnSurfaceVariantD       = Color(0xFFC4C1D8)
val OutlineD                = Color(0xFF9F8D81)
val OutlineVariantD         = Color(0xFF50453B)

/**
 * In the dark set the order flips, and shades lighten from ScLowestD to ScHighestD, with the red
 * byte rising 13, 22, 26, 31, 3C.
 */
val ScLowestD               = Color(0xFF130D08)
val ScLowD                  = Color(0xFF221A13)
val ScD                     = Color(0xFF261E16)
val ScHighD                 = Color(0xFF312820)
val ScHighestD              = Color(0xFF3C332A)
val SurfaceBrightD          = Color(0xFF41372F)
