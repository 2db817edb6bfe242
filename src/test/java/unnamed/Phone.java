package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import sk.minotra.GameMidlet;

/**
 * Test helper: starts the game in MicroEmulator's headless phone (record stores in memory) and drives it as a
 * user does: frames are painted at 240x320, taps go to the canvas, the game's own thread ticks update().
 */
public final class Phone {

	public static GameView view;

	private static Graphics graphics;

	public static synchronized void start() throws Exception {
		if (view != null)
			return;
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad",
				"src/main/resources/META-INF/MANIFEST.MF", "sk.minotra.GameMidlet" });
		for (int i = 0; i < 500 && view == null; i++) {
			Thread.sleep(10);
			if (GameMidlet.instance != null)
				view = (GameView) Display.getDisplay(GameMidlet.instance).getCurrent();
		}
		graphics = Image.createImage(240, 320).getGraphics();
	}

	/** Paints frames for the given time, as the phone's display does. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			graphics.setClip(0, 0, 240, 320);
			view.paint(graphics);
			Thread.sleep(40);
		} while (System.currentTimeMillis() < end);
	}

	public static void tap(int x, int y) throws InterruptedException {
		view.pointerPressed(x, y);
		view.pointerReleased(x, y);
		run(300);
	}

	/** The screen on top, as the canvas shows it. */
	public static Renderable screen() throws Exception {
		java.util.Vector screens = (java.util.Vector) get(view, "screens");
		return (Renderable) screens.lastElement();
	}

	public static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	public static int getInt(Object o, String name) throws Exception {
		return ((Integer) get(o, name)).intValue();
	}

	/** Waits until the screen on top is of the given class. */
	public static Renderable waitFor(Class type, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!type.isInstance(screen()) && System.currentTimeMillis() < end)
			run(40);
		return screen();
	}
}
