/*
 * Unit tests for the feed and release models: translating an events feed, reading start times,
 * comparing releases with the installed version, and splitting release notes into lines.
 */
package com.eltavex.canales.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EventsTest {

    @Test
    fun localizedFeedTranslatesCompetitionsAndTeamsWithFallbacks() {
        val feed = EventsFeed(
            version = 1,
            providers = emptyList(),
            competitions = listOf(CompetitionInfo("lib", "Copa Libertadores", nameI18n = mapOf("pt" to "Libertadores da América"))),
            events = listOf(
                SportEvent("1", "Libertadores", competitionId = "lib", home = "Colo-Colo", away = "Flamengo", start = "2026-01-01T20:00:00Z"),
                SportEvent("2", "Amistoso", competitionId = "x", home = "Chile", away = "Brasil", start = "2026-01-01T20:00:00Z"),
            ),
            teamNames = mapOf("Brasil" to mapOf("pt" to "Brasil", "en" to "Brazil")),
        )
        // Portuguese replaces the competition's name wherever it is used; the event whose
        // competition id x has no entry keeps its own text.
        val pt = feed.localized(AppLanguage.PT)
        assertEquals("Libertadores da América", pt.competitions.single().name)
        assertEquals("Libertadores da América", pt.events[0].competition)
        assertEquals("Amistoso", pt.events[1].competition)
        // English has no competition translation, so the base name stays, while team names
        // translate one by one and a team without an entry keeps its name.
        val en = feed.localized(AppLanguage.EN)
        assertEquals("Copa Libertadores", en.events[0].competition)
        assertEquals("Brazil", en.events[1].away)
        assertEquals("Chile", en.events[1].home)
    }

    @Test
    fun anEventStartsAtItsUtcTimeOrAtZeroWhenItsStartCannotBeRead() {
        fun event(start: String) = SportEvent("1", "Liga", home = "Colo-Colo", away = "Cobreloa", start = start)
        // 2026-01-01 00:00 UTC is 1,767,225,600 s; twenty hours more gives 1,767,297,600 s, times
        // 1000 for milliseconds.
        assertEquals(1_767_297_600_000L, event("2026-01-01T20:00:00Z").startMillis)
        assertEquals(0L, event("").startMillis)
    }

    @Test
    fun releasesAreNewerOrRequiredAgainstTheInstalledVersion() {
        fun release(code: Int, min: Int = 0) = AppRelease(code, "v", "u", "s", minVersionCode = min)
        // 39 is not newer and 40 is, so the installed version code is 39; in these cases a release
        // is required when it is newer and its minimum exceeds 39.
        assertFalse(release(39).isNewer)
        assertTrue(release(40).isNewer)
        assertFalse(release(40).isRequired)
        assertTrue(release(40, min = 40).isRequired)
        assertFalse(release(40, min = 39).isRequired)
        assertFalse(release(39, min = 45).isRequired)
    }

    @Test
    fun noteLinesFallBackFromBlankTranslationsAndDropEmptyLines() {
        // Lines are trimmed and blanks dropped; the blank Portuguese text falls back to the base
        // notes.
        val release = AppRelease(40, "v", "u", "s", notes = " uno \n\n dos", notesI18n = mapOf("en" to "one", "pt" to "  "))
        assertEquals(listOf("one"), release.noteLines(AppLanguage.EN))
        assertEquals(listOf("uno", "dos"), release.noteLines(AppLanguage.PT))
    }
}
