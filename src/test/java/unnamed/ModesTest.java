package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The other modes, the in-game menu with save and resume, and an interruption. */
public class ModesTest {

	static boolean flag(Object o, String name) throws Exception {
		return ((Boolean) Phone.get(o, name)).booleanValue();
	}

	@Test
	public void modesMenuResumeAndInterruption() throws Exception {
		Phone.toMainMenu(0, false);
		// Time Attack: the clock runs down, and at zero the time is up
		GameScreen game = Phone.play(2);
		int left = Phone.getInt(game, "timeRemaining");
		// The limit is 12 times 4000, that is 48000.
		assertEquals(12 * 4000, Phone.getInt(game, "timeLimit"));
		Phone.run(1000);
		assertTrue(Phone.getInt(game, "timeRemaining") < left);
		// A clock of 1 runs out within the next 300 of waiting instead of the full limit.
		java.lang.reflect.Field f = GameScreen.class.getDeclaredField("timeRemaining");
		f.setAccessible(true);
		f.setInt(game, 1);
		Phone.run(300);
		assertTrue(flag(game, "gameOver"));
		assertTrue(flag(game, "paused"));
		// the in-game menu saves the game; going back resumes it
		Phone.go(207 + 16, 304, 8);
		Phone.go(100, 213, 1);
		Phone.go(224, 304, 0);
		// Hardcore: no undo
		game = Phone.play(3);
		Phone.tapTile(game, 0);
		Phone.tapTile(game, 1);
		// Undo button. Hardcore ignores it, so both taps stay counted.
		Phone.tap(69 + 16, 304);
		assertEquals(2, Phone.getInt(game, "moveCount"));
		// Cloned because the game changes the array in place. The resumed board must match this
		// copy.
		byte[] types = (byte[]) ((byte[]) Phone.get(game, "tileTypes")).clone();
		Phone.go(207 + 16, 304, 8);
		Phone.tap(224, 304); // back to the game
		game = (GameScreen) Phone.waitFor(GameScreen.class, 10000);
		Phone.run(500);
		assertArrayEquals(types, (byte[]) Phone.get(game, "tileTypes"));
		assertEquals(2, Phone.getInt(game, "moveCount"));
		// a call or a closed flap: the game is saved and its menu shown
		Phone.view.hideNotify();
		Phone.view.showNotify();
		// The game comes back on its menu and has already been saved to slot 4, the Hardcore
		// store.
		Phone.waitMenu(8);
		SaveRegistry.openSlot(4);
		assertTrue(SaveRegistry.slots[4].load());
		assertEquals(2, SaveRegistry.hardcoreStore.getFirst().moveCount);
		Phone.go(100, 213, 1);
		// Single Game: a random level, no level select
		for (int i = 0; i < 2; i++) {
			// The mode card still shows Hardcore (3), and two taps left bring it to 1, Single
			// Game.
			Phone.tap(20, 121);
			while (((Boolean) Phone.get(Phone.screen(), "modeSliding")).booleanValue())
				Phone.run(40);
		}
		Phone.tap(120, 121);
		game = (GameScreen) Phone.waitFor(GameScreen.class, 15000);
		assertEquals(1, Phone.getInt(game, "gameMode"));
		Phone.go(207 + 16, 304, 8);
		Phone.go(100, 213, 1);
		// Tutorial: taps lead through its steps
		for (int i = 0; i < 3; i++) {
			// From Single Game (1), three taps right reach 4, the Tutorial.
			Phone.tap(220, 121);
			while (((Boolean) Phone.get(Phone.screen(), "modeSliding")).booleanValue())
				Phone.run(40);
		}
		Phone.tap(120, 121);
		game = (GameScreen) Phone.waitFor(GameScreen.class, 15000);
		Phone.run(500);
		assertEquals(0, Phone.getInt(game, "stage"));
		Phone.tap(120, 200); // ends the deal
		int step = Phone.getInt(game, "subStage");
		// Each later tap moves subStage on by one.
		Phone.tap(120, 200);
		assertEquals(step + 1, Phone.getInt(game, "subStage"));
	}
}
