package com.eltavex.canales.ui

import androidx.compose.ui.unit.dp

/** Room kept at the right of page headers for the home screen's weather card. */
val weatherReserve = 240.dp
