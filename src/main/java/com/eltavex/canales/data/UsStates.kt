package com.eltavex.canales.data

// Estados de EE.UU.: código → nombre (y nombre en español cuando existe).
private val US_STATES: Map<String, Pair<String, String?>> = mapOf(
    "AL" to ("Alabama" to null), "AK" to ("Alaska" to null), "AZ" to ("Arizona" to null),
    "AR" to ("Arkansas" to null), "CA" to ("California" to null), "CO" to ("Colorado" to null),
    "CT" to ("Connecticut" to null), "DE" to ("Delaware" to null), "DC" to ("Washington, D.C." to null),
    "FL" to ("Florida" to null), "GA" to ("Georgia" to null), "HI" to ("Hawaii" to "Hawái"),
    "ID" to ("Idaho" to null), "IL" to ("Illinois" to null), "IN" to ("Indiana" to null),
    "IA" to ("Iowa" to null), "KS" to ("Kansas" to null), "KY" to ("Kentucky" to null),
    "LA" to ("Louisiana" to "Luisiana"), "ME" to ("Maine" to null), "MD" to ("Maryland" to null),
    "MA" to ("Massachusetts" to null), "MI" to ("Michigan" to "Míchigan"), "MN" to ("Minnesota" to null),
    "MS" to ("Mississippi" to "Misisipi"), "MO" to ("Missouri" to "Misuri"),
    "MT" to ("Montana" to null), "NE" to ("Nebraska" to null), "NV" to ("Nevada" to null),
    "NH" to ("New Hampshire" to "Nuevo Hampshire"), "NJ" to ("New Jersey" to "Nueva Jersey"),
    "NM" to ("New Mexico" to "Nuevo México"), "NY" to ("New York" to "Nueva York"),
    "NC" to ("North Carolina" to "Carolina del Norte"), "ND" to ("North Dakota" to "Dakota del Norte"),
    "OH" to ("Ohio" to null), "OK" to ("Oklahoma" to null), "OR" to ("Oregon" to "Oregón"),
    "PA" to ("Pennsylvania" to "Pensilvania"), "PR" to ("Puerto Rico" to null),
    "RI" to ("Rhode Island" to null), "SC" to ("South Carolina" to "Carolina del Sur"),
    "SD" to ("South Dakota" to "Dakota del Sur"), "TN" to ("Tennessee" to null),
    "TX" to ("Texas" to null), "UT" to ("Utah" to null), "VT" to ("Vermont" to null),
    "VA" to ("Virginia" to null), "WA" to ("Washington" to null),
    "WV" to ("West Virginia" to "Virginia Occidental"), "WI" to ("Wisconsin" to null),
    "WY" to ("Wyoming" to null),
)

/** Códigos de los estados de EE.UU. (incluye DC y Puerto Rico). */
val US_STATE_CODES: Set<String> get() = US_STATES.keys

/** Nombre del estado de EE.UU. según el código (p. ej. "PA" → "Pensilvania"). */
fun usStateName(code: String?, language: AppLanguage): String? {
    // The map lookup returns null for a null key and for unknown codes. Matching is
    // case-sensitive: "pa" returns null, and areaLabel then shows "pa" unchanged.
    val entry = US_STATES[code] ?: return null
    return when {
        // Spanish uses the local name only when one exists. For example, "PA" gives "Pensilvania"
        // and "TX" stays "Texas".
        language == AppLanguage.ES && entry.second != null -> entry.second
        else -> entry.first
    }
}

/** Nombre de la zona/estado: si es un código de estado de EE.UU., su nombre; si no, el valor tal cual. */
fun areaLabel(area: String?, language: AppLanguage): String =
    usStateName(area, language) ?: (area ?: "")
