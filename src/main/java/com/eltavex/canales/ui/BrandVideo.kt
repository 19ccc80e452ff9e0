package com.eltavex.canales.ui

import android.media.AudioAttributes
import android.media.SoundPool
import android.net.Uri
import android.view.SurfaceView
import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.graphics.lerp
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.eltavex.canales.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Triángulo del asset en coordenadas del frame 1920x1080 (centro ≈ 925,462).
private val TRIANGLE = listOf(Offset(894f, 405f), Offset(894f, 519.3f), Offset(987.1f, 462.7f))
/**
 * Centroid of the three TRIANGLE points: x = (894 + 894 + 987.1) / 3 ≈ 925.033 and y = (405 +
 * 519.3 + 462.7) / 3 ≈ 462.333. Both press scaling and the ripple are centred on it.
 */
private val TRIANGLE_CENTER = Offset(925.0334f, 462.33334f)
private val BRAND_ORANGE = Color(0xFFFB7003)
private val BRAND_ORANGE_PRESSED = Color(0xFFC85500)

/**
 * Brand video: plays [R.raw.og_brand] muted, then runs a short press animation over
 * its last frame.
 *
 * [onStarted] fires when a video frame renders.
 * [onFinished] fires once the press scene completes, the clip errors, no frame has
 * rendered within 4s, or the user taps the screen.
 * [keepLooping] is checked at the clip end; while it returns true the clip loops.
 * [withSound] plays the sound effects through a SoundPool.
 */
@Composable
fun BrandVideo(
    onStarted: () -> Unit = {},
    onFinished: () -> Unit,
    keepLooping: () -> Boolean = { false },
    withSound: Boolean = false
) {
    val context = LocalContext.current
    val view = LocalView.current
    // Long-lived effects (DisposableEffect/LaunchedEffect) must not restart when their
    // callbacks change — read the current lambdas through updated state.
    val currentOnFinished by androidx.compose.runtime.rememberUpdatedState(onFinished)
    val currentOnStarted by androidx.compose.runtime.rememberUpdatedState(onStarted)
    val currentKeepLooping by androidx.compose.runtime.rememberUpdatedState(keepLooping)
    val bgColor = colorResource(R.color.brand_night)
    // Set once the first video frame has rendered; read by the listener and the watchdog.
    val started = remember { booleanArrayOf(false) }
    // True once playback has ended and the press scene should run.
    var pressing by remember { mutableStateOf(false) }
    // Hide the video SurfaceView while Compose draws the interactive layer.
    var surfaceHidden by remember { mutableStateOf(false) }

    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            // The decoder stays muted; sound effects, if any, come from the SoundPool.
            volume = 0f
            setMediaItem(
                MediaItem.Builder()
                    .setUri(Uri.parse("android.resource://${context.packageName}/${R.raw.og_brand}"))
                    .setClippingConfiguration(
                        // Only the first 2.4s of the file are played.
                        MediaItem.ClippingConfiguration.Builder().setEndPositionMs(2400L).build()
                    )
                    .build()
            )
            playWhenReady = false
            prepare()
        }
    }

    val sounds = remember {
        if (withSound) {
            // Two streams let the swell and the press sound overlap.
            val pool = SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                .build()
            // Samples load asynchronously here and may not be ready at the first play call.
            BrandSounds(pool).also { it.load(context) }
        } else null
    }

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onRenderedFirstFrame() {
                // Guard so the swell plays once even if this callback fires again.
                // currentOnStarted still runs on every call.
                if (!started[0]) sounds?.playSwell()
                started[0] = true
                currentOnStarted()
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // playWhenReady starts false; start playback once the player is ready.
                if (playbackState == Player.STATE_READY && !player.playWhenReady) {
                    player.play()
                }
                if (playbackState == Player.STATE_ENDED) {
                    if (currentKeepLooping()) {
                        // "Keep watching": loop back over the resting stretch from 1.25s.
                        player.seekTo(1250L)
                        player.play()
                    } else {
                        // Playback stops on the last frame; start the press scene.
                        pressing = true
                    }
                }
            }

            // Error, watchdog, tap and the press scene each call onFinished independently. It can
            // arrive more than once.
            override fun onPlayerError(error: PlaybackException) = currentOnFinished()
        }
        player.addListener(listener)
        onDispose {
            // The listener is removed before release so no callbacks run against a released
            // player.
            player.removeListener(listener)
            player.release()
            sounds?.release()
            // Request a new frame once the SurfaceView goes away.
            view.rootView.postInvalidateOnAnimation()
        }
    }

    // Watchdog: if decoding never starts (no codec / broken asset), don't block the app.
    LaunchedEffect(Unit) {
        delay(4_000)
        // Fires only if no frame rendered in 4s. Once started is set, this is a no-op.
        if (!started[0]) currentOnFinished()
    }

    // Animation state: `glow` is a 0→1 ripple emitted at the moment of the press; `press`
    // is a springy scale where 1 = rest and the press dips to 0.84; `holdAlpha` is the
    // fade of the interactive layer.
    val glow = remember { Animatable(0f) }
    val press = remember { Animatable(1f) }
    val holdAlpha = remember { Animatable(0f) }

    // The press scene runs once playback has ended.
    LaunchedEffect(pressing) {
        // The effect restarts whenever pressing changes. The initial false pass does nothing.
        if (!pressing) return@LaunchedEffect

        sounds?.playPress()

        // Fade in the still frame over the video, then hide the video surface.
        launch {
            holdAlpha.animateTo(1f, tween(120))
            // The surface is hidden only after the still frame is fully opaque, so the background
            // never shows between them.
            surfaceHidden = true
        }

        // Press down (~140ms), then launch the glow and spring back past rest.
        press.animateTo(0.84f, tween(140, easing = FastOutSlowInEasing))
        // The ripple starts at the bottom of the press and runs alongside the spring back.
        launch { glow.animateTo(1f, tween(750, easing = LinearOutSlowInEasing)) }
        press.animateTo(1f, spring(dampingRatio = 0.42f, stiffness = 320f))

        // The wait is counted from when the spring settles, not from the start of the glow.
        delay(400)
        currentOnFinished()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgColor)
            // Taps skip to the end without pausing the animation.
            .pointerInput(Unit) { detectTapGestures { currentOnFinished() } },
        contentAlignment = Alignment.Center
    ) {
        AndroidView(
            factory = { ctx ->
                SurfaceView(ctx).apply {
                    setKeepScreenOn(true)
                    // The surface is attached once, when the view is created.
                    player.setVideoSurfaceView(this)
                }
            },
            // INVISIBLE rather than GONE leaves the surface itself untouched; the box
            // behind is dark.
            modifier = Modifier.fillMaxSize().aspectRatio(16f / 9f),
            update = { it.visibility = if (surfaceHidden) View.INVISIBLE else View.VISIBLE }
        )

        // Hold scene: still frame, the triangle and the light effects.
        if (pressing) {
            // Uses the same 16:9 box as the video so the still frame and triangle line up with the
            // last video frame.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .aspectRatio(16f / 9f)
                    .alpha(holdAlpha.value),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(R.drawable.og_brand_hold),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // The box is 16:9, so width / 1920 equals height / 1080 and one factor scales
                    // both axes. At 960px wide, s = 0.5 and the centre lands at about (462.5,
                    // 231.2).
                    val s = size.width / 1920f // the video-frame scale of the content box
                    val center = Offset(TRIANGLE_CENTER.x * s, TRIANGLE_CENTER.y * s)

                    // Ripple emitted on press: an expanding soft circle plus a thin ring.
                    if (glow.value > 0f) {
                        val g = glow.value
                        val fade = 1f - g
                        // The gradient radius equals the circle radius, so it fades out exactly at
                        // the edge. The radius grows from 70 to 300 frame units while alpha falls
                        // from 0.42 to 0.
                        drawCircle(
                            brush = Brush.radialGradient(
                                listOf(BRAND_ORANGE.copy(alpha = 0.42f * fade), Color.Transparent),
                                center = center,
                                radius = (70f + 230f * g) * s
                            ),
                            radius = (70f + 230f * g) * s,
                            center = center
                        )
                        // The ring grows from 64 to 234 frame units while its stroke thins from 6
                        // to 1 and its alpha falls from 0.55 to 0.
                        drawCircle(
                            color = BRAND_ORANGE.copy(alpha = 0.55f * fade),
                            radius = (64f + 170f * g) * s,
                            center = center,
                            style = Stroke(width = (1f + 5f * fade) * s)
                        )
                    }

                    // The triangle, scaled around its center by the springy press factor
                    // and colored by how deeply it is currently pressed.
                    val pressDepth = ((1f - press.value) / (1f - 0.84f)).coerceIn(0f, 1f)
                    // pressDepth maps press 1 → 0 and 0.84 → 1, so 0.92 gives 0.5. Spring
                    // overshoot above 1 is clamped to 0, which keeps the colour unpressed.
                    val pressScale = press.value
                    // Scales about the centroid rather than the canvas origin, so the triangle
                    // shrinks in place.
                    scale(pressScale, pressScale, center) {
                        val tri = TRIANGLE.map { Offset(it.x * s, it.y * s) }
                        drawPath(
                            path = roundedTriangle(tri, cornerRadius = 9f * s),
                            color = lerp(BRAND_ORANGE, BRAND_ORANGE_PRESSED, pressDepth),
                            style = Fill
                        )
                    }
                }
            }
        }
    }
}

/** Triangle path with rounded corners (quadratic curves at each vertex). */
private fun roundedTriangle(points: List<Offset>, cornerRadius: Float): Path {
    val path = Path()
    val n = points.size
    for (i in 0 until n) {
        val prev = points[(i + n - 1) % n]
        val curr = points[i]
        val next = points[(i + 1) % n]
        // Trim the corner back from the vertex toward each neighbor by cornerRadius.
        val a = curr + (prev - curr) * (cornerRadius / (prev - curr).getDistance())
        val b = curr + (next - curr) * (cornerRadius / (next - curr).getDistance())
        // Only the first trimmed point starts the path. close() joins the last curve's end back to
        // it.
        if (i == 0) path.moveTo(a.x, a.y) else path.lineTo(a.x, a.y)
        path.quadraticTo(curr.x, curr.y, b.x, b.y)
    }
    path.close()
    return path
}
