/*
 * Walks the first screens: state 1 is the language grid, and the tap on German loads the German
 * texts. Declining sound then reaches the main menu, whose four buttons include More games.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsThroughLanguageAndSoundToMainMenu() throws Exception {
		Phone.start();
		Phone.run(2500);
		assertEquals(1, Phone.getInt(Phone.screen(), "state")); // language screen
		Phone.tap(172, 60); // German
		assertEquals("de", Resources.langCode);
		assertEquals("PLAY", Resources.texts[0].getString(6));
		Phone.run(1500);
		Phone.tap(180, 236); // no sound
		MenuScreen menu = Phone.waitMenu(0);
		assertFalse(SoundSettings.soundEnabled);
		assertFalse(GameView.sound.isEnabled());
		assertEquals(4, ((Rect[]) Phone.get(menu, "buttons")).length); // More games is on
	}
}
