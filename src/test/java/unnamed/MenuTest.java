package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The menus: options and their toggles, reset, help, statistics, achievements, exit. */
public class MenuTest {

	@Test
	public void optionsResetHelpStatisticsAchievementsAndExit() throws Exception {
		// statistics read what PlayerStats holds
		Phone.start();
		SaveRegistry.openSlot(6);
		SaveRegistry.slots[6].recreate();
		SaveRegistry.scoresStore.incrementCount(1);
		SaveRegistry.scoresStore.incrementHits(1);
		SaveRegistry.scoresStore.addScore(1, 600);
		SaveRegistry.scoresStore.addAndRecordBest(1, 90);
		SaveRegistry.scoresStore.incrementWins(1);
		SaveRegistry.scoresStore.incrementWins(1);
		SaveRegistry.scoresStore.unlockAchievement(4);
		SaveRegistry.slots[6].save();
		SaveRegistry.closeSlot(6);
		Phone.toMainMenu(0, false);
		Phone.tap(100, 129);
		MenuScreen menu = Phone.waitMenu(1);
		Phone.tap(96, 208);
		Phone.tap(96, 208);
		menu = Phone.waitMenu(14);
		assertEquals(600, ((int[]) Phone.get(menu, "statTime"))[1]);
		assertEquals(2, ((int[]) Phone.get(menu, "statGames"))[1]);
		assertEquals(45, ((int[]) Phone.get(menu, "statAverage"))[1]);
		assertEquals(2, ((int[]) Phone.get(menu, "statGames"))[4]);
		Phone.tap(224, 304);
		Phone.waitMenu(1);
		Phone.tap(24, 208);
		Phone.tap(24, 208);
		menu = Phone.waitMenu(13);
		assertTrue(((boolean[]) Phone.get(menu, "achievementUnlocked"))[4]);
		assertFalse(((boolean[]) Phone.get(menu, "achievementUnlocked"))[5]);
		Phone.tap(224, 304);
		Phone.waitMenu(1);
		Phone.tap(224, 304);
		Phone.waitMenu(0);
		// options: each toggle has its on and off
		Phone.tap(100, 171);
		Phone.waitMenu(2);
		Phone.tap(100, 129);
		Phone.waitMenu(9);
		Phone.tap(76, 232);
		assertTrue(SoundSettings.soundEnabled);
		assertTrue(GameView.sound.isEnabled());
		Phone.tap(164, 232);
		assertFalse(SoundSettings.soundEnabled);
		Phone.tap(224, 304);
		Phone.waitMenu(2);
		Phone.tap(100, 171);
		Phone.waitMenu(10);
		Phone.tap(164, 232);
		assertFalse(SoundSettings.hintsEnabled);
		Phone.tap(224, 304);
		Phone.waitMenu(2);
		Phone.tap(100, 213);
		Phone.waitMenu(11);
		Phone.tap(164, 232);
		assertFalse(SoundSettings.tutorialEnabled);
		Phone.tap(76, 232);
		assertTrue(SoundSettings.tutorialEnabled);
		Phone.tap(224, 304);
		Phone.waitMenu(2);
		// reset all data
		Phone.tap(100, 255);
		Phone.waitMenu(12);
		Phone.tap(76, 232);
		Phone.waitMenu(2);
		SaveRegistry.openSlot(6);
		SaveRegistry.slots[6].load();
		assertEquals(0, SaveRegistry.scoresStore.getStats().secondCount);
		assertFalse(SaveRegistry.scoresStore.getStats().achievements[4]);
		Phone.tap(224, 304);
		Phone.waitMenu(0);
		// help names the MIDlet
		Phone.tap(100, 213);
		menu = Phone.waitMenu(3);
		assertEquals("MAHJONG", ((String[]) Phone.get(menu, "labels"))[1]);
		Phone.tap(224, 304);
		Phone.waitMenu(0);
		// exit: asked, then the goodbye screen with its link
		Phone.tap(224, 304);
		Phone.waitMenu(4);
		Phone.tap(76, 232);
		menu = Phone.waitMenu(6);
		assertNotNull(Phone.get(menu, "exitLinkArea"));
	}
}
