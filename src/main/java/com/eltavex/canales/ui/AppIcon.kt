/*
 * Pairs an icon bitmap with a flag saying whether it is a banner.
 */
package com.eltavex.canales.ui

import androidx.compose.ui.graphics.ImageBitmap

class AppIcon(val bitmap: ImageBitmap, val banner: Boolean)
