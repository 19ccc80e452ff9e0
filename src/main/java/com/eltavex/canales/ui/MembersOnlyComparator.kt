package com.eltavex.canales.ui

import com.eltavex.canales.data.LiveStream
import kotlin.comparisons.compareValues

/**
 * Ordena los streams dejando primero los que no son solo para miembros.
 */
internal class MembersOnlyComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        // false orders before true, so streams that are not members-only come first.
        return compareValues((a as LiveStream).membersOnly, (b as LiveStream).membersOnly)
    }
}
