package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsThroughLanguageAndSoundToMainMenu() throws Exception {
		Phone.start();
		Phone.run(2500);
		Phone.tap(66, 60);
		Phone.run(1500);
		Phone.tap(60, 236);
		MenuScreen menu = (MenuScreen) Phone.waitFor(MenuScreen.class, 8000);
		assertEquals(0, Phone.getInt(menu, "screen"));
	}
}
