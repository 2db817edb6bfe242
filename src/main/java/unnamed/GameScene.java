/*
 * Runs a start-up sequence as a small state machine: a logo splash (state 0) held for a delay, a
 * language picker drawn as flag sprites (state 1), a sound on/off choice whose two buttons slide
 * in and out around a scroll panel (state 2), and a second timed image (state 3) before switching
 * to a MenuScreen. update counts down timers, moves the buttons and asks for repaints, while
 * nextState loads and releases each step's resources and lays out hit rectangles. press, drag and
 * release track a selected index against those rectangles, and paint draws per state. show must
 * run first, since it resets state and delay and loads the logo image.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class GameScene implements Renderable
{
	// Sprite frame shown for each language slot
	private static final int[] flagFrames = {5,4,1,0,3,2};
	
	/**
	 * Slots 0 to 2 pick entries 0 to 2 and slots 3 and 4 pick entries 4 and 5, so entry 3 is never
	 * chosen here.
	 */
	private static String[] languages = {"en","de","fr","tr","es","pt"};

	private GameView game;

	private ScrollPanel menu;
	
	/**
	 * Hit rectangles for the five flags, built when leaving state 0 and laid out two per row.
	 */
	private Rect[] slots = new Rect[5];
	
	private Rect[] buttons = new Rect[2];
	
	private long delay;
	
	private Sprite flags;
	
	/**
	 * Index into slots or buttons of the pressed target, or -1 when none; set back to -1 on
	 * entering states 1 and 2.
	 */
	private int selected;
	
	private int state;

	/**
	 * Each update moves the buttons by twice this, which is a fortieth of the screen width: 240
	 * wide gives 6, so 12 pixels per update.
	 */
	private int speed;

	private int leftX;
	
	private int rightX;
	
	private int buttonY;
	
	private int leftShownX;
	
	private int leftHiddenX;
	
	private int rightShownX;
	
	private int rightHiddenX;
	 
	private boolean slidingIn;
	
	private boolean slidingOut;
	
	public GameScene(GameView game)
	{
		this.game = game;
	}
	
	public final void show()
	{
		// Slot 6 is opened, read if stored, and closed again; when its store exists, the score
		// session is cleared and written back first.
		SaveRegistry.openSlot(6);
		
		if (SaveRegistry.slots[6].storeExists())
			SaveRegistry.slots[6].load();
		
		if (SaveRegistry.slots[6].storeExists())
		{
			SaveRegistry.scoresStore.clearSession();
			
			SaveRegistry.slots[6].save();
		}
		
		SaveRegistry.closeSlot(6);

		Resources.loadImage(1);
		
		state = 0;
		
		delay = 2000;
	}

	public final void hide()
	{
		Resources.clearCache();
	}

	public final void pause()
	{
	}

	public final void resume()
	{
	}
	
	public final void update(long delta)
	{
		switch (state)
		{
			case 1:
				break;
				
			case 2:
				// slide both buttons onto the screen
				if (slidingIn)
				{
					boolean done = true;
					
					// A button moves only while the step stays short of its target, otherwise it
					// snaps to it, so it never overshoots; done stays true only when both buttons
					// have arrived.
					if (leftX + (speed << 1) < leftShownX)
					{
						done = false;
						
						leftX += speed << 1;
					}
					else
						leftX = leftShownX;
					
					if (rightX - (speed << 1) > rightShownX)
					{
						done = false;
						
						rightX -= speed << 1;
					}
					else
						rightX = rightShownX;
					
					if (done)
						slidingIn = false;
				}
				
				// slide both buttons off the screen, then advance
				if (slidingOut)
				{
					boolean done = true;
					
					if (leftX - (speed << 1) > leftHiddenX)
					{
						done = false;
						
						leftX -= speed << 1;
					}
					else
						leftX = leftHiddenX;

					if (rightX + (speed << 1) < rightHiddenX)
					{
						done = false;
						
						rightX += speed << 1;
					}
					else
						rightX = rightHiddenX;
					
					if (done)
					{
						slidingOut = false;
						
						// Slide-out ends only after both buttons are fully hidden, and only then
						// does the scene go on to state 3.
						nextState();
					}
				}
				
				if (menu.active)
				{
					if (menu.opening || menu.closing)
						menu.animate();
				}
				break;
		
			default:
				// Covers states 0 and 3: delay, set to 2000 on entry, falls by delta each update
				// and the state advances once it reaches zero or below.
				if (delay > 0)
					delay -= delta;
				else
					nextState();
				break;
		}
		
		((Canvas)game).repaint();
	}

	private void nextState()
	{
		switch (state)
		{
			case 0:
				Resources.releaseLogo();

				Resources.loadImages(new int[]
				{
					5, 6, 7
				});

				Resources.loadSprite(2);
				
				flags = Resources.sprites[2];
				
				selected = -1;
				
				int w = ((Layer)flags).getWidth();
				int h = ((Layer)flags).getHeight();
				
				// Three equal gaps around two columns and four around three rows: 240 by 320 with
				// 60-pixel flags gives x 40 and y 35, so columns at 40 and 140 and rows at 35, 130
				// and 225; the fifth slot fills only the left of the last row.
				int x = (GameView.screenWidth-(w<<1))/3;
				int y = (GameView.screenHeight-(h*3))/4;
				
				for (int i = 0; i < 5; i++)
					slots[i] = new Rect(x+(i%2)*(w+x),y+(i/2)*(h+y),w,h);
				
				state = 1;
				break;
				
			case 1:
				
				Resources.releaseSprite();

				Resources.loadSprites(new int[]
				{
					0
				});

				Resources.loadFont(1);
				
				h = Resources.fonts[1].getLineHeight();

				menu = new ScrollPanel(ColorPalette.textColor,ColorPalette.backgroundColor);
				
				// Panel width is the shorter screen side less an eighth of it, so 240 by 320 gives
				// 210; it is two text lines high.
				w = GameView.screenWidth<GameView.screenHeight?GameView.screenWidth-(GameView.screenWidth>>3):GameView.screenHeight-(GameView.screenHeight>>3);
				
				menu.init(w,h<<1,(GameView.screenHeight>>1)-h);
				menu.show();
				
				Resources.loadFont(0);

				Resources.loadLevelData(0);
				
				w = ((Layer)Resources.sprites[0]).getWidth();
				h = ((Layer)Resources.sprites[0]).getHeight();
				
				// Hidden centres lie half a sprite beyond each edge, so the sprite is fully
				// off-screen; shown centres sit at a quarter and three quarters of the width.
				leftHiddenX = -(w>>1);
				
				leftShownX = GameView.screenWidth>>2;
				rightHiddenX = GameView.screenWidth+(w>>1);
				
				rightShownX = GameView.screenWidth-(GameView.screenWidth>>2);
				
				// With a height of 320 this is 320 - 80 - 20 = 220, plus half the sprite height.
				buttonY = ((GameView.screenHeight-(GameView.screenHeight>>2))-(GameView.screenHeight>>4))+(h>>1);
				
				leftX = leftHiddenX;
				rightX = rightHiddenX;

				buttons = new Rect[2];
				
				// Hit rectangles sit only at the shown positions, which is why presses are ignored
				// while the buttons move.
				buttons[0] = new Rect(leftShownX-(w>>1),buttonY-(h>>1),w,h);
				buttons[1] = new Rect(rightShownX-(w>>1),buttonY-(h>>1),w,h);
				
				speed = GameView.screenWidth/40;
				
				selected = -1;
				
				slidingIn = true;
				
				state = 2;
				break;
				
			case 2:
				Resources.loadImage(4);
				
				state = 3;
				
				delay = 2000;
				break;
				
			case 3:
				game.changeScreen(new MenuScreen(game, 0, 0, 0));
				break;
				
		}
	}
	
	public final void paint(Graphics g)
	{
		switch (state)
		{
			case 0:
				g.setColor(0xffffff);
				g.fillRect(0,0,GameView.screenWidth,GameView.screenHeight);
				
				g.drawImage(Resources.images[1], GameView.screenWidth >> 1, GameView.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				break;
				
			case 1:
				drawBackground(g);
				
				for (int i = 0; i < 3; i++)
				{
					flags.setFrame(flagFrames[i]);
					
					flags.setPosition(slots[i].x,slots[i].y);
					
					flags.paint(g);
				}

				// the fourth frame has no slot, so the rest shift back by one
				for (int i = 4; i < 6; i++)
				{
					flags.setFrame(flagFrames[i]);
					
					flags.setPosition(slots[i-1].x,slots[i-1].y);
					
					flags.paint(g);
				}

				break;
				
			case 2:
				drawBackground(g);
				
				if (menu.active)
				{
					menu.paint(g);
					
					Resources.fonts[1].drawString(g,Resources.texts[0].getString(3).toCharArray(), GameView.screenWidth >> 1, (GameView.screenHeight >> 1) - (Resources.fonts[1].getLineHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
					
					// Restores the full-screen clip before the buttons are drawn.
					g.setClip(0,0,GameView.screenWidth,GameView.screenHeight);
				}
				
				int w = ((Layer)Resources.sprites[0]).getWidth();
				int h = ((Layer)Resources.sprites[0]).getHeight();
				
				Resources.sprites[0].setFrame(0);
				// leftX, rightX and buttonY are centres, so half the sprite size is taken off for
				// the top-left corner.
				Resources.sprites[0].setPosition(leftX-(w>>1),buttonY-(h>>1));
				Resources.sprites[0].paint(g);
				
				Resources.sprites[0].setFrame(1);
				Resources.sprites[0].setPosition(rightX-(w>>1),buttonY-(h>>1));
				Resources.sprites[0].paint(g);
				break;

			case 3:
				drawBackground(g);
				
				g.drawImage(Resources.images[4], 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
		}
	}
	
	private static void drawBackground(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0,0,GameView.screenWidth,GameView.screenHeight);
		
		// Image 5 rests on image 6, overlapping its upper half; image 7 is pinned to the
		// bottom-right corner.
		g.drawImage(Resources.images[5], 0, GameView.screenHeight - ((Resources.images[6].getHeight() >> 1) + Resources.images[5].getHeight()), Graphics.TOP | Graphics.LEFT);
		
		g.drawImage(Resources.images[6], 0, GameView.screenHeight - (Resources.images[6].getHeight()), Graphics.TOP | Graphics.LEFT);
		
		g.drawImage(Resources.images[7], GameView.screenWidth - (Resources.images[7].getWidth()), GameView.screenHeight - (Resources.images[7].getHeight()), Graphics.TOP | Graphics.LEFT);
	}
	
	public final void press(int x, int y)
	{
		switch (state)
		{
			case 0:
				break;

			case 1:
				
				for (int i = 0; i < slots.length; i++)
				{
					if (slots[i].contains(x, y))
						selected = i;
				}
				break;
				
			case 2:
				// The buttons accept a press only once sliding has stopped.
				if (!slidingIn && !slidingOut)
				{
					for (int i = 0; i < buttons.length; i++)
					{
						if (buttons[i].contains(x, y))
							selected = i;
					}
				}
				break;
		}
		
	}
	
	public final void drag(int x, int y)
	{
		switch (state)
		{
			case 0:
				break;

			case 1:
				// Dragging off the pressed target cancels it, so the following release does
				// nothing.
				if (selected > -1 && !slots[selected].contains(x, y))
					selected = -1;
				break;
				
			case 2:
				if (!slidingIn && !slidingOut && selected > -1 && !buttons[selected].contains(x, y))
					selected = -1;
				break;
		}
	}
	
	public final void release(int x, int y)
	{
		switch (state)
		{
			case 0:
				break;
				
			case 1:
				if (selected > -1)
				{
					// slots skip the fourth language
					if (selected < 3)
						Resources.setLanguage(languages[selected]);
					else
						Resources.setLanguage(languages[selected+1]);

					nextState();
				}
				break;
				
			case 2:
				if (!slidingIn && !slidingOut && selected > -1)
				{
					// Button 0 turns music and sound on and button 1 turns them off; either one
					// hides the panel and starts the slide-out.
					if (selected == 0)
					{
						SoundSettings.defaultsApplied = false;
						SoundSettings.musicEnabled = true;
						SoundSettings.soundEnabled = true;
						
						GameView.sound.setEnabled(true);
						GameView.sound.setPlaying(true);
						
						menu.hide();
					}
					else
					{
						SoundSettings.defaultsApplied = false;
						SoundSettings.musicEnabled = false;
						SoundSettings.soundEnabled = false;
						
						GameView.sound.setEnabled(false);
						GameView.sound.setPlaying(false);
						
						menu.hide();
					}
					
					slidingOut = true;
				}
				break;
				
			case 3:
				break;
		}
	}
}
