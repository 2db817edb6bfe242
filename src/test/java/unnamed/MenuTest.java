/*
 * Drives the menus by taps and checks each screen against the stores behind it. Statistics are
 * seeded in slot 6 and closed before the menu reads them. The option toggles are flipped, a full
 * reset is shown to clear scores and saved games, and help and exit are visited. Phone.go keeps
 * tapping until the wanted screen number holds, because taps during a slide are ignored.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The menus: options and their toggles, reset, help, statistics, achievements, exit. */
public class MenuTest {

	@Test
	public void optionsResetHelpStatisticsAchievementsAndExit() throws Exception {
		// statistics read what PlayerStats holds
		Phone.start();
		// Recreate starts slot 6 empty, so only the values added below are counted.
		SaveRegistry.openSlot(6);
		SaveRegistry.slots[6].recreate();
		SaveRegistry.scoresStore.incrementCount(1);
		SaveRegistry.scoresStore.addAbandoned(1);
		SaveRegistry.scoresStore.addPlayTime(1, 600);
		SaveRegistry.scoresStore.addAndRecordBest(1, 90);
		SaveRegistry.scoresStore.incrementWins(1);
		SaveRegistry.scoresStore.incrementWins(1);
		SaveRegistry.scoresStore.unlockAchievement(4);
		SaveRegistry.slots[6].save();
		// The slot is saved and closed so the statistics screen loads it from the store afresh.
		SaveRegistry.closeSlot(6);
		Phone.toMainMenu(0, false);
		Phone.tap(100, 129);
		MenuScreen menu = Phone.waitMenu(1);
		Phone.tap(96, 208);
		menu = Phone.go(96, 208, 14);
		// Index 1 is the Single Game mode seeded above.
		assertEquals(600, ((int[]) Phone.get(menu, "statTime"))[1]);
		assertEquals(2, ((int[]) Phone.get(menu, "statGames"))[1]);
		// The average of 45 comes from the best of 90 spread over the two wins.
		assertEquals(45, ((int[]) Phone.get(menu, "statAverage"))[1]);
		// Index 4 also shows 2, even though mode 1 is the only mode seeded.
		assertEquals(2, ((int[]) Phone.get(menu, "statGames"))[4]);
		Phone.go(224, 304, 1);
		Phone.tap(24, 208);
		menu = Phone.go(24, 208, 13);
		assertTrue(((boolean[]) Phone.get(menu, "achievementUnlocked"))[4]);
		assertFalse(((boolean[]) Phone.get(menu, "achievementUnlocked"))[5]);
		Phone.go(224, 304, 1);
		Phone.go(224, 304, 0);
		// options: each toggle has its on and off
		Phone.go(100, 171, 2);
		Phone.go(100, 129, 9);
		// On each option screen the left button at x 76 turns a setting on and the right one at x
		// 164 turns it off.
		Phone.tap(76, 232);
		assertTrue(SoundSettings.soundEnabled);
		assertTrue(GameView.sound.isEnabled());
		Phone.tap(164, 232);
		assertFalse(SoundSettings.soundEnabled);
		Phone.go(224, 304, 2);
		Phone.go(100, 171, 10);
		Phone.tap(164, 232);
		assertFalse(SoundSettings.seasonalBackground);
		Phone.go(224, 304, 2);
		Phone.go(100, 213, 11);
		Phone.tap(164, 232);
		assertFalse(SoundSettings.markBlockedTiles);
		Phone.tap(76, 232);
		assertTrue(SoundSettings.markBlockedTiles);
		Phone.go(224, 304, 2);
		// reset all data, saved games too, which then count nowhere
		StoresTest.roundTrip(2, SaveRegistry.singleGameStore.saves, StoresTest.fill(new SaveRecord()));
		Phone.go(100, 255, 12);
		menu = Phone.go(76, 232, 2);
		// After the reset the removed saved game is not counted as abandoned in any mode.
		assertEquals(0, ((int[]) Phone.get(menu, "statAbandoned"))[4]);
		SaveRegistry.openSlot(2);
		// Load returns false because the reset removed the slot's record store.
		assertFalse(SaveRegistry.slots[2].load());
		SaveRegistry.closeSlot(2);
		SaveRegistry.openSlot(6);
		SaveRegistry.slots[6].load();
		assertEquals(0, SaveRegistry.scoresStore.getStats().singleFinished);
		assertEquals(0, SaveRegistry.scoresStore.getStats().challengeAbandoned + SaveRegistry.scoresStore.getStats().singleAbandoned);
		assertFalse(SaveRegistry.scoresStore.getStats().achievements[4]);
		Phone.go(224, 304, 0);
		// help names the MIDlet
		menu = Phone.go(100, 213, 3);
		assertEquals("MAHJONG", ((String[]) Phone.get(menu, "labels"))[1]);
		Phone.go(224, 304, 0);
		// exit: asked, then the goodbye screen with its link
		Phone.go(224, 304, 4);
		menu = Phone.go(76, 232, 6);
		assertNotNull(Phone.get(menu, "exitLinkArea"));
	}

	@Test
	public void statisticNumbersAreGroupedInThrees() {
		// Digits are grouped in threes from the right: 1005020 becomes 1,005,020.
		assertEquals("1,005,020", BitmapFont.formatNumber(1005020));
	}
}
