package com.eltavex.canales.ui

import android.content.Context
import android.media.SoundPool
import com.eltavex.canales.R

// Sonidos de la intro (swell y press) con SoundPool; solo suenan los que ya terminaron de cargar.
internal class BrandSounds(private val pool: SoundPool) {
    private var swell = 0
    private var press = 0
    private val loaded = mutableSetOf<Int>()
    fun load(context: Context) {
        // The listener is set before both loads so no completion is missed. A sound that fails to
        // load (non-zero status) never joins loaded and stays silent.
        pool.setOnLoadCompleteListener { _, id, status ->
            if (status == 0) loaded.add(id)
        }
        swell = pool.load(context, R.raw.og_intro_swell, 1)
        press = pool.load(context, R.raw.og_intro_press, 1)
    }
    fun playSwell() = play(swell)
    fun playPress() = play(press)
    private fun play(id: Int) {
        // Plays at 0.7 on both channels, priority 1, no loop, normal rate.
        if (id in loaded) pool.play(id, 0.7f, 0.7f, 1, 0, 1f)
    }
    fun release() = pool.release()
}
