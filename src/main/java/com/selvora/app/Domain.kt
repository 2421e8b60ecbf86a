/*
 * Defines the app's shared color palette, alias names for the same colors, and a string-keyed icon
 * registry. Screens look icons up by name through iconByName, which never fails because unknown
 * names fall back to the Inventory2 icon. mlLabelToIconName turns a free-text label into one of
 * the registry's names, and every name it returns is a key in iconMap, so the two chain as label →
 * icon name → ImageVector.
 */
package com.selvora.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.Backpack
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Cable
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Checkroom
import androidx.compose.material.icons.filled.Construction
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.Forest
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Kitchen
import androidx.compose.material.icons.filled.Laptop
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.OutdoorGrill
import androidx.compose.material.icons.filled.PhotoAlbum
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// ============================================================
//  Color tokens
// ============================================================
val BgWarm        = Color(0xFFF5F3F0)
/**
 * Values are ARGB hex; the leading FF makes every color in this palette fully opaque.
 */
val BgCard        = Color(0xFFFFFFFF)
/**
 * Within a hue, a higher number is the darker shade, e.g. Purple700 is darker than Purple400.
 */
val Purple700     = Color(0xFF4C46B8)
val Purple600     = Color(0xFF6C63FF)
val Purple400     = Color(0xFF9B94FF)
val Purple100         = Color(0xFFEEEDFF)
val Purple50      = Color(0xFFF5F4FF)
val Amber600      = Color(0xFFD97706)
val Amber500      = Color(0xFFFFB547)
val Amber100      = Color(0xFFFFF5E0)
val Emerald      = Color(0xFF34C759)
val EmeraldDk     = Color(0xFF27A347)
val EmeraldBg     = Color(0xFFE8F9ED)
val Rose      = Color(0xFFFF3B30)
val RoseDk        = Color(0xFFCC2F26)
val RoseBg        = Color(0xFFFFECEB)

/**
 * Neutral text and border grays, from Ink900 (darkest) down to Ink50 (lightest).
 */
val Ink900        = Color(0xFF1C1B20)
val Ink700        = Color(0xFF3D3C45)
val Ink500        = Color(0xFF6E6E7B)
val Ink300        = Color(0xFFA0A0AD)
val Ink100        = Color(0xFFE8E8EE)
val Ink50         = Color(0xFFF2F2F5)

// Aliases
val Indigo900 = Purple700
/**
 * The Indigo numbers do not line up with the Purple ones: Indigo900 is Purple700 and Indigo700 is
 * Purple600.
 */
val Indigo700 = Purple600
val Indigo500 = Purple400
val Indigo100 = Purple100
val Slate900 = Ink900
val Slate700 = Ink700
val Slate500 = Ink500
val Slate300 = Ink300
val Slate100 = Ink100
/**
 * Slate50 resolves to the warm background, not to Ink50.
 */
val Slate50 = BgWarm
// Lower-case names used by the screens; JvmName keeps their getters apart from the capitalised ones.
@get:JvmName("bgWarmAlias") val bgWarm = BgWarm
@get:JvmName("bgCardAlias") val bgCard = BgCard
@get:JvmName("purple600Alias") val purple600 = Purple600
@get:JvmName("purple100Alias") val purple100 = Purple100
@get:JvmName("amber600Alias") val amber600 = Amber600
@get:JvmName("amber500Alias") val amber500 = Amber500
@get:JvmName("amber100Alias") val amber100 = Amber100
@get:JvmName("emeraldAlias") val emerald = Emerald
@get:JvmName("emeraldDkAlias") val emeraldDk = EmeraldDk
@get:JvmName("roseAlias") val rose = Rose
@get:JvmName("roseDkAlias") val roseDk = RoseDk
/**
 * red500 has no capitalised counterpart; it points straight at Rose, so changing Rose also
 * recolors it.
 */
@get:JvmName("red500Alias") val red500 = Rose
@get:JvmName("ink900Alias") val ink900 = Ink900
@get:JvmName("ink700Alias") val ink700 = Ink700
@get:JvmName("ink500Alias") val ink500 = Ink500
@get:JvmName("ink300Alias") val ink300 = Ink300
@get:JvmName("ink100Alias") val ink100 = Ink100
@get:JvmName("ink50Alias") val ink50 = Ink50
@get:JvmName("indigo900Alias") val indigo900 = Indigo900
@get:JvmName("indigo700Alias") val indigo700 = Indigo700
@get:JvmName("indigo500Alias") val indigo500 = Indigo500
@get:JvmName("indigo100Alias") val indigo100 = Indigo100
@get:JvmName("slate900Alias") val slate900 = Slate900
@get:JvmName("slate700Alias") val slate700 = Slate700
@get:JvmName("slate500Alias") val slate500 = Slate500
/**
 * Only a subset of tokens gets a lower-case alias; slate300 and slate50, for example, do not
 * exist.
 */
@get:JvmName("slate100Alias") val slate100 = Slate100

// ============================================================
//  Icon registry
// ============================================================
private val iconMap = mapOf(
    "Star"              to Icons.Default.Star,
    "Lightbulb"         to Icons.Default.Lightbulb,
    "AcUnit"            to Icons.Default.AcUnit,
    "DirectionsWalk"    to Icons.Default.DirectionsWalk,
    "Checkroom"         to Icons.Default.Checkroom,
    "Forest"            to Icons.Default.Forest,
    "Hotel"             to Icons.Default.Hotel,
    "LocalFireDepartment" to Icons.Default.LocalFireDepartment,
    "Build"             to Icons.Default.Build,
    "Construction"      to Icons.Default.Construction,
    "Sensors"           to Icons.Default.Sensors,
    "MenuBook"          to Icons.Default.MenuBook,
    "MyLocation"        to Icons.Default.MyLocation,
    "PhotoAlbum"        to Icons.Default.PhotoAlbum,
    "PhotoCamera"       to Icons.Default.PhotoCamera,
    "Inventory2"        to Icons.Default.Inventory2,
    "Category"          to Icons.Default.Category,
    "Backpack"          to Icons.Default.Backpack,
    "Checkmark"         to Icons.Default.Check,
    "Device"            to Icons.Default.Devices,
    "Headphones"        to Icons.Default.Headphones,
    "Laptop"            to Icons.Default.Laptop,
    "Cable"             to Icons.Default.Cable,
    "Kitchen"           to Icons.Default.Kitchen,
    "OutdoorGrill"      to Icons.Default.OutdoorGrill,
)

/**
 * The lookup is exact and case-sensitive, so "star" or a name missing from iconMap both fall back
 * to Inventory2.
 */
fun iconByName(name: String): ImageVector = iconMap[name] ?: Icons.Default.Inventory2

/**
 * Checks substrings in a fixed order and returns the first match, so earlier rules win. For
 * example, "shoe bag" becomes DirectionsWalk, "laptop bag" becomes Hotel, "notebook computer"
 * becomes MenuBook, "flashlight" becomes Lightbulb and "backpack" becomes Inventory2. Reordering
 * the branches changes these results.
 */
fun mlLabelToIconName(label: String): String {
    // lowercase() is locale-independent, so matching ignores case the same way on every device.
    val l = label.lowercase()
    return when {
        "shoe" in l || "footwear" in l || "sandal" in l -> "DirectionsWalk"
        "jacket" in l || "coat" in l || "outerwear" in l || "sweater" in l || "shirt" in l || "clothing" in l -> "Checkroom"
        "tent" in l -> "Forest"
        "sleeping bag" in l || "bag" in l -> "Hotel"
        "stove" in l || "grill" in l -> "OutdoorGrill"
        "drill" in l -> "Build"
        "tool" in l -> "Construction"
        "book" in l || "manual" in l -> "MenuBook"
        "photo" in l || "album" in l -> "PhotoAlbum"
        "camera" in l -> "PhotoCamera"
        "decoration" in l || "light" in l -> "Lightbulb"
        "gps" in l || "device" in l -> "MyLocation"
        "laptop" in l || "computer" in l -> "Laptop"
        "headphone" in l || "audio" in l -> "Headphones"
        "cable" in l -> "Cable"
        else -> "Inventory2"
    }
}
