/*
 * A full-screen canvas that runs the game: a background thread updates every screen roughly each
 * 40 ms, the system paint call draws them all, and input goes to the top screen. The first paint
 * builds the starting scene, and changeScreen swaps the top screen while the painting and
 * switching flags keep the two threads apart. When the device is held against the default
 * orientation only a hint image is drawn and input is dropped. Screen size lives in static fields
 * for other classes to read.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {

	/**
	 * Set only on pointer press; drag and release leave it unchanged.
	 */
	public static int pointerY = 0;

	/**
	 * Refreshed from the clip on each paint; in the wrong orientation they are swapped back, so
	 * they keep the default orientation's shape.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	private static int defaultWidth = 0;
	private static int defaultHeight = 0;

	/**
	 * run exits once this refers to another thread, so building a new view ends the previous loop.
	 */
	private static Thread gameThread;

	private Vector screens = new Vector();

	private long lastTickTime;

	private boolean hidden;
	private boolean rotated;
	private boolean painting;
	private boolean switching;
	private boolean initialized;

	public static SoundPlayer sound;

	public GameView() {
		super(false);
		this.setFullScreenMode(true);

		gameThread = new Thread(this);
		gameThread.start();

		hidden = false;
		painting = false;
		switching = false;
		initialized = false;
		lastTickTime = 0;

		KeyInput.canvas = this;
		rotated = false;

		sound = new SoundPlayer(2);
		sound.setSounds(AudioAssets.musicFiles, AudioAssets.musicTypes, AudioAssets.musicFlags);
	}

	/**
	 * Replaces the top screen; it does nothing for null or an empty stack, so it cannot add the
	 * first screen.
	 */
	public final void changeScreen(Renderable renderable) {
		if (renderable == null) {
			return;
		}

		if (screens.size() == 0) {
			return;
		}

		KeyInput.clearAll();
		switching = true;

		// Wait until the paint thread has finished drawing the screens
		while (painting) {
			System.out.println("wait> changeLastActiveScreen()");
		}

		Renderable hiddenScreen = (Renderable) screens.lastElement();
		hiddenScreen.hide();
		screens.removeElement(hiddenScreen);

		System.gc();

		renderable.show();
		screens.addElement(renderable);
		// Restarting the clock keeps the time spent loading the new screen out of the next elapsed
		// value.
		lastTickTime = System.currentTimeMillis();

		switching = false;
	}

	public final void hideNotify() {
		if (hidden) {
			return;
		}

		hidden = true;
		sound.stopAll();
		if (screens.size() > 0) {
			((Renderable) screens.lastElement()).pause();
		}
	}

	public final void showNotify() {
		if (!hidden) {
			return;
		}

		hidden = false;
		if (screens.size() > 0) {
			((Renderable) screens.lastElement()).resume();
		}
		repaint();
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final void run() {
		lastTickTime = System.currentTimeMillis();
		while (Thread.currentThread() == gameThread) {
			Thread.yield();

			long now = System.currentTimeMillis();

			// Below 40 ms the loop only yields, so updates run at most about 25 times a second.
			if (now - lastTickTime >= 40) {
				if (!initialized) {
					repaint();
					lastTickTime = now;
					continue;
				}

				// lastTickTime is not advanced while rotated, so after more than 2000 ms turned
				// the check below pauses and resumes the top screen.
				if (rotated) {
					repaint();
					continue;
				}

				// A long gap between ticks is treated like a pause and resume
				if (!switching) {
					if (now - lastTickTime > 2000) {
						hideNotify();
						showNotify();
					}
				}

				// Each screen receives the milliseconds since the last tick, for example 45 when a
				// tick fires 5 ms late.
				int screenCount = screens.size();
				for (int i = 0; i < screenCount; i++) {
					((Renderable) screens.elementAt(i)).update(now - lastTickTime);
				}

				if (now > lastTickTime) {
					lastTickTime = now;
				}
			}
		}
	}

	public final void paint(Graphics graphics) {
		if (switching) {
			return;
		}

		screenHeight = graphics.getClipHeight();
		screenWidth = graphics.getClipWidth();

		// Screen is held in the wrong orientation: show only the hint image
		boolean shouldRotate = (defaultWidth < defaultHeight && screenWidth > screenHeight) || (defaultWidth > defaultHeight && screenWidth < screenHeight);
		// With the 240x320 default, a clip 320 wide and 240 high counts as rotated.
		if (shouldRotate) {
			rotated = true;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			Image loadingImage = Resources.images[0];
			if (loadingImage == null) {
				// The first rotated paint only loads the image; it appears on a later repaint,
				// which run requests every tick while rotated.
				Resources.loadImage(0);
			} else {
				graphics.drawImage(loadingImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			}

			int tempSwap = screenHeight;
			screenHeight = screenWidth;
			screenWidth = tempSwap;
			return;
		}

		rotated = false;

		// Until this first correctly oriented paint, no screen exists and run updates nothing.
		if (!initialized) {
			Resources.updateSeason();
			initialized = true;

			Renderable gameScene = new GameScene(this);
			KeyInput.clearAll();
			gameScene.show();
			screens.addElement(gameScene);
		}

		if (screens.size() > 0) {
			// changeScreen waits while this is set, so the stack is not altered mid-draw.
			painting = true;

			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xFFFFFF);
			graphics.setClip(0, 0, screenWidth, screenHeight);

			int screenCount = screens.size();
			for (int i = 0; i < screenCount; i++) {
				((Renderable) screens.elementAt(i)).paint(graphics);
			}

			painting = false;
		}
	}

	public final void keyPressed(int key) {
		// Input is dropped while the hint image is showing.
		if (rotated) {
			return;
		}

		KeyInput.press(key);
	}

	public final void keyReleased(int key) {
		if (rotated) {
			return;
		}

		KeyInput.release(key);
	}

	public final void pointerPressed(int pointerX, int pointerY2) {
		if (rotated) {
			return;
		}

		pointerY = pointerY2;

		if (screens.size() > 0) {
			((Renderable) screens.lastElement()).press(pointerX, pointerY2);
		}
	}

	public final void pointerDragged(int pointerX, int pointerY2) {
		if (rotated) {
			return;
		}

		if (screens.size() > 0) {
			((Renderable) screens.lastElement()).drag(pointerX, pointerY2);
		}
	}

	public final void pointerReleased(int pointerX, int pointerY2) {
		if (rotated) {
			return;
		}

		if (screens.size() > 0) {
			((Renderable) screens.lastElement()).release(pointerX, pointerY2);
		}
	}

	static {
		// Gives a default of 240 by 320; a parse failure would leave all four at 0.
		String resolution = "240x320";

		try {
			screenWidth = Integer.valueOf(resolution.substring(0, resolution.indexOf("x"))).intValue();
			defaultWidth = screenWidth;
			screenHeight = Integer.valueOf(resolution.substring(resolution.indexOf("x") + "x".length())).intValue();
			defaultHeight = screenHeight;
		} catch (Exception ex) {
		}
	}
}
