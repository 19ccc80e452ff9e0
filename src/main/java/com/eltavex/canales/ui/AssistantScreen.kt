/*
 * Renders the assistant page as one lazy column: a header with the animated mascot and a clock, a
 * prompt field, and then either a privacy note with example prompts or the latest answer with its
 * extras. Those extras are reply text, weather cards, a link pill, matched events and posters,
 * followed by the session history and a report pill. AssistantState and the callbacks come from
 * the caller. Local state holds only the draft text, the field's focus and whether the current
 * answer was reported. Until a nickname exists, the same field collects the nickname instead of
 * questions. The mood derived from the state picks how Mascot draws its face.
 */
package com.eltavex.canales.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import com.eltavex.canales.R
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.AssistantLink
import com.eltavex.canales.data.AssistantWeather
import com.eltavex.canales.data.SportEvent
import com.eltavex.canales.data.isLive
import com.eltavex.canales.data.TitleItem
import com.eltavex.canales.data.inUnit
import com.eltavex.canales.data.weatherEmoji

import java.text.SimpleDateFormat
import java.util.Locale

/** Assistant page: greeting with the mascot, the prompt field and the answer below. */
@Composable
fun AssistantPage(
    nickname: String?,
    onNickname: (String) -> Unit,
    state: AssistantState,
    onAsk: (String) -> Unit,
    events: List<SportEvent>,
    onOpenTitle: (TitleItem) -> Unit,
    onOpenEvent: (SportEvent) -> Unit,
    onOpenLink: (AssistantLink) -> Unit,
    onReport: () -> Unit,
    focusRequestId: String?,
    onFocusRequestHandled: () -> Unit,
    modifier: Modifier = Modifier,
    temperatureUnit: String? = null,
    onTemperatureUnit: (String) -> Unit = {},
) {
    // Remembered so the same requester survives recomposition; it is handed to PromptField, which
    // attaches it to the text field.
    val focus = remember { FocusRequester() }
    // The field takes focus once the caller signals the first-focus request.
    val isFirstVisit = nickname == null
    // Restarts whenever focusRequestId or isFirstVisit changes, but only FOCUS_FIRST requests
    // focus. runCatching absorbs the exception requestFocus throws if the requester is not
    // attached yet. The request is reported handled either way, so it is consumed even when
    // focusing failed.
    LaunchedEffect(focusRequestId, isFirstVisit) {
        if (focusRequestId == FOCUS_FIRST) {
            runCatching { focus.requestFocus() }
            onFocusRequestHandled()
        }
    }
    // The keyboard goes down whenever the asking state changes while a question is shown.
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on asking, so it runs when a request starts, when it ends, and on first composition;
    // the non-empty check keeps the keyboard up on a fresh page where nothing was asked yet.
    LaunchedEffect(state.asking) {
        if (state.question.isNotEmpty()) keyboard?.hide()
    }
    // Draft text of the field; submit clears it only after the text is actually sent.
    var question by remember { mutableStateOf("") }
    // Mirrors PromptField's focus through its onFocus callback and only feeds the mood.
    var fieldFocused by remember { mutableStateOf(false) }
    // The report is one tap per answer: a fresh answer resets it.
    var reported by remember(state.answer) { mutableStateOf(false) }
    // Precedence matters: asking beats everything, LISTENING needs both focus and a non-empty
    // draft, so a focused but empty field over an existing answer still gives ANSWERING.
    val mood = when {
        state.asking -> Mood.THINKING
        fieldFocused && question.isNotEmpty() -> Mood.LISTENING
        state.answer != null -> Mood.ANSWERING
        else -> Mood.IDLE
    }
    // Copied to a local val so the null checks below smart-cast inside the item lambdas.
    val answer = state.answer
    // One scrollable column: header, field, then the answer and its extras.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        item(key = "header") {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 48.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // After the first question the mascot is held to 72dp; this outer size wins over
                // the 120dp that Mascot applies inside, otherwise it draws at 120dp.
                Mascot(mood, if (state.question.isEmpty()) Modifier else Modifier.size(72.dp))
                Spacer(Modifier.width(24.dp))
                // The column takes only the width its text needs; the weighted Spacer after it
                // absorbs the rest and pushes the clock to the right edge.
                Column(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        if (nickname == null) stringResource(R.string.assistant_hello) else stringResource(R.string.assistant_hello_name, nickname),
                        style = MaterialTheme.typography.headlineMedium, color = Color.White, fontWeight = FontWeight.SemiBold,
                    )
                    // No nickname asks for a name; otherwise the subtitle switches between the
                    // thinking and the what-to-ask text as asking toggles.
                    Text(
                        if (nickname == null) stringResource(R.string.assistant_ask_name) else if (state.asking) stringResource(R.string.assistant_thinking) else stringResource(R.string.assistant_what),
                        style = MaterialTheme.typography.bodyLarge, color = Color.White.copy(alpha = 0.7f),
                    )
                }
                Spacer(Modifier.weight(1f))
                ClockPill()
            }
        }
        item(key = "field") {
            Row(
                Modifier.padding(horizontal = 48.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Shared by the Send IME action and the pill. Blank or whitespace-only input and
                // any submit while a request is in flight are ignored, and the draft is kept in
                // those cases. Without a nickname the trimmed text becomes the nickname instead of
                // a question.
                fun submit() {
                    val text = question.trim()
                    if (text.isNotEmpty() && !state.asking) {
                        if (nickname == null) onNickname(text) else onAsk(text)
                        question = ""
                    }
                }
                // Input is cut rather than rejected: a 350-character paste keeps its first 300
                // characters, or its first 20 while the field asks for a nickname.
                PromptField(
                    value = question,
                    onValueChange = { question = it.take(if (nickname == null) 20 else 300) },
                    hint = stringResource(
                        if (nickname == null) R.string.assistant_name_hint
                        else if (state.question.isEmpty()) R.string.assistant_hint else R.string.assistant_hint_follow,
                    ),
                    onSend = { submit() },
                    onFocus = { fieldFocused = it },
                    focusRequester = focus,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // The same submit path as the IME action; only the label changes between saving a
                // name and sending a question.
                Pill(stringResource(if (nickname == null) R.string.assistant_save else R.string.assistant_send)) { submit() }
            }
        }

        // Before a nickname is set, nothing but the privacy note follows the field.
        if (nickname == null) {
            item(key = "privacy") { PrivacyNote() }
        } else {
            // Examples and the privacy note appear only on an empty page: no answer yet and no
            // request running.
            if ((answer == null) && !state.asking) {
                // Example prompts: each one asks its question directly.
                item(key = "examples") {
                    val examples = listOf(
                        stringResource(R.string.assistant_example_recommend),
                        stringResource(R.string.assistant_example_weather),
                        stringResource(R.string.assistant_example_match),
                        stringResource(R.string.assistant_example_title),
                    )
                    LazyRow(
                        modifier = Modifier.focusRestorer(),
                        contentPadding = PaddingValues(horizontal = 48.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // Each example pill passes its own text straight to onAsk, leaving the
                        // draft in the field untouched.
                        items(examples) { example ->
                            Pill(example) { onAsk(example) }
                        }
                    }
                }
                item(key = "privacy") { PrivacyNote() }
            }
            // Shown as soon as a question exists, including while its answer is still being
            // fetched.
            if (state.question.isNotEmpty()) item(key = "question") { Note("“${state.question}”") }
            // While a new question is in flight the previous answer stays in state but all its
            // parts are hidden.
            if (answer != null && !state.asking) {
                item(key = "reply") {
                    // Only status "ok" shows the server reply verbatim; the three known failure
                    // statuses map to their own messages, and any other status string falls back
                    // to the generic failure text.
                    val text = if (answer.status == "ok") answer.reply else stringResource(
                        when (answer.status) {
                            "refused" -> R.string.assistant_refused
                            "limit" -> R.string.assistant_limit
                            "unavailable" -> R.string.assistant_unavailable
                            else -> R.string.assistant_failed
                        },
                    )
                    Text(
                        text, style = MaterialTheme.typography.titleLarge, color = Color.White,
                        modifier = Modifier.padding(horizontal = 48.dp).widthIn(max = 900.dp)
                            .background(Brand.SurfaceHigh, RoundedCornerShape(16.dp))
                            .padding(horizontal = 24.dp, vertical = 18.dp),
                    )
                }
                // The weather is passed through inUnit with the chosen unit before drawing, so a
                // unit toggle re-renders the cards from the same answer.
                answer.weather?.let { w ->
                    item(key = "weather") {
                        WeatherCards(w.inUnit(temperatureUnit), onTemperatureUnit)
                    }
                }
                if (answer.links.isNotEmpty()) {
                    item(key = "links") {
                        Box(Modifier.padding(horizontal = 48.dp)) {
                            // Only the first link is offered; its label names the weather city, or
                            // gets an empty string when the answer has no weather.
                            val link = answer.links.first()
                            val city = answer.weather?.city
                            Pill(text = stringResource(R.string.assistant_travel_videos, city ?: "")) { onOpenLink(link) }
                        }
                    }
                }
                // Events named in the answer, matched against the known event list.
                val matches = answer.events.mapNotNull { id -> events.firstOrNull { it.id == id } }
                // Matches keep the order of answer.events; ids that are not in the events list are
                // dropped, and if none match the row is not added.
                if (matches.isNotEmpty()) {
                    // The heading is added only when weather cards sit above, to separate the two
                    // rows.
                    if (answer.weather != null) item(key = "matchesLabel") { MatchesLabel() }
                    item(key = "matches") {
                        LazyRow(
                            modifier = Modifier.focusRestorer(),
                            contentPadding = PaddingValues(horizontal = 48.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                        ) { items(matches, key = { it.id }) { match -> MatchCard(match) { onOpenEvent(match) } } }
                    }
                }
                if (answer.titles.isNotEmpty()) {
                    item(key = "titles") {
                        LazyRow(
                            modifier = Modifier.focusRestorer(),
                            contentPadding = PaddingValues(horizontal = 48.dp),
                            horizontalArrangement = Arrangement.spacedBy(20.dp),
                        ) {
                            val titles = answer.titles
                            // Posters are keyed by id, so ids within one answer's titles must be
                            // unique.
                            items(titles, key = { it.id }) { t ->
                                PosterCard(t) { onOpenTitle(t) }
                            }
                        }
                    }
                }
            }
            // Previous questions and answers of the session, newest first.
            if (state.history.isNotEmpty()) {
                item(key = "history") {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Note(stringResource(R.string.assistant_before))
                        // asReversed gives a reversed view of the list without copying it; each
                        // turn is cut to three lines with an ellipsis.
                        for (turn in state.history.asReversed()) {
                            Note("“${turn.question}”\n${turn.reply}", maxLines = 3)
                        }
                    }
                }
            }
            // The report pill needs a successful answer, no request in flight, and analytics
            // switched on.
            if (answer != null && !state.asking && answer.status == "ok" && Analytics.enabled) {
                item(key = "report") {
                    Box(Modifier.padding(horizontal = 48.dp)) {
                        Pill(stringResource(if (reported) R.string.assistant_reported else R.string.assistant_report)) {
                            // The guard makes further taps no-ops after the first report; reported
                            // is reset only when state.answer changes.
                            if (!reported) {
                                reported = true
                                onReport()
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Weather cards: the current weather first, then one card per day and a unit toggle. */
@Composable
private fun WeatherCards(weather: AssistantWeather, onTemperatureUnit: (String) -> Unit) {
    // The ISO parser is pinned to Locale.US so the fixed date pattern parses the same everywhere;
    // the label follows the device locale, for example "Mon 3" in English.
    val isoDay = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val label = SimpleDateFormat("EEE d", Locale.getDefault())
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            item(key = "now") {
                WeatherCard(
                    weather.city, weatherEmoji(weather.current.symbol),
                    "${weather.current.temp}${weather.unit}", Brand.Blue,
                )
            }
            // Keyed by date, so each day's date must be unique within the forecast.
            items(weather.days, key = { it.date }) { day ->
                val date = isoDay.parse(day.date)
                // If parse yields null the card title is an empty string.
                WeatherCard(
                    date?.let { label.format(it) }.orEmpty(),
                    weatherEmoji(day.symbol),
                    "${day.min}-${day.max}",
                    Brand.Line,
                )
            }
            // One tap switches to the other unit.
            item(key = "unit") {
                // Any unit other than "°F" counts as Celsius, so the pill then offers °F.
                val other = if (weather.unit == "°F") "°C" else "°F"
                Pill(stringResource(R.string.assistant_show_unit, other)) {
                    // The switch is tracked before the callback runs, carrying the unit being
                    // switched to.
                    Analytics.track("assistant_unit", props = mapOf("unit" to other))
                    onTemperatureUnit(other)
                }
            }
        }
        // Attribution line for the weather data.
        if (weather.attribution.isNotEmpty()) Note(stringResource(R.string.assistant_weather_credit, weather.attribution))
    }
}

@Composable
internal fun WeatherCard(title: String, emoji: String, temperature: String, color: Color) {
    // Fixed layout of title, emoji and temperature, centred on a rounded background in the given
    // color.
    Column(
        modifier = Modifier.background(color, RoundedCornerShape(14.dp)).padding(horizontal = 18.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.titleSmall, color = Color.White, maxLines = 1)
        Text(emoji, fontSize = 28.sp)
        Text(temperature, style = MaterialTheme.typography.titleMedium, color = Color.White)
    }
}

@Composable
private fun Note(text: String, maxLines: Int = Int.MAX_VALUE) {
    // The ellipsis applies only when the caller passes a maxLines limit; by default the note wraps
    // freely.
    Text(
        text, style = MaterialTheme.typography.bodyMedium, color = Color.White.copy(alpha = 0.6f),
        // Width is capped so long notes do not stretch across the whole screen.
        modifier = Modifier.padding(horizontal = 48.dp).widthIn(max = 900.dp),
        maxLines = maxLines, overflow = TextOverflow.Ellipsis,
    )
}

@Composable
internal fun Pill(text: String, onClick: () -> Unit) {
    // Container and content colors stay the same when focused, so focus is shown only by the 3%
    // scale-up and the border.
    Surface(
        onClick = onClick,
        modifier = Modifier.onTap { onClick() },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Brand.Line,
            contentColor = Color.White,
            focusedContainerColor = Brand.Line,
            focusedContentColor = Color.White,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.03f),
        border = brandSurfaceBorder(),
    ) {
        Text(text, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 22.dp, vertical = 14.dp))
    }
}

/** Text input with a hint, an orange outline while focused and a Send IME action. */
@Composable
private fun PromptField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    onSend: () -> Unit,
    onFocus: (Boolean) -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Local copy of focus that drives the orange outline; the same value is also forwarded to the
    // caller through onFocus.
    var focused by remember { mutableStateOf(false) }
    Box(
        modifier.widthIn(max = 720.dp).fillMaxWidth()
            .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
            .border(3.dp, if (focused) Brand.Orange else Color.Transparent, RoundedCornerShape(12.dp))
            .padding(horizontal = 20.dp, vertical = 14.dp),
    ) {
        // The hint is drawn under the text field in the same Box and uses the same 22sp size, so
        // it lines up with the typed text.
        if (value.isEmpty()) {
            Text(
                hint, style = TextStyle(fontSize = 22.sp), color = Color.White.copy(alpha = 0.45f),
                maxLines = 1,
            )
        }
        // The Send action hides the keyboard before calling onSend, so the keyboard goes down even
        // when submit ignores blank input.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            textStyle = TextStyle(color = Color.White, fontSize = 22.sp),
            cursorBrush = SolidColor(Color.White),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(onSend = {
                keyboard?.hide()
                onSend()
            }),
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester).onPreviewKeyEvent { event ->
                // D-pad Down and Right leave the field instead of being consumed by it.
                val direction = when (event.key) {
                    Key.DirectionDown -> FocusDirection.Down
                    Key.DirectionRight -> FocusDirection.Right
                    else -> return@onPreviewKeyEvent false
                }
                // Both KeyDown and KeyUp of Down or Right are consumed, but focus moves only on
                // KeyDown, so one press moves exactly once. Every other key, Up and Left included,
                // is passed on to the field.
                if (event.type == KeyEventType.KeyDown) focusManager.moveFocus(direction)
                true
            }.onFocusChanged {
                focused = it.isFocused
                onFocus(it.isFocused)
                // The keyboard is shown on every focus gain, and the caller hides it again when an
                // asking change finds a question already shown.
                if (it.isFocused) keyboard?.show()
            },
        )
    }
}

/** Animated mascot drawn on a canvas: antenna, body, face; eyes and mouth follow the mood. */
@Composable
fun Mascot(mood: Mood, modifier: Modifier = Modifier) {
    // Three clocks drive the drawing. cycle runs 0 to 1 over 3.6s and restarts. work runs 0 to 1
    // and back in 0.7s steps. revolve swings between -1 and 1 over 1.8s each way with the default
    // easing.
    val transition = rememberInfiniteTransition(label = "mascot")
    val cycle by transition.animateFloat(0f, 1f, infiniteRepeatable(tween(3_600, easing = LinearEasing)), label = "slow")
    val work by transition.animateFloat(0f, 1f, infiniteRepeatable(tween(700, easing = LinearEasing), RepeatMode.Reverse), label = "fast")
    val revolve by transition.animateFloat(-1f, 1f, infiniteRepeatable(tween(1_800), RepeatMode.Reverse), label = "float")

    Canvas(modifier.size(120.dp)) {
        // Scale from the 100-unit grid to pixels: a canvas 240px wide gives s = 2.4, so grid point
        // 50 lands at 120px.
        val s = size.width / 100f
        // Point on a 100x100 grid, shifted vertically by the floating motion.
        fun p(x: Float, y: Float) = Offset(x * s, y * s + revolve * 3f * s)
        // Shared stroke width of 3 grid units for the antenna, closed eyes and mouth lines.
        val rx = 3f * s
        // Antenna with its tip.
        drawLine(Brand.BlueLight, p(50f, 22f), p(50f, 10f), strokeWidth = rx)
        // While thinking, the tip radius pulses between 4 and 7 units with work; otherwise it
        // stays at 5.
        drawCircle(Brand.Orange, radius = (if (mood == Mood.THINKING) 4f + work * 3f else 5f) * s, center = p(50f, 9f))
        drawRoundRect(
            Brand.Blue,
            topLeft = p(10f, 22f), size = Size(80f * s, 66f * s),
            cornerRadius = CornerRadius(18f * s, 18f * s),
        )
        // The face panel is inset 7 units from the body on every side, 66 by 52 inside 80 by 66.
        drawRoundRect(
            Brand.Bg, topLeft = p(17f, 29f),
            size = Size(66f * s, 52f * s), cornerRadius = CornerRadius(12f * s, 12f * s),
        )
        // Blinks at the end of each slow cycle, except while listening.
        val blink = mood != Mood.LISTENING && cycle > 0.95f
        // Listening widens the eyes from 6 to 8 units.
        val eyeR = (if (mood == Mood.LISTENING) 8f else 6f) * s
        listOf(36f, 64f).forEach { ex ->
            when {
                // Closed eyes are 12-unit lines. Open eyes slide sideways only while thinking:
                // (work - 0.5) * 12 spans -6 to +6 units.
                blink -> drawLine(Color.White, p(ex - 6f, 49f), p(ex + 6f, 49f), strokeWidth = rx)
                else -> drawCircle(Color.White, radius = eyeR, center = p(ex + if (mood == Mood.THINKING) (work - 0.5f) * 12f else 0f, 49f))
            }
        }
        // ANSWERING opens the mouth from 3 to 12 units high while its top rises by up to 4 units.
        // THINKING draws a flat line. IDLE and LISTENING draw a 140° arc starting at 20°, the
        // lower curve of the ellipse, as a smile.
        when (mood) {
            Mood.ANSWERING -> drawOval(
                Color.White,
                topLeft = p(41f, 64f - work * 4f),
                size = Size(18f * s, (3f + work * 9f) * s),
            )
            Mood.THINKING -> drawLine(Color.White, p(43f, 67f), p(57f, 67f), strokeWidth = rx)
            else -> drawArc(Color.White, 20f, 140f, false, p(38f, 54f), Size(24f * s, 18f * s), style = Stroke(width = rx))
        }
    }
}

/** The current time, in a pill at the header's edge. */
@Composable
private fun ClockPill() {
    // Formatted once when the pill enters composition; with no remember keys the shown time does
    // not advance while the pill stays on screen.
    val time = remember { SimpleDateFormat("HH:mm", Locale.getDefault()).format(System.currentTimeMillis()) }
    Text(
        time,
        style = MaterialTheme.typography.titleMedium,
        color = Color.White,
        modifier = Modifier.background(Brand.Line, RoundedCornerShape(12.dp)).padding(horizontal = 14.dp, vertical = 6.dp),
    )
}

/** What is sent with a question, under the prompt field. */
@Composable
private fun PrivacyNote() = Note(stringResource(R.string.assistant_privacy))

/** Heading of the matches row. */
@Composable
private fun MatchesLabel() = Note(stringResource(R.string.assistant_matches))

/** A match named in the answer. */
@Composable
private fun MatchCard(match: SportEvent, onClick: () -> Unit) =
    EventCard(match, match.isLive(System.currentTimeMillis()), false, emptyList(), false, {}, onClick)
