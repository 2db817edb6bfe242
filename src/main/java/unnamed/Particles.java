/*
 * Keeps a pool of 320 particles in parallel static arrays indexed by slot. spawn fills a free
 * slot, step moves each live particle once and frees those whose life is spent, and draw paints
 * each live one as a centered sprite frame or a filled square. Positions and velocities are in
 * tenths of a pixel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Particles {

	// A px value of -9999999 marks a free slot
	private static int[] px = new int[320];
	private static int[] py = new int[320];
	private static int[] vx = new int[320];
	private static int[] vy = new int[320];
	private static int[] ax = new int[320];
	private static int[] ay = new int[320];
	private static int[] color = new int[320];
	private static int[] size = new int[320];
	private static int[] life = new int[320];
	private static Sprite[] sprites = new Sprite[320];
	private static int[] frames = new int[320];

	/**
	 * spawn takes only slots holding the free marker, while new arrays hold zeros, so px has to be
	 * reset here before the first spawn.
	 */
	public static void clear() {
		WrappedText.fillEmpty(px);

		if (sprites != null) {
			int slot = 0;
			while (slot < sprites.length) {
				sprites[slot] = null;
				slot++;
			}
		}

		System.gc();
	}

	/**
	 * Searches from slot 319 downward and returns the slot used, or -1 when all 320 are live; with
	 * acceleration zeroed the particle moves in a straight line.
	 */
	public static int spawn(int x, int y, int velX, int velY, int ignored, Sprite sprite, int frame, int timeToLive) {
		int slot = px.length - 1;
		while (slot >= 0) {
			if (px[slot] == -9999999) {
				sprites[slot] = sprite;
				frames[slot] = frame;
				// Spawning at x 5 with velX 3 stores 50; after four steps px is 62 and draw shows
				// it at 6.
				px[slot] = x * 10;
				py[slot] = y * 10;
				vx[slot] = velX;
				vy[slot] = velY;
				ax[slot] = 0;
				ay[slot] = 0;
				size[slot] = 0;
				color[slot] = 0;
				life[slot] = timeToLive;
				return slot;
			}
			slot--;
		}

		return -1;
	}

	public static boolean step() {
		boolean active = false;

		int slot = px.length - 1;
		while (slot >= 0) {
			if (px[slot] != -9999999) {
				// A particle spawned with life 3 moves on three steps and is freed on the fourth,
				// which does not count it as active.
				if (life[slot] > 0) {
					life[slot]--;
					px[slot] += vx[slot];
					py[slot] += vy[slot];
					vx[slot] += ax[slot];
					vy[slot] += ay[slot];
					active = true;
				} else {
					px[slot] = -9999999;
				}
			}
			slot--;
		}

		// False once no particle moved this step, including when the last ones were just freed.
		return active;
	}

	public static void draw(Graphics graphics) {
		int slot = px.length - 1;
		while (slot >= 0) {
			if (px[slot] != -9999999) {
				int drawX = px[slot] / 10;
				int drawY = py[slot] / 10;

				if (sprites[slot] != null) {
					sprites[slot].setPosition(drawX - (sprites[slot].getWidth() / 2), drawY - (sprites[slot].getHeight() / 2));
					sprites[slot].setFrame(frames[slot]);
					sprites[slot].paint(graphics);
				} else {
					int half = size[slot] / 2;
					graphics.setColor(color[slot]);
					graphics.fillRect(drawX - half, drawY - half, size[slot], size[slot]);
				}
			}
			slot--;
		}
	}
}
