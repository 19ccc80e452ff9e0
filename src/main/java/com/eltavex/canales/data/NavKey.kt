package com.eltavex.canales.data

/** Navigation destinations, with a stable string id for persistence. */
sealed class NavKey(val id: String) {
    /** Channels by country code. */
    data class Country(val code: String) : NavKey("country:$code")

    /** Channels by content category id. */
    data class Category(val categoryId: String) : NavKey("category:$categoryId")

    /**
     * These ids are persisted, so renaming one makes previously stored values parse to null.
     */
    data object Trending : NavKey("trending")
    data object Events : NavKey("events")
    data object Classics : NavKey("classics")
    data object Favorites : NavKey("favorites")
    data object Search : NavKey("search")

    companion object {
        /** Resolves a persisted id back to a key, or null when unknown. */
        fun parse(id: String?): NavKey? = when {
            id == null -> null
            id == Search.id -> Search
            id == Trending.id -> Trending
            id == Events.id -> Events
            id == Favorites.id -> Favorites
            id == Classics.id -> Classics
            // Everything after the prefix becomes the code unchanged, so an id like "country:CL"
            // round-trips to Country("CL").
            id.startsWith("country:") -> Country(id.removePrefix("country:"))
            id.startsWith("category:") -> Category(id.removePrefix("category:"))
            else -> null
        }
    }
}
