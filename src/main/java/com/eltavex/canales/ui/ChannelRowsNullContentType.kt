/*
 * A content-type function that returns null for every item.
 */
package com.eltavex.canales.ui

private object ChannelRowsNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
