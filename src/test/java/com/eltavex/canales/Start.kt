package com.eltavex.canales

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start (README): the app in Robolectric, its host here, on the feed server stand-in. It
 * launches MainActivity, lets it load, opens the side nav and prints what the home screen shows.
 * Not part of the test run (surefire takes only *Test classes); run it by name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h2400dp-mdpi") // tall enough for every row of the page at once
class Start {
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        println("Feed server stand-in at ${app.server.url}")
        // Loaded when the server's catalog (version 2, with "Cultura en Vivo") has replaced the
        // bundled one.
        rule.waitForText("📰  News")
        rule.onNodeWithText("🎭").performClick()
        rule.waitForText("Cultura en Vivo", substring = true, timeout = 30_000)
        rule.onNodeWithText("📰").performClick()
        rule.waitForText("📰  News")
        rule.onNodeWithText("☰").performClick()
        rule.waitForText("✕")
        println("\n=== Home screen ===")
        print(rule.onRoot().fetchSemanticsNode(), 0)
    }

    /** One line per node that shows text, indented by depth. */
    private fun print(node: SemanticsNode, depth: Int) {
        val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" · ") { it.text }
        val shown = if (text.isNullOrBlank()) depth else depth + 1
        if (!text.isNullOrBlank()) println("  ".repeat(depth) + text)
        node.children.forEach { print(it, shown) }
    }
}
