/*
 * Pairs one section with the list of channels grouped under it.
 */
package com.eltavex.canales.data

data class ChannelRow(val section: Section, val channels: List<Channel>)
