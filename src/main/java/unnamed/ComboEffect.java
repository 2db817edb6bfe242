/*
 * Animates two sprite halves that rise, then fall while drifting apart, with a mark sprite drawn
 * over each. start sets frames and positions and arms the rising phase, update advances one step
 * and clears active once both halves are off screen, and draw paints the current state. timer
 * serves as the shared vertical speed for both phases.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ComboEffect {

	public boolean active;

	private boolean fadingIn;
	private boolean fadingOut;

	private int markFrameA;
	private int markFrameB;
	private int bodyFrameA;
	private int bodyFrameB;
	private int posX1;
	private int posX2;
	private int posY1;
	private int posY2;
	private int duration;
	private int timer;
	private int padding;
	private int yOffset;

	private Sprite bodySprite;
	private Sprite markSprite;

	public ComboEffect(int width, int padding) {
		duration = width;
		this.padding = padding;
		active = false;
		fadingOut = false;
		fadingIn = false;

		Resources.loadSprites(new int[] { 16, 17 });
		bodySprite = Resources.sprites[16];
		markSprite = Resources.sprites[17];
	}

	public final void start(int markFrameA, int markFrameB, int bodyFrameA, int bodyFrameB, int posX1, int posX2, int posY1, int posY2) {
		this.markFrameA = markFrameA;
		this.markFrameB = markFrameB;
		this.bodyFrameA = bodyFrameA;
		this.bodyFrameB = bodyFrameB;
		this.posX1 = posX1;
		this.posX2 = posX2;
		this.posY1 = posY1;
		this.posY2 = posY2;

		timer = duration;
		// The step scales with screen height but never drops below 1: a 320 pixel screen gives 2,
		// and any height under 240 gives 1.
		yOffset = GameView.screenHeight / 120;

		if (yOffset < 1) {
			yOffset = 1;
		}

		fadingOut = false;
		fadingIn = true;
		active = true;
	}

	public final void update() {
		if (fadingIn) {
			if (timer > 0) {
				// The speed shrinks each step, so the rise slows: with duration 10 and step 2 the
				// halves rise 8, 6, 4, 2, 0; with duration 9 the speed reaches -1 and they sink a
				// pixel.
				timer -= yOffset;
				posX1 -= yOffset;
				posX2 += yOffset;
				posY1 -= timer;
				posY2 -= timer;
			} else {
				// Falling starts from rest, and this same update already runs the falling branch
				// below.
				timer = 0;
				fadingIn = false;
				fadingOut = true;
			}
		}

		if (fadingOut) {
			// The speed grows each step, so with step 2 the halves drop 2, 4, 6 and so on.
			timer += yOffset;
			posX1 -= yOffset;
			posX2 += yOffset;
			posY1 += timer;
			posY2 += timer;
		}

		// Stop once both halves have left the screen
		if ((posX1 < -bodySprite.getWidth() || posX1 > GameView.screenWidth || posY1 > GameView.screenHeight)
				&& (posX2 < -bodySprite.getWidth() || posX2 > GameView.screenWidth || posY2 > GameView.screenHeight)) {
			fadingIn = false;
			fadingOut = false;
			active = false;
		}
	}

	public final void draw(Graphics graphics) {
		bodySprite.setFrame(bodyFrameA);
		bodySprite.setPosition(posX1, posY1);
		bodySprite.paint(graphics);

		bodySprite.setFrame(bodyFrameB);
		bodySprite.setPosition(posX2, posY2);
		bodySprite.paint(graphics);

		// Shifts bind looser than subtraction, so a 40 pixel body, padding 8 and a 10 pixel mark
		// give an offset of 16 - 5 + 1 = 12.
		int markX = (posX1 + (bodySprite.getWidth() - padding >> 1) - (markSprite.getWidth() >> 1)) + 1;
		int markY = (posY1 + (bodySprite.getHeight() - padding >> 1)) - (markSprite.getHeight() >> 1);

		markSprite.setFrame(markFrameA);
		markSprite.setPosition(markX, markY);
		markSprite.paint(graphics);

		markX = (posX2 + (bodySprite.getWidth() - padding >> 1) - (markSprite.getWidth() >> 1)) + 1;
		markY = (posY2 + (bodySprite.getHeight() - padding >> 1)) - (markSprite.getHeight() >> 1);

		markSprite.setFrame(markFrameB);
		markSprite.setPosition(markX, markY);
		markSprite.paint(graphics);
	}
}
