/*
 * Four moods with ordinals running from 0 for IDLE to 3 for ANSWERING.
 */
package com.eltavex.canales.ui

enum class Mood { IDLE, LISTENING, THINKING, ANSWERING }
