package com.eltavex.canales

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.eltavex.canales.server.FeedServer
import java.io.File
import org.junit.rules.ExternalResource

/**
 * Starts the feed server stand-in and points the app at it before the activity launches. With
 * [consent] non-null the analytics notice counts as answered; [failing] feeds answer HTTP 500;
 * [prefs] are stored first.
 */
class AppRule(
    private val consent: Boolean? = false,
    private val failing: Set<String> = setOf("release.json"),
    private val prefs: Map<String, String> = emptyMap(),
    private val dataDir: File = File("stubs/server/data"),
) : ExternalResource() {
    lateinit var server: FeedServer

    override fun before() {
        server = FeedServer(dataDir).use()
        server.failing += failing
        val store = context.getSharedPreferences("canales", Context.MODE_PRIVATE).edit()
        consent?.let { store.putBoolean("analytics_consent", it) }
        prefs.forEach { (key, value) -> store.putString(key, value) }
        store.commit()
    }

    override fun after() = server.close()

    companion object {
        val context: Context get() = ApplicationProvider.getApplicationContext()
    }
}

/** Waits until a node shows [text] (exactly, or as part of it with [substring]), then returns it. */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000): SemanticsNodeInteraction {
    runCatching { waitUntil(timeout) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() } }.onFailure {
        // The screen as it stands, to tell why the text never came.
        onAllNodes(isRoot()).fetchSemanticsNodes().indices.forEach { i -> println(onAllNodes(isRoot())[i].printToString()) }
        throw it
    }
    return onAllNodesWithText(text, substring)[0]
}

/** Whether a node shows [text] now. */
fun AndroidComposeTestRule<*, *>.shows(text: String, substring: Boolean = false): Boolean =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Left edge of the node showing [text], to compare positions in a row. */
fun AndroidComposeTestRule<*, *>.leftOf(text: String): Float = onNodeWithText(text, substring = true).fetchSemanticsNode().boundsInRoot.left
