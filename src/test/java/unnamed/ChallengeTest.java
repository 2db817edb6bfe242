/*
 * Plays Challenge level one to the end through taps, then reopens the stores to check what the win
 * wrote. The scores live in slot 7 and the statistics in slot 6.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChallengeTest {

	@Test
	public void winningLevelOneSavesScoreUnlocksLevelTwoAndEarnsAchievements() throws Exception {
		Phone.toMainMenu(0, true);
		GameScreen game = Phone.play(0);
		Phone.solve(game);
		Phone.run(3000);
		// Taps go on until the game leaves state 0, which is when the win screen takes over.
		while (Phone.getInt(game, "state") == 0)
			Phone.tap(120, 160);
		// Reward stage 9 is the last one the win screen steps through before its buttons act.
		while (Phone.getInt(game, "rewardStage") != 9)
			Phone.tap(120, 200);
		Phone.tap(16, 304);
		Phone.waitMenu(13);
		while (!(Phone.screen() instanceof MenuScreen) || Phone.getInt(Phone.screen(), "screen") != 7)
			Phone.tap(120, 10); // a tap hurries the achievements shown one by one
		Phone.waitMenu(7);
		// Each slot must be opened and loaded before its store's getters show saved data.
		SaveRegistry.openSlot(7);
		SaveRegistry.slots[7].load();
		assertTrue(SaveRegistry.challengeScores.getValue(0) > 0);
		// Clearing level index 0 unlocks index 1 only, so index 2 stays locked.
		assertFalse(SaveRegistry.challengeScores.isLocked(1));
		assertTrue(SaveRegistry.challengeScores.isLocked(2));
		SaveRegistry.openSlot(6);
		SaveRegistry.slots[6].load();
		StatsData stats = SaveRegistry.scoresStore.getStats();
		assertEquals(1, stats.challengeFinished);
		assertTrue(stats.achievements[0]); // first Challenge level
		assertTrue(stats.achievements[8]); // no undo
	}
}
