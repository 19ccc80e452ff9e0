/*
 * Robolectric tests of the app's dialogs in four classes: the first-start usage notice and the
 * update offer behind it, the language and weather pickers, the update dialog off and on a TV, and
 * an update that cannot be skipped. Each class configures AppRule before the activity starts,
 * mainly by whether release.json is served. startedIntent reads the activities the app asked
 * Robolectric to start.
 */
package com.eltavex.canales

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.espresso.Espresso.pressBack
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.LanguagePreference
import com.eltavex.canales.data.WeatherPlacePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import java.io.File
import java.nio.file.Files
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Returns the next recorded start and removes it, or null when there is none.
 */
private fun startedIntent(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

@RunWith(RobolectricTestRunner::class)
class FirstStartTest {
    /**
     * A null consent leaves the notice unanswered, and serving release.json makes an update offer
     * appear too.
     */
    @get:Rule(order = 0) val app = AppRule(consent = null, failing = emptySet())
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun theNoticeComesFirstItsAnswerIsKeptAndThenTheUpdateShows() {
        // The update offer must wait until the notice has been answered.
        rule.waitForText("Usage statistics")
        assertFalse(rule.shows("New version available"))
        rule.onNodeWithText("Don't allow").performClick()
        rule.waitForText("New version available")
        assertFalse(rule.shows("Usage statistics"))
        // After recreation the stored answer must keep the notice away.
        rule.activityRule.scenario.recreate()
        rule.waitForText("📰  News")
        assertFalse(rule.shows("Usage statistics"))
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingsDialogsTest {
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun languagePickerMarksTheCurrentOneAndAnotherRecreatesTheActivity() {
        rule.waitForText("📰  News")
        // The second node showing 🌐 is the one that opens the language picker.
        rule.onAllNodesWithText("🌐")[1].performScrollTo().performClick()
        rule.waitForText("✓ English", substring = true).performClick()
        // Picking the language already in use just closes the picker, leaving the English headers
        // in place.
        rule.waitUntil(5_000) { !rule.shows("✓ English", substring = true) }
        assertTrue(rule.shows("📰  News"))
        rule.onAllNodesWithText("🌐")[1].performScrollTo().performClick()
        // A different language recreates the activity, so the header comes back translated and the
        // choice is stored.
        rule.waitForText("Español", substring = true).performClick()
        rule.waitForText("📰  Noticias")
        assertEquals(AppLanguage.ES, LanguagePreference.get(AppRule.context))
    }

    @Test
    fun weatherPlaceIsSavedAndItsReportShows() {
        // The default report is 24°C; the picker marks Automatic, and choosing Mexico must change
        // the report and store "MX".
        rule.waitForText("☀️  24°C", substring = true)
        rule.onNodeWithText("🌤️").performScrollTo().performClick()
        rule.waitForText("✓ 📍  Automatic", substring = true)
        rule.onNodeWithText("🇲🇽  Mexico", substring = true).performClick()
        rule.waitForText("⛅  18°C", substring = true)
        assertTrue(rule.shows("Ciudad de México", substring = true))
        assertEquals("MX", WeatherPlacePreference(AppRule.context).get())
    }
}

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * Unlike the default AppRule, release.json is served here, so the offer appears.
     */
    @get:Rule(order = 0) val app = AppRule(failing = emptySet())
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun offTvTheUpdateOpensTheDownloadLinkAndLaterHidesItUntilTheMenuReopensIt() {
        rule.waitForText("New version available")
        rule.onNodeWithText("Download").performClick()
        // Off a TV, Download must start an activity for the release's APK URL.
        assertEquals("https://canales-feed.example/storage/v1/object/public/live/canales.apk", startedIntent()?.dataString)
        rule.onNodeWithText("Later").performClick()
        rule.waitUntil(5_000) { !rule.shows("New version available") }
        // After Later has hidden the offer, the ⬆️ menu entry must bring it back.
        rule.onNodeWithText("⬆️").performScrollTo().performClick()
        rule.waitForText("New version available")
    }

    @Test
    @Config(qualifiers = "+television")
    fun onTvTheUpdateHandsTheApkToTheDownloader() {
        rule.waitForText("New version available")
        rule.onNodeWithText("Open Downloader").performClick()
        val intent = startedIntent()!!
        assertEquals("com.esaba.downloader", intent.`package`)
        assertTrue(intent.dataString!!.endsWith("/canales.apk"))
    }
}

@RunWith(RobolectricTestRunner::class)
class RequiredUpdateTest {
    /**
     * Points the server at a copied data folder whose release is required.
     */
    @get:Rule(order = 0) val app = AppRule(failing = emptySet(), dataDir = requiredRelease())
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun aRequiredUpdateCannotBeDismissed() {
        // A required update shows no Later button, and Back must leave the dialog open.
        rule.waitForText("Update required")
        assertFalse(rule.shows("Later"))
        pressBack()
        assertTrue(rule.shows("Update required"))
    }

    private companion object {
        /** The server's data with a release that the installed version must take. */
        fun requiredRelease(): File {
            // A temporary copy keeps the shared server data unchanged for the other tests.
            val dir = Files.createTempDirectory("feeds").toFile()
            File("stubs/server/data").copyRecursively(dir)
            val release = File(dir, "release.json")
            // The replace matches only this exact spacing; if release.json is formatted
            // differently the text stays the same and the dialog never says an update is required.
            release.writeText(release.readText().replace("\"minVersionCode\": 0", "\"minVersionCode\": 41"))
            return dir
        }
    }
}
