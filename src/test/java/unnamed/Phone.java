package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import sk.minotra.GameMidlet;

/**
 * Test helper: starts the game in MicroEmulator's headless phone (record stores in memory) and drives it as a
 * user does: the phone paints what the game asks for at 240x320, taps go to the canvas, and the game's own
 * thread ticks update().
 */
public final class Phone {

	/**
	 * Set once by start(), and later calls reuse the running emulator.
	 */
	public static GameView view;

	public static synchronized void start() throws Exception {
		if (view != null)
			return;
		// The 240x320 size fixes every tap coordinate the tests use.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad",
				"src/main/resources/META-INF/MANIFEST.MF", "sk.minotra.GameMidlet" });
		// Polls for up to 500 x 10 ms. view stays null if the canvas never shows.
		for (int i = 0; i < 500 && view == null; i++) {
			Thread.sleep(10);
			if (GameMidlet.instance != null)
				view = (GameView) Display.getDisplay(GameMidlet.instance).getCurrent();
		}
	}

	/** Lets the game run for the given time. */
	public static void run(long millis) throws InterruptedException {
		Thread.sleep(millis);
	}

	/**
	 * Press and release at one point. The 300 ms wait gives the game's thread time to react.
	 */
	public static void tap(int x, int y) throws InterruptedException {
		view.pointerPressed(x, y);
		view.pointerReleased(x, y);
		run(300);
	}

	/** The screen on top, as the canvas shows it. */
	public static Renderable screen() throws Exception {
		java.util.Vector screens = (java.util.Vector) get(view, "screens");
		return screens.isEmpty() ? null : (Renderable) screens.lastElement(); // empty while screens change
	}

	public static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	public static int getInt(Object o, String name) throws Exception {
		// Only for int fields, which reflection returns as Integer.
		return ((Integer) get(o, name)).intValue();
	}

	/** From the phone's start: picks a language (slot 0..4) and answers the sound prompt. */
	public static void toMainMenu(int language, boolean sound) throws Exception {
		start();
		run(2500);
		// Language slots form a two-column grid: slot 3 taps (172, 145).
		tap(66 + (language % 2) * 106, 60 + (language / 2) * 85);
		run(1500);
		// The left button answers yes and the right no.
		tap(sound ? 60 : 180, 236);
		waitMenu(0);
	}

	/** Waits until the menu shows the given screen and its buttons have come in. */
	public static MenuScreen waitMenu(int number) throws Exception {
		if (reached(number, 15000))
			return (MenuScreen) screen();
		throw new AssertionError("menu screen " + number + " not reached");
	}

	static boolean reached(int number, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		boolean seen = false; // the screen number is set before its layout and slide: it must hold twice
		while (System.currentTimeMillis() < end) {
			boolean shown = screen() instanceof MenuScreen && getInt(screen(), "screen") == number
					&& !((Boolean) get(screen(), "entering")).booleanValue()
					&& !((Boolean) get(screen(), "loading")).booleanValue();
			if (shown && seen)
				return true;
			seen = shown;
			run(40);
		}
		return false;
	}

	/** Taps until the menu shows the given screen: a tap during a slide is not taken. */
	public static MenuScreen go(int x, int y, int number) throws Exception {
		// Up to five taps, each given 3000 ms to land.
		for (int i = 0; i < 5; i++) {
			tap(x, y);
			if (reached(number, 3000))
				return (MenuScreen) screen();
		}
		throw new AssertionError("menu screen " + number + " not reached");
	}

	/** Starts a game from the mode select screen: mode card, then (for levels) the first level. */
	public static GameScreen play(int mode) throws Exception {
		go(100, 129, 1);
		for (int i = 0; i < mode; i++) {
			tap(220, 121);
			while (((Boolean) get(screen(), "modeSliding")).booleanValue())
				run(40);
		}
		// Modes 0, 2 and 3 go through level select (screen 7) and take the first level at (30,
		// 69). The others start at once.
		if (mode == 0 || mode == 2 || mode == 3) {
			go(120, 121, 7);
			run(300);
			tap(30, 69);
		} else
			tap(120, 121);
		GameScreen game = (GameScreen) waitFor(GameScreen.class, 15000);
		run(500);
		if (mode != 4)
			tap(120, 20); // a tap ends the deal
		return game;
	}

	/** Taps a tile where the board lays it out. */
	public static void tapTile(GameScreen game, int i) throws Exception {
		int[] x = (int[]) get(game, "tileScreenX"), y = (int[]) get(game, "tileScreenY");
		// Aims 8 right and 10 down from the laid-out position.
		tap(x[i] + 8, y[i] + 10);
	}

	/** Clears the board: tiles 2k and 2k+1 are dealt as a pair, in an order that can be taken. */
	public static void solve(GameScreen game) throws Exception {
		// -128 marks a tile already removed.
		byte[] active = (byte[]) get(game, "tileActive");
		// Depends on the dealing order. A pair taken out of order would be blocked and the taps
		// would miss.
		for (int k = 0; k + 1 < active.length; k += 2)
			if (active[k] != -128) {
				tapTile(game, k);
				tapTile(game, k + 1);
			}
	}

	/** Waits until the screen on top is of the given class. */
	public static Renderable waitFor(Class type, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// On timeout it returns the current top screen, which may be of another type or null.
		while (!type.isInstance(screen()) && System.currentTimeMillis() < end)
			run(40);
		return screen();
	}
}
