package com.eltavex.canales.ui

// Default content type for list items: none.
internal object TitlePosterItemsDefaultKey: (Any?) -> Any?  {
  /**
   * Ignores the item and yields null for every item.
   */
  override fun invoke(item: Any?): Any? = null
}
