/*
 * Runs one board of a layered tile-matching game and then its results screen, with state 0 for
 * play and state 1 for results. GameView drives it through show, update (once per tick), paint,
 * press, pause and resume. show must run first, because it loads fonts, images and sprites, sizes
 * every per-tile array and then either restores a saved session or deals a new board. Tiles are
 * described by parallel arrays indexed by tile number, in which -128 marks an empty slot or a
 * removed or blocked tile. gameMode 0 to 4 selects timing, scoring, save slot and the scripted
 * tutorial (mode 4), and progress, best scores, stats and achievements are stored through
 * SaveRegistry slots.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen implements Renderable {

	// core components
	private GameView game;
	/**
	 * Message panel drawn over the board. buildMessage and layoutHud size it with init, and
	 * showPause, timeOut, resumeFromPause and dismissHint open or close it. update runs its
	 * animate step only while it is active and opening or closing. Several waits poll its
	 * expanded, opening, closing and active flags.
	 */
	private ScrollPanel panel;

	// fonts
	private BitmapFont smallFont;
	private BitmapFont mediumFont;
	private BitmapFont largeFont;
	// images
	private Image backgroundImage;
	private Image footerImage;
	private Image bannerLeft;
	private Image bannerMiddle;
	private Image bannerRight;
	private Image medalIcon;
	// sprites
	private Sprite overlaySprite;
	private Sprite tileSprite;
	private Sprite selectSprite;
	private Sprite bottomSprite;
	private Sprite medalSprite;
	private Sprite rulerSprite;
	private Sprite starSprite;
	private Sprite particleSprite;
	private Sprite backgroundSprite;
	private Sprite barSprite;

	// combo effects
	private ComboEffect[] effects;

	/**
	 * Text area for hintText. buildMessage rebuilds it to sit inside the panel, or centred on
	 * screen once the level is complete.
	 */
	private Rect infoBox;

	/**
	 * Static, so every GameScreen shares one wrapped message. createHintText replaces it on each
	 * show and on each restart.
	 */
	private static WrappedText hintText;

	private Rect titleBox;
	private Rect subtitleBox;
	private Rect statusBox;
	private Rect progressBox;
	private Rect extraBox;
	/**
	 * Results-screen labels, created only by buildLabels once a board is cleared; paint tests each
	 * one for null because before that they do not exist.
	 */
	private static WrappedText titleLabel;
	private static WrappedText subtitleLabel;
	private static WrappedText statusLabel;
	private static WrappedText detailLabel;
	private static WrappedText extraLabel;

	/**
	 * Bottom-bar hit boxes from layoutButtons. Index 0 is the left slot at x 0 (restart when
	 * stuck, and the way on from the last results step), 1 sits at slot1X (undo or shuffle), 2 at
	 * slot2X and 3 at slot3X (menu).
	 */
	private Rect[] buttons;

	// board data
	private byte[] tileLayer, tileColumn, tileRow, tileTypes;
	/**
	 * Indices of matched tiles in match order, two per match, so entries 0 to moveCount-1 are
	 * filled and the rest hold -128; undoMatch pops the last two. The arrays above hold the fixed
	 * layout from loadBoardData in half-face grid units, and tileTypes holds each tile's face
	 * type, -128 when none.
	 */
	private int[]  tileMoves;
	/**
	 * 1 while the tile is on the board, -128 once it has been matched; most loops skip the -128
	 * entries.
	 */
	private byte[] tileActive;
	/**
	 * Sprite frame per tile. computeBlocking sets 1, or 2 for tiles shown as blocked or hidden,
	 * and paintTiles leaves out the face icon only for frame 0.
	 */
	private byte[] tileFrame;
	private int[]  tileScreenX, tileScreenY;
	/**
	 * 1 when the tile can be selected, -128 when it is covered or hemmed in on both sides, as
	 * computeBlocking decides. In the tutorial, hideBlockedTiles and hideAllTiles also force -128.
	 */
	private byte[] tileFree;
	/**
	 * tileDrawX/Y give where a tile is drawn now, and during the deal they move toward
	 * tileScreenX/Y. dealQueue lists the active tiles in deal order, with dealCount entries.
	 * sortedTiles is the back-to-front paint order from buildSortedOrder.
	 */
	private int[]  tileDrawX, tileDrawY, dealQueue, sortedTiles;

	// selection
	private int[]  selectedTiles;
	/**
	 * Holds the tileGroup of the first selection rather than its type; selectTile compares this
	 * value for groups 5 and 6.
	 */
	private byte[] selectedTypes;
	/**
	 * The pair found by the hint search in update. paintTiles makes these two tiles blink, and
	 * selectTile clears each entry when its tile is tapped.
	 */
	private int[]  hintTiles;

	/**
	 * cellSize is used as a shift count in the deal animation, so each step is about 2 to the
	 * power cellSize pixels long. A 320-pixel-high screen gives 320/80 = 4, which is 16 pixels per
	 * tick. margin is passed to every ComboEffect.
	 */
	private int   cellSize, margin;
	/**
	 * 0 while playing, 1 on the results screen. update, paint, paintBackground, paintButtons,
	 * press and pause all switch on it.
	 */
	private int   state;
	private int   tick = 0;
	/**
	 * finishTimer counts ticks after finishLevel, dealTick counts ticks of the deal, and
	 * cycleTimer counts the ticks between automatic results steps.
	 */
	private int   finishTimer, dealTick, cycleTimer;
	/**
	 * -1 means the short wait before leaving a finished level has not started yet. The wait then
	 * sets it to 5 and counts it down to 0.
	 */
	private int   idleTimer = -1;
	private int   slot1X, slot2X, slot3X, bottomY;
	private int   boardOffsetX, boardOffsetY;
	private int   bestScore, matchCount, score, medalTier, bestMedal;
	private int   totalStreak, matchStreak, mistakes, gamesPlayed, maxCombo;
	private int   gameMode;
	/**
	 * combo multiplies the 100 points each match scores. comboStep counts matches toward the next
	 * combo increase. bonusElapsed holds the milliseconds since the last match, and the combo ends
	 * once it reaches 6000.
	 */
	private int   comboStep, bonusElapsed, combo;
	private int   tileCount, roundScore, level;
	private int   maxLayer, minLayer, minColumn, maxColumn, minRow, maxRow;
	private int   shineFrame, moveCount;
	private int   timeLimit, timeRemaining;
	private long  lastTickTime;
	private int   hintCooldown;
	private int   bronzeThreshold, silverThreshold, goldThreshold;
	private int   barWidth, barProgress;
	private int   elapsedTime, totalTime;
	private int   dealCount, dealShown;
	/**
	 * Nesting count raised around save work, undo and shuffle. press only acts on board taps and
	 * the bottom buttons while it is 0.
	 */
	private int   busyDepth = 0;

	// flags
	private boolean gameOver, stuck, shuffleNeeded, paused, bonusActive, hintActive;
	private boolean selecting, updatingLabels, matching, levelComplete;
	private boolean suspended, settling, loading;
	private boolean noUndoBonus, noHintBonus, noShuffleBonus;
	private boolean newRecord = false;

	private int tileSize;

	// layout
	private Rect  boardBox;
	private static WrappedText scoreLabel;

	/**
	 * stage and subStage track the tutorial script, and stageTimer counts ticks before a step
	 * moves on by itself. rewardStage steps through the results sequence 0 to 9, and bonusPoints
	 * is the figure counted up on the results screen.
	 */
	private int stage, subStage, stageTimer, rewardStage, bonusPoints;

	private int sideMargin, ruleTopY, ruleBottomY;

	/**
	 * Ticks left before update tries again to start music that failed to play; 0 means no retry is
	 * due.
	 */
	private int     retryTimer  = 0;
	/**
	 * Indices of newly earned achievements, packed two decimal digits each, or -1 when there are
	 * none; the value is passed to the menu screen.
	 */
	private int     achievementCode = -1;
	private String  titleText, subtitleText, statusText, detailText, extraText;
	private String  comboLabel;
	/**
	 * True while a count-up on the results screen runs. update advances it each tick, and a tap
	 * finishes it at once.
	 */
	private boolean rewardPending;

	/**
	 * Only stores its arguments; resources, the board and any saved session are loaded later in
	 * show. show may also replace level with the level of a restored session.
	 */
	public GameScreen(final GameView game, final int gameMode, final int level) {
		System.out.println("\n \nSCREEN GAME");
		this.game = game;
		this.gameMode = gameMode;
		this.level = level;
	}

	/**
	 * Advances one tick. It first retries music. In play it then runs the panel animation, the
	 * deal, the tutorial script or the clock, the hint and finish checks, the effects and the
	 * particles; on the results screen it drives count-ups and steps. It returns early without
	 * repainting while the game is hidden or the screen is suspended.
	 */
	public final void update(final long deltaMs) {
		if (game.isHidden())
			return;

		// retry starting the music after a failed attempt
		if (!game.isHidden() && retryTimer > 0) {
			// A failed play sets retryTimer to 20, so while the track for the current state keeps
			// failing it is tried again every 20 ticks.
			retryTimer--;
			if (retryTimer == 0) {
				switch (state) {
					case 0:
						// Mode 2 has its own track; every other mode uses the general game track.
						if (gameMode != 2) {
							if (!GameView.sound.isPlaying(AudioAssets.gameMusic)) {
								GameView.sound.stopAll();
								if (!GameView.sound.play(AudioAssets.gameMusic, -1))
									retryTimer = 20;
							}
							break;
						}
						if (!GameView.sound.isPlaying(AudioAssets.timeAttackMusic)) {
							GameView.sound.stopAll();
							if (!GameView.sound.play(AudioAssets.timeAttackMusic, -1))
								retryTimer = 20;
						}
						break;
					case 1:
						if (!GameView.sound.isPlaying(AudioAssets.resultMusic)) {
							GameView.sound.stopAll();
							if (!GameView.sound.play(AudioAssets.resultMusic, -1))
								retryTimer = 20;
						}
						break;
					default:
						break;
				}
			}
		}

		switch (state) {
			case 0:
				if (suspended)
					return;
				tick++;
				if (panel.active && (panel.opening || panel.closing))
					panel.animate();
				// During the deal, queued tiles fly one step per tick and one more tile joins the
				// flight every third tick; a tap can skip all of this (see press).
				if (settling) {
					// deal animation: move the queued tiles towards their places
					if (dealCount > 0) {
						// Only the first dealShown queued tiles move; the rest wait at the start
						// corner.
						for (int i = 0; i < dealShown; i++)
							if (tileDrawX[dealQueue[i]] != tileScreenX[dealQueue[i]]
									|| tileDrawY[dealQueue[i]] != tileScreenY[dealQueue[i]]) {
								int idx = dealQueue[i];
								int dx = tileScreenX[idx] - tileDrawX[idx];
								int dy = tileScreenY[idx] - tileDrawY[idx];
								int stepX = 0, stepY = 0;
								int adx = tileScreenX[idx] - tileDrawX[idx];
								if (adx < 0)
									adx = -adx;
								int ady = tileScreenY[idx] - tileDrawY[idx];
								if (ady < 0)
									ady = -ady;
								// approximate distance to the target
								int distance = adx + ady
										- ((adx > ady ? ady : adx) >> 1);
								if (tileDrawX[idx] != tileScreenX[idx]
										|| tileDrawY[idx] != tileScreenY[idx]) {
									// Each step is the direction scaled to a length of about
									// 2^cellSize. With dx 300 and dy 400, the estimate is 300 +
									// 400 - 150 = 550 against a true 500, and cellSize 4 gives
									// steps of 4800/550 = 8 and 6400/550 = 11. distance cannot be
									// 0 here, because the tile is not yet at its target.
									stepX = (dx << cellSize) / distance;
									stepY = (dy << cellSize) / distance;
								}
								tileDrawX[idx] += stepX;
								tileDrawY[idx] += stepY;
								// Snaps the tile to its target once the gap left on both axes is
								// no larger than the step. The tile therefore never overshoots,
								// and the inequality test above stops moving it.
								if (Math.abs(dx) <= Math.abs(stepX)
										&& Math.abs(dy) <= Math.abs(stepY)) {
									tileDrawX[idx] = tileScreenX[idx];
									tileDrawY[idx] = tileScreenY[idx];
								}
							}
					}
					// Once every tile has been released, waits until all have arrived. It then
					// computes which tiles are free, starts the hint cooldown (15000 ms, not in
					// modes 3 and 4) and checks for moves; press runs the same steps when a tap
					// skips the deal.
					if (dealShown >= dealCount) {
						boolean allDone = true;
						for (int i = 0; i < dealCount; i++)
							if (tileDrawX[dealQueue[i]] != tileScreenX[dealQueue[i]]
									|| tileDrawY[dealQueue[i]] != tileScreenY[dealQueue[i]]) {
								allDone = false;
								break;
							}
						if (allDone) {
							computeBlocking();
							// lastTickTime is reset so that the time spent dealing is not charged
							// to the clock below.
							lastTickTime = System.currentTimeMillis();
							if (gameMode != 4 && gameMode != 3)
								hintCooldown = 15000;
							if (gameMode != 4)
								checkAvailableMoves();
							settling = false;
						}
					} else {
						dealTick++;
						// Releases one more tile every third tick, so 30 queued tiles need 90
						// ticks before the last one leaves the corner.
						if (dealTick % 3 == 0)
							dealShown++;
					}
				} else {
					// In stage 0, every subStage except 3 moves on when stageTimer runs out. In
					// stage 1, subStage 0 moves on by timer and subStages 1 and 2 only once
					// moveCount is 12. After its last step, stage 4 waits like a normal finished
					// level, then deletes the tutorial save and returns to menu screen 1.
					if (gameMode == 4) {
						// tutorial
						switch (stage) {
							case 0:
								if (subStage != 3)
									advanceIntro();
								break;
							case 1:
								if (subStage == 0) {
									advanceIntro();
								} else if (subStage == 1 || subStage == 2) {
									if (moveCount == 12)
										advanceIntro();
								}
								break;
							case 4:
								if (subStage != 0) {
									if (levelComplete) {
										// finishTimer, 240 ticks from finishLevel, delays closing
										// the message. The idleTimer wait begins only once the
										// panel is fully closed.
										if (idleTimer < 0) {
											if (finishTimer > 0)
												finishTimer--;
											else
												dismissHint();
										}
										if (!panel.expanded && !panel.opening
												&& !panel.closing && !panel.active) {
											if (idleTimer < 0)
												idleTimer = 5;
											if (idleTimer > 0) {
												idleTimer--;
											} else {
												// The tutorial save is deleted before leaving, so
												// show finds no session in slot 5 next time.
												deleteSave();
												game.changeScreen(new MenuScreen(game, 1, 0, 0));
												((Canvas) game).repaint();
											}
										}
									}
								}
								break;
							default:
								break;
						}
					} else if (!levelComplete) {
						// The clock, the combo window and the hint search only run while play is
						// live: not suspended, stuck, paused or over, and with tiles left.
						if (!suspended && !stuck && !paused && !gameOver
								&& moveCount < tileCount) {
							// A combo lasts 6000 ms after the last match, since matchSelected sets
							// bonusElapsed back to 0. After that, combo drops back to 1.
							if (bonusActive) {
								if (bonusElapsed < 6000)
									bonusElapsed += System.currentTimeMillis()
											- lastTickTime;
								else {
									bonusActive = false;
									bonusElapsed = 0;
									combo = 1;
								}
							}
							// hint search (not in tutorial or hardcore)
							if (gameMode != 4 && gameMode != 3 && !hintActive) {
								// hintCooldown counts down in real milliseconds. It is reset to
								// 15000 by a tap on a tile, a match, an undo or a shuffle, and a
								// pair is looked for only once it reaches 0.
								if (hintCooldown <= 0) {
									boolean found = false;
									// Scans from the highest index down and takes the first free
									// pair. Both tiles must be active and free, and they must
									// share a type within groups 0 to 4, or be any two tiles of
									// group 5 or any two of group 6. hasFreeMatch and selectTile
									// use the same rule.
									outerLoop: for (int i = tileCount - 1; i >= 0; i--) {
										if (tileFree[i] == -128 || tileActive[i] == -128)
											continue;
										for (int j = tileCount - 1; j >= 0; j--)
											if (tileFree[j] != -128 && tileActive[j] != -128 && i != j
													&& (tileGroup(i) == 0 && tileGroup(j) == 0
															&& tileTypes[i] == tileTypes[j]
													|| tileGroup(i) == 1 && tileGroup(j) == 1
															&& tileTypes[i] == tileTypes[j]
													|| tileGroup(i) == 2 && tileGroup(j) == 2
															&& tileTypes[i] == tileTypes[j]
													|| tileGroup(i) == 3 && tileGroup(j) == 3
															&& tileTypes[i] == tileTypes[j]
													|| tileGroup(i) == 4 && tileGroup(j) == 4
															&& tileTypes[i] == tileTypes[j]
													|| tileGroup(i) == 6 && tileGroup(j) == 6
													|| tileGroup(i) == 5 && tileGroup(j) == 5)) {
												// A hinted tile that is already selected stays
												// selected, and its hint entry is not written;
												// selections that are not part of the pair are
												// dropped.
												if (i != selectedTiles[0] && i != selectedTiles[1])
													hintTiles[0] = i;
												if (j != selectedTiles[0] && j != selectedTiles[1])
													hintTiles[1] = j;
												for (int k = 0; k < 2; k++)
													if (i != selectedTiles[k] && j != selectedTiles[k]
															&& selectedTiles[k] != -128)
														selectedTiles[k] = -128;
												found = true;
												break outerLoop;
											}
									}
									if (found) {
										hintActive = true;
										// Seeing a hint loses the no-hint bonus on the results
										// screen.
										if (noHintBonus)
											noHintBonus = false;
									}
								} else
									hintCooldown -= System.currentTimeMillis()
											- lastTickTime;
							}

							// All three clocks use the same delta since lastTickTime, and
							// lastTickTime is then reset. resumeFromPause also resets it when it
							// closes the panel, so paused time is not counted.
							elapsedTime += System.currentTimeMillis() - lastTickTime;
							totalTime += System.currentTimeMillis() - lastTickTime;
							if (timeRemaining > 0) {
								timeRemaining -= System.currentTimeMillis()
										- lastTickTime;
								// newBoard gives timeRemaining a value only in modes 2 and 4, and
								// mode 4 never reaches this branch, so the countdown and timeOut
								// apply to mode 2 boards.
								if (timeRemaining <= 0) {
									timeRemaining = 0;
									timeOut();
								}
							}
							lastTickTime = System.currentTimeMillis();
						}

						// finish the level once all effects are done
						boolean allDone = true;
						for (int i = 0; i < effects.length; i++)
							if (effects[i].active) {
								allDone = false;
								break;
							}
						if (allDone) {
							// The last pair is removed when moveCount reaches tileCount, but the
							// finish waits until every ComboEffect has ended. It then starts the
							// 240-tick finishTimer, shows a random completion message with a
							// burst, and buildLabels prepares and saves the results. This runs
							// only once, because levelComplete sends later ticks to the branch
							// below.
							if (moveCount == tileCount) {
								finishLevel();
								buildMessage();
								showPause();
								spawnBurst(GameView.screenWidth >> 1,
										panel.getCenterY(), 50, 50, 5, 25, 40);
								buildLabels();
							}
						}
					} else {
						// level complete: wait, close the panel, then show results
						if (idleTimer < 0) {
							// When finishTimer runs out, the message panel is closed. Once it is
							// fully gone, 5 more ticks pass before the particles are cleared,
							// state switches to results and the results music starts.
							if (finishTimer > 0)
								finishTimer--;
							else
								resumeFromPause();
						}
						if (!panel.expanded && !panel.opening
								&& !panel.closing && !panel.active) {
							if (idleTimer < 0)
								idleTimer = 5;
							if (idleTimer > 0) {
								idleTimer--;
							} else {
								Particles.clear();
								state = 1;
								if (!game.isHidden()) {
									GameView.sound.stopAll();
									if (!GameView.sound.play(AudioAssets.resultMusic, -1))
										retryTimer = 20;
								}
							}
						}
					}

					for (int i = 0; i < effects.length; i++)
						if (effects[i].active)
							effects[i].update();
					// shineFrame cycles 0 to 3, one step every second tick, and animates the
					// selection marker.
					if (tick % 2 == 0)
						shineFrame = (shineFrame + 1) % 4;
				}
				Particles.step();
				break;
			case 1:
				if (suspended)
					return;
				tick++;
				// Count-ups run one step per tick. Between them, rewardStage moves on by itself
				// every 40 ticks (cycleTimer) until it reaches 9, where only a tap on buttons[0]
				// continues.
				if (rewardPending && !selecting && !updatingLabels) {
					if (gameMode == 2) {
						// remaining time drained into the medal bar
						int drain = timeLimit / barWidth << 1;
						// The shift binds after the division, so drain is (timeLimit / barWidth) *
						// 2. With 144 tiles timeLimit is 576000, and a 200-pixel bar gives 5760 ms
						// per tick, about two pixels of fill. barProgress climbs to timeRemaining,
						// the time left when the board was cleared.
						if (barProgress + drain < timeRemaining) {
							barProgress += drain;
							updateMedalTier();
						} else {
							barProgress = timeRemaining;
							updateMedalTier();
							rewardPending = false;
						}
					} else if (bonusPoints + 11 < roundScore) {
						// In the other modes, bonusPoints counts up toward roundScore by 11 per
						// tick. In rewardStage 2, score rises with it, so the running score is
						// seen counting. Stages 3 to 5 count only the bonus that advanceReward
						// added to roundScore. The last step lands exactly on roundScore.
						switch (rewardStage) {
							case 2:
								score += 11;
								bonusPoints += 11;
								break;
							case 3:
							case 4:
							case 5:
								bonusPoints += 11;
								break;
							default:
								break;
						}
					} else {
						switch (rewardStage) {
							case 2:
								score = roundScore;
								bonusPoints = roundScore;
								break;
							case 3:
							case 4:
							case 5:
								bonusPoints = roundScore;
								break;
							default:
								break;
						}
						rewardPending = false;
					}
					updateRewardLabel();
				} else if (rewardStage != 9) {
					if (cycleTimer > 0) {
						cycleTimer--;
					} else {
						cycleTimer = 40;
						advanceReward();
					}
				}
				// Particles move only in the stages that follow a burst (7, 8 and 9).
				if (rewardStage == 7 || rewardStage == 9 || rewardStage == 8)
					Particles.step();
				break;
			default:
				return;
		}
		((Canvas) game).repaint();
	}

	/**
	 * Draws the current state. In play the order is background, header, score or time bar, bottom
	 * buttons, tiles, match effects, particles and finally the message panel with its text, so
	 * each later item covers the earlier ones.
	 */
	public final void paint(final Graphics g) {
		switch (state) {
			case 0: {
				paintBackground(g);
				// header sprite tiled across the top
				int headerW = ((Layer) backgroundSprite).getWidth();
				backgroundSprite.setFrame(0);
				// One extra copy covers the remainder: a 240-pixel screen with 64-pixel header
				// pieces draws 240/64 + 1 = 4 copies.
				int headerCount = GameView.screenWidth / headerW + 1;
				for (int it = 0; it < headerCount; it++) {
					backgroundSprite.setPosition(it * headerW, 0);
					backgroundSprite.paint(g);
				}
				if (gameMode == 2) {
					// remaining time shown as progress bar
					int fillWidth = timeRemaining * barWidth / timeLimit;
					// Fill is proportional to the time left: 288000 of 576000 ms on a 200-pixel
					// bar fills 100 pixels.
					paintProgressBar(g, ((Layer) backgroundSprite).getHeight() >> 1,
							fillWidth);
				} else {
					// sprite-based score frame
					int barLeft = GameView.screenWidth >> 5;
					int spaceW = largeFont.measure(" ".toCharArray());
					// The frame is sized for a seven-digit score plus a space on each side, so it
					// keeps its width as the score changes.
					int totalBarW = largeFont.measure("* 0000000".toCharArray())
							+ (spaceW << 1);
					int partW = ((Layer) barSprite).getWidth();
					int fillLeft = barLeft;
					int barTop = (((Layer) backgroundSprite).getHeight() >> 1)
							- (((Layer) barSprite).getHeight() >> 1);
					int midTiles = (totalBarW - (partW << 1)) / partW;

					// left cap
					barSprite.setFrame(0);
					barSprite.setPosition(barLeft, barTop);
					barSprite.paint(g);

					// middle tiles
					barSprite.setFrame(1);
					for (int t = 0; t < midTiles; t++) {
						fillLeft += partW;
						barSprite.setPosition(fillLeft, barTop);
						barSprite.paint(g);
					}

					// right cap
					int capLeft = barLeft + totalBarW - (partW << 1);
					// midTiles uses integer division. An extra middle piece at capLeft covers the
					// leftover width, so the right cap ends exactly at barLeft + totalBarW.
					barSprite.setPosition(capLeft, barTop);
					barSprite.paint(g);
					int capRight = capLeft + partW;
					barSprite.setFrame(2);
					barSprite.setPosition(capRight, barTop);
					barSprite.paint(g);

					// score text
					largeFont.drawString(g, ("* " + score).toCharArray(),
							barLeft + spaceW,
							(((Layer) backgroundSprite).getHeight() >> 1)
									- (largeFont.getLineHeight() >> 1),
							Graphics.TOP | Graphics.LEFT);
					// combo display
					if (combo > 1) {
						// The x position is measured for a two-digit combo (X10), so the label's
						// left edge stays fixed as combo changes.
						int lblX = GameView.screenWidth - barLeft - mediumFont
								.measure((comboLabel + " X10").toCharArray());
						mediumFont.drawString(g,
								(comboLabel + " X" + combo).toCharArray(), lblX,
								(((Layer) backgroundSprite).getHeight() >> 1)
										- (mediumFont.getLineHeight() >> 1),
								Graphics.TOP | Graphics.LEFT);
					}
				}

				paintButtons(g);
				paintTiles(g);
				paintEffects(g);
				Particles.draw(g);
				if (panel.active) {
					panel.paint(g);
					if (gameMode == 4) {
						if (scoreLabel != null) {
							// The offset passed is minus half the height boardBox has left over
							// after the text. The return skips the rest of paint, where only the
							// non-tutorial message remains.
							scoreLabel.setOffset(-(boardBox.height - scoreLabel.getTotalHeight() >> 1));
							scoreLabel.paint(g, boardBox,
									Graphics.HCENTER | Graphics.TOP);
							return;
						}
					} else if (hintText != null)
						hintText.paint(g, infoBox,
								Graphics.HCENTER | Graphics.TOP);
				}
				return;
			}
			case 1: {
				paintBackground(g);
				g.setColor(ColorPalette.textColor);
				g.drawLine(sideMargin, ruleTopY,
						GameView.screenWidth - sideMargin, ruleTopY);
				g.drawLine(sideMargin, ruleBottomY,
						GameView.screenWidth - sideMargin, ruleBottomY);
				paintButtons(g);
				Particles.draw(g);
				if (titleLabel != null)
					titleLabel.paint(g, titleBox,
							Graphics.HCENTER | Graphics.TOP);
				if (subtitleLabel != null)
					subtitleLabel.paint(g, subtitleBox,
							Graphics.HCENTER | Graphics.TOP);
				// In mode 2 the medal bar appears from rewardStage 6 onward, filled from
				// barProgress.
				if (gameMode == 2 && rewardStage >= 6) {
					int fillWidth = barProgress * barWidth / timeLimit;
					paintProgressBar(g,
							subtitleBox.bottom() + (smallFont.getLineHeight() >> 1)
									+ (((Layer) barSprite).getHeight() >> 1),
							fillWidth);
				}
				// The status line blinks: it is shown for 10 ticks out of every 20.
				if (gameMode != 2 && tick % 20 < 10 && statusLabel != null)
					statusLabel.paint(g, statusBox,
							Graphics.HCENTER | Graphics.TOP);
				if (gameMode == 2) {
					// The row shows the better of this run's medal and the stored best. Slots at a
					// quarter, half and three quarters of the width show tiers 1, 2 and 3, and
					// slots not reached use medalFrames[0].
					int tier = medalTier >= bestMedal ? medalTier : bestMedal;
					int medalY = progressBox.centerY()
							- (((Layer) medalSprite).getHeight() >> 1);
					if (tier == 3) {
						medalSprite.setFrame(ColorPalette.medalFrames[3]);
						medalSprite.setPosition(GameView.screenWidth
								- (GameView.screenWidth >> 2)
								- (((Layer) medalSprite).getWidth() >> 1),
								medalY);
						medalSprite.paint(g);
					}
					if (tier >= 2) {
						medalSprite.setFrame(ColorPalette.medalFrames[2]);
						medalSprite.setPosition((GameView.screenWidth >> 1)
								- (((Layer) medalSprite).getWidth() >> 1),
								medalY);
						medalSprite.paint(g);
					}
					if (tier >= 1) {
						medalSprite.setFrame(ColorPalette.medalFrames[1]);
						medalSprite.setPosition((GameView.screenWidth >> 2)
								- (((Layer) medalSprite).getWidth() >> 1),
								medalY);
						medalSprite.paint(g);
					}
					if (tier < 3) {
						medalSprite.setFrame(ColorPalette.medalFrames[0]);
						medalSprite.setPosition(GameView.screenWidth
								- (GameView.screenWidth >> 2)
								- (((Layer) medalSprite).getWidth() >> 1),
								medalY);
						medalSprite.paint(g);
					}
					if (tier < 2) {
						medalSprite.setFrame(ColorPalette.medalFrames[0]);
						medalSprite.setPosition((GameView.screenWidth >> 1)
								- (((Layer) medalSprite).getWidth() >> 1),
								medalY);
						medalSprite.paint(g);
					}
					if (tier < 1) {
						medalSprite.setFrame(ColorPalette.medalFrames[0]);
						medalSprite.setPosition((GameView.screenWidth >> 2)
								- (((Layer) medalSprite).getWidth() >> 1),
								medalY);
						medalSprite.paint(g);
					}
				} else if (detailLabel != null)
					detailLabel.paint(g, progressBox,
							Graphics.HCENTER | Graphics.TOP);
				if (extraLabel != null)
					extraLabel.paint(g, extraBox,
							Graphics.HCENTER | Graphics.TOP);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Sets a full-screen clip before drawing, so the whole background is painted whatever clip the
	 * Graphics arrived with.
	 */
	private void paintBackground(final Graphics g) {
		switch (state) {
			case 0:
				g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(footerImage, 0, GameView.screenHeight,
						Graphics.BOTTOM | Graphics.LEFT);
				return;
			case 1:
				g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
				// The results background is cleared to white, then three banner images are drawn
				// anchored to the bottom edge, the left one raised by half the middle one's
				// height.
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
				// banner border images
				g.drawImage(bannerLeft, 0,
						GameView.screenHeight - ((bannerMiddle.getHeight() >> 1)
								+ bannerLeft.getHeight()),
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(bannerMiddle, 0,
						GameView.screenHeight - bannerMiddle.getHeight(),
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(bannerRight, GameView.screenWidth - bannerRight
						.getWidth(),
						GameView.screenHeight - bannerRight.getHeight(),
						Graphics.TOP | Graphics.LEFT);
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the medal bar centred on baseY. A sprite-built outline extends halfGap beyond the bar
	 * on each side, a ruler fill is clipped to fillWidth pixels from barX, and three stars mark
	 * the bronze, silver and gold thresholds. paint uses it in play for the time left and on the
	 * results screen for barProgress.
	 */
	private void paintProgressBar(final Graphics g, final int baseY,
			final int fillWidth) {
		int gap = GameView.screenWidth < 320 ? 60 : 80;
		if (GameView.screenWidth > GameView.screenHeight)
			gap = 80;
		// halfGap is width/60 on narrow portrait screens and width/80 otherwise: 240 pixels gives
		// 4 and 480 gives 6.
		int halfGap = GameView.screenWidth / gap;
		int barX = (GameView.screenWidth >> 1) - (barWidth >> 1) + halfGap;
		// medal tick positions
		int bronzeX = bronzeThreshold * barWidth / timeLimit;
		// Each threshold is mapped to pixels the same way as the fill. With timeLimit 576000 and
		// barWidth 200, bronze sits 25 pixels in, silver 75 and gold 125.
		int silverX = silverThreshold * barWidth / timeLimit;
		int goldX = goldThreshold * barWidth / timeLimit;
		int[] medalPositions = { barX + bronzeX, barX + silverX,
				barX + goldX };
		// medal icon left of the bar
		g.drawImage(medalIcon, barX - halfGap - (medalIcon.getWidth() >> 1),
				baseY - (medalIcon.getHeight() >> 1),
				Graphics.TOP | Graphics.RIGHT);
		// bar outline
		int barY = baseY - (((Layer) barSprite).getHeight() >> 1);
		int partW = ((Layer) barSprite).getWidth();
		int midTiles = (barWidth + (halfGap << 1) - (partW << 1)) / partW;
		int fillLeft = barX - halfGap;

		barSprite.setFrame(0);
		barSprite.setPosition(fillLeft, barY);
		barSprite.paint(g);

		barSprite.setFrame(1);
		for (int t = 0; t < midTiles; t++) {
			fillLeft += partW;
			barSprite.setPosition(fillLeft, barY);
			barSprite.paint(g);
		}

		fillLeft = barX + barWidth + halfGap - (partW << 1);
		barSprite.setPosition(fillLeft, barY);
		barSprite.paint(g);
		fillLeft += partW;
		barSprite.setFrame(2);
		barSprite.setPosition(fillLeft, barY);
		barSprite.paint(g);

		// fill, clipped to the filled width
		g.setClip(0, 0, barX + fillWidth, GameView.screenHeight);
		int markY = baseY - (((Layer) rulerSprite).getHeight() >> 1);
		partW = ((Layer) rulerSprite).getWidth();
		fillLeft = barX;
		midTiles = (barWidth - (partW << 1)) / partW;

		rulerSprite.setFrame(0);
		rulerSprite.setPosition(barX, markY);
		rulerSprite.paint(g);

		rulerSprite.setFrame(1);
		for (int t = 0; t < midTiles; t++) {
			fillLeft += partW;
			rulerSprite.setPosition(fillLeft, markY);
			rulerSprite.paint(g);
		}

		fillLeft = barX + barWidth - (partW << 1);
		rulerSprite.setPosition(fillLeft, markY);
		rulerSprite.paint(g);
		fillLeft += partW;
		rulerSprite.setFrame(2);
		rulerSprite.setPosition(fillLeft, markY);
		rulerSprite.paint(g);

		// The full-screen clip is restored, so the stars and everything painted later are not cut
		// off at the fill edge.
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		// stars at the threshold positions
		int starY = baseY - (((Layer) starSprite).getHeight() >> 1);
		for (int t = 0; t < 3; t++) {
			starSprite.setFrame(t);
			starSprite.setPosition(medalPositions[t], starY);
			starSprite.paint(g);
		}
	}

	/**
	 * Positions match the rectangles from layoutButtons, so what is drawn lines up with what press
	 * tests. Nothing is drawn until show has loaded bottomSprite.
	 */
	private void paintButtons(final Graphics g) {
		if (bottomSprite == null)
			return;
		switch (state) {
			case 0:
				if (levelComplete)
					break;
				if (gameMode == 4) {
					switch (stage) {
						case 3:
							if (subStage == 1) {
								if (tick % 20 < 10) {
									bottomSprite.setFrame(2);
									bottomSprite.setPosition(slot1X, bottomY);
									bottomSprite.paint(g);
								}
							} else if (subStage == 2) {
								bottomSprite.setFrame(2);
								bottomSprite.setPosition(slot1X, bottomY);
								bottomSprite.paint(g);
							}
							break;
						default:
							break;
					}
				} else if (!stuck && !gameOver) {
					// undo button
					if (gameMode != 3 && moveCount >= 2
							&& moveCount < tileCount) {
						// Undo appears only after the first match and before the board is cleared,
						// and never in mode 3. press applies the same limits except moveCount >=
						// 2, which undoMatch checks itself.
						bottomSprite.setFrame(2);
						bottomSprite.setPosition(slot1X, bottomY);
						bottomSprite.paint(g);
					}
				} else {
					// When stuck or over, the left slot that press treats as restart is drawn. The
					// shuffle face appears in slot 1 only while shuffleNeeded and gameOver are
					// false.
					bottomSprite.setFrame(8);
					bottomSprite.setPosition(0, bottomY);
					bottomSprite.paint(g);
					// shuffle button
					if (gameMode != 3 && !shuffleNeeded && !gameOver) {
						bottomSprite.setFrame(10);
						bottomSprite.setPosition(slot1X, bottomY);
						bottomSprite.paint(g);
					}
				}
				// menu button
				bottomSprite.setFrame(9);
				bottomSprite.setPosition(slot3X, bottomY);
				bottomSprite.paint(g);
				break;
			case 1:
				if (rewardStage == 9) {
					bottomSprite.setFrame(6);
					bottomSprite.setPosition(0, bottomY);
					bottomSprite.paint(g);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the paint order. Layers are taken from the bottom up, and within a layer along
	 * diagonals of constant column + row, so lower layers are drawn first and covered by higher
	 * ones. At most one tile is taken for each layer, column and row, and slots left unfilled are
	 * set to -128, which paintTiles skips.
	 */
	private void buildSortedOrder() {
		sortedTiles = new int[tileCount];
		int sortedCount = 0;
		byte maxLevel = 0;
		for (int i = 0; i < tileCount; i++)
			if (tileLayer[i] > maxLevel)
				maxLevel = tileLayer[i];
		// back to front: by layer, then along the diagonals
		for (int layer = 0; layer <= maxLevel; layer++)
			for (int rowSum = minLayer; rowSum <= maxColumn + maxRow;
					rowSum++) {
				// Each diagonal is walked from its largest column down to column 0 while the row
				// counts up. Diagonal 3 visits (3,0), (2,1), (1,2) and (0,3); diagonals run from
				// minLayer up to maxColumn + maxRow.
				int col = rowSum;
				int rRow = 0;
				while (col >= 0) {
					for (int i = 0; i < tileCount; i++)
						if (tileLayer[i] == layer && tileColumn[i] == col
								&& tileRow[i] == rRow) {
							sortedTiles[sortedCount] = i;
							sortedCount++;
							break;
						}
					col--;
					rRow++;
				}
			}
		for (int i = sortedCount; i < tileCount; i++)
			sortedTiles[i] = -128;
	}

	/**
	 * Walks sortedTiles, so overlapping tiles are drawn back to front. Removed tiles are skipped.
	 * Hinted tiles are drawn only in the first 10 of every 20 ticks, except during the deal, when
	 * every tile is drawn.
	 */
	private void paintTiles(final Graphics g) {
		for (int i = 0; i < tileCount; i++) {
			if (sortedTiles[i] != -128 && tileActive[sortedTiles[i]] != -128
					&& (settling
							|| sortedTiles[i] != hintTiles[0]
									&& sortedTiles[i] != hintTiles[1]
							|| (sortedTiles[i] == hintTiles[0]
									|| sortedTiles[i] == hintTiles[1])
									&& tick % 20 < 10)) {
				tileSprite.setFrame(tileFrame[sortedTiles[i]]);
				tileSprite.setPosition(tileDrawX[sortedTiles[i]],
						tileDrawY[sortedTiles[i]]);
				tileSprite.paint(g);
				// face icon in the centre of the tile
				if (tileFrame[sortedTiles[i]] != 0 && tileTypes[sortedTiles[i]] != -128) {
					// The face icon is centred on the tile's face, which is the sprite size less
					// the tileSize edge. A 45 by 60 sprite has tileSize 4 and a face of 41 by 56.
					int smX = tileDrawX[sortedTiles[i]]
							+ (((Layer) tileSprite).getWidth() - tileSize >> 1)
							- (((Layer) overlaySprite).getWidth() >> 1);
					int smY = tileDrawY[sortedTiles[i]]
							+ (((Layer) tileSprite).getHeight() - tileSize >> 1)
							- (((Layer) overlaySprite).getHeight() >> 1);
					overlaySprite.setFrame(tileTypes[sortedTiles[i]]);
					overlaySprite.setPosition(smX, smY);
					overlaySprite.paint(g);
				}
				// selection marker
				if (selectedTiles[0] != -128 && sortedTiles[i] == selectedTiles[0]
						|| selectedTiles[1] != -128 && sortedTiles[i] == selectedTiles[1]) {
					selectSprite.setFrame(shineFrame);
					selectSprite.setPosition(tileDrawX[sortedTiles[i]],
							tileDrawY[sortedTiles[i]]);
					selectSprite.paint(g);
				}
			}
		}
	}

	private void paintEffects(final Graphics g) {
		for (int it = 0; it < effects.length; it++) {
			if (effects[it].active)
				effects[it].draw(g);
		}
	}

	/**
	 * Handles a tap at screen coordinates, ignoring it while loading, while a selection is
	 * processed or while results labels are rebuilt. In play the menu slot is checked first, then
	 * a tap during the deal only skips the deal, the tutorial script handles its own taps, and an
	 * open message is closed. Otherwise the tap goes to tile selection, undo, restart or shuffle.
	 */
	public final void press(final int x, final int y) {
		if (loading || selecting || updatingLabels)
			return;

		switch (state) {
			case 0:
				// The menu slot saves the session and leaves for menu screen 8, unless the level
				// is already complete.
				if (buttons[3].contains(x, y)) {
					if (!levelComplete) {
						startLevelOverlay();
						return;
					}
					break;
				}
				if (!buttons[3].contains(x, y) && !suspended) {
					// finish the deal animation at once
					if (settling) {
						for (int it = 0; it < dealCount; it++) {
							tileDrawX[dealQueue[it]] = tileScreenX[dealQueue[it]];
							tileDrawY[dealQueue[it]] = tileScreenY[dealQueue[it]];
						}
						// These are the same steps as at the end of the deal in update, so
						// skipping leaves the same state as waiting; the tap does nothing more.
						computeBlocking();
						lastTickTime = System.currentTimeMillis();
						if (gameMode != 4 && gameMode != 3)
							hintCooldown = 15000;
						if (gameMode != 4)
							checkAvailableMoves();
						settling = false;
						return;
					}
					// tutorial
					if (gameMode == 4) {
						// Each tutorial step accepts only its own input. Text steps advance on any
						// tap, matching steps pass the tap to selectTile unless two tiles are
						// already selected, and stage 3 subStage 1 waits for the undo slot
						// (buttons[1]).
						switch (stage) {
							case 0:
								switch (subStage) {
									case 3:
									case 4:
										if (selectedTiles[0] != -128 && selectedTiles[1] != -128)
											break;
										selectTile(x, y);
										return;
									default:
										advanceStage();
										return;
								}
								break;
							case 1:
								switch (subStage) {
									case 0:
										advanceStage();
										return;
									case 1:
										if (selectedTiles[0] != -128 && selectedTiles[1] != -128)
											break;
										selectTile(x, y);
										return;
									case 2:
										if (moveCount < 12) {
											if (selectedTiles[0] != -128 && selectedTiles[1] != -128)
												break;
											selectTile(x, y);
											return;
										}
										advanceStage();
										break;
									default:
										break;
								}
								return;
							case 2:
								if (selectedTiles[0] != -128 && selectedTiles[1] != -128)
									break;
								selectTile(x, y);
								return;
							case 3:
								switch (subStage) {
									case 1:
										if (buttons[1].contains(x, y)) {
											undoMatch();
											advanceStage();
											return;
										}
										break;
									default:
										if (selectedTiles[0] != -128 && selectedTiles[1] != -128)
											break;
										selectTile(x, y);
										return;
								}
								break;
							case 4:
								switch (subStage) {
									case 0:
										if (selectedTiles[0] != -128 && selectedTiles[1] != -128)
											break;
										selectTile(x, y);
										return;
									case 1:
										if (!levelComplete) {
											advanceStage();
											return;
										}
										dismissHint();
										break;
									default:
										break;
								}
								break;
							default:
								break;
						}
						return;
					}
					// A tap while the ordinary message is open only closes it; stuck and game-over
					// panels stay until a button is used.
					if (paused && !stuck && !gameOver) {
						resumeFromPause();
						return;
					}
					if (!levelComplete && busyDepth == 0) {
						if (!stuck && !gameOver) {
							if (!selecting && !matching && !suspended) {
								// selectTile runs before the undo test, so a tap in the undo slot
								// also selects any tile under that point.
								selectTile(x, y);
								// undo button
								if (buttons[1].contains(x, y) && gameMode != 3
										&& moveCount < tileCount) {
									undoMatch();
									return;
								}
							}
							break;
						}
						// restart button
						if (buttons[0].contains(x, y)) {
							// Restart from a stuck or game-over board. It records an abandoned
							// game in slot 6, then deals a new board. busyDepth is raised twice
							// and lowered twice, once around the stats save and once around the
							// whole rebuild.
							busyDepth++;
							busyDepth++;
							SaveRegistry.openSlot(6);
							if (!SaveRegistry.slots[6].storeExists())
								SaveRegistry.slots[6].recreate();
							if (SaveRegistry.slots[6].load()) {
								SaveRegistry.scoresStore.addAbandoned(gameMode);
								SaveRegistry.slots[6].save();
							}
							SaveRegistry.closeSlot(6);
							busyDepth--;
							// newBoard must run before the setup below. resetBoard comes last: it
							// hides every tile and starts the deal, and the end of the deal
							// recomputes blocking.
							newBoard();
							if (gameMode == 4) {
								roundScore = 0;
								stage = 0;
								subStage = 0;
								layoutHud();
								hideAllTiles();
								stageTimer = 240;
								showPause();
								hideBlockedTiles();
							} else {
								resumeFromPause();
								paused = false;
							}
							clearSelectionAndDeps();
							resetHint();
							createHintText();
							buildMessage();
							createEffects();
							suspended = false;
							buildSortedOrder();
							resetBoard();
							busyDepth--;
						}
						// shuffle button
						if (!shuffleNeeded && !gameOver && buttons[1].contains(x, y)
								&& gameMode != 3) {
							// Shuffle is offered only while stuck with shuffleNeeded false, and
							// never in mode 3.
							shuffleTiles();
							return;
						}
					}
				}
				break;
			case 1: {
				// On the last results step only buttons[0] continues, and any other tap is
				// ignored.
				if (rewardStage == 9 && !buttons[0].contains(x, y) || selecting
						|| updatingLabels)
					break;
				// A tap during a count-up jumps straight to its end value instead of advancing the
				// sequence.
				if (rewardPending) {
					// reveal the reward animation at once
					rewardPending = false;
					switch (rewardStage) {
						case 2:
							score = roundScore;
							bonusPoints = roundScore;
							break;
						case 3:
						case 4:
						case 5:
							bonusPoints = roundScore;
							break;
						case 6:
							barProgress = timeRemaining;
							updateMedalTier();
							break;
						default:
							break;
					}
					updateRewardLabel();
					return;
				}
				if (rewardStage != 9) {
					advanceReward();
					return;
				}
				// From here the run is committed to storage. submitPlayTime, incrementCount,
				// addAndRecordBest (with the total time in seconds) and incrementWins each update
				// slot 6 in their own open, load, save and close cycle.
				submitPlayTime();
				busyDepth++;
				SaveRegistry.openSlot(6);
				if (!SaveRegistry.slots[6].storeExists())
					SaveRegistry.slots[6].recreate();
				if (SaveRegistry.slots[6].load()) {
					SaveRegistry.scoresStore.incrementCount(gameMode);
					SaveRegistry.slots[6].save();
				}
				SaveRegistry.closeSlot(6);
				busyDepth--;
				busyDepth++;
				SaveRegistry.openSlot(6);
				if (!SaveRegistry.slots[6].storeExists())
					SaveRegistry.slots[6].recreate();
				if (SaveRegistry.slots[6].load()) {
					SaveRegistry.scoresStore.addAndRecordBest(gameMode,
							totalTime / 1000);
					SaveRegistry.slots[6].save();
				}
				SaveRegistry.closeSlot(6);
				busyDepth--;
				busyDepth++;
				SaveRegistry.openSlot(6);
				if (!SaveRegistry.slots[6].storeExists())
					SaveRegistry.slots[6].recreate();
				if (SaveRegistry.slots[6].load()) {
					SaveRegistry.scoresStore.incrementWins(gameMode);
					SaveRegistry.slots[6].save();
				}
				SaveRegistry.closeSlot(6);
				busyDepth--;
				// Mode 2 keeps the best medal tier per level in slot 9. The other modes keep the
				// best roundScore per level in slot 7, 8 or 10 for modes 0, 1 and 3, and add
				// roundScore to a running total in slot 6.
				if (gameMode == 2) {
					// save best medal tier
					if (medalTier > bestMedal) {
						SaveRegistry.openSlot(9);
						if (!SaveRegistry.slots[9].storeExists())
							SaveRegistry.slots[9].recreate();
						SaveRegistry.timeAttackScores.setMedal(level, medalTier);
						SaveRegistry.slots[9].save();
						SaveRegistry.closeSlot(9);
						System.out.println("SAVED NEW MEDAL");
					}
				} else {
					// save best score
					if (roundScore > bestScore) {
						switch (gameMode) {
							case 0:
								SaveRegistry.openSlot(7);
								if (!SaveRegistry.slots[7].storeExists())
									SaveRegistry.slots[7].recreate();
								SaveRegistry.challengeScores.setValue(level, roundScore);
								SaveRegistry.slots[7].save();
								SaveRegistry.closeSlot(7);
								break;
							case 1:
								SaveRegistry.openSlot(8);
								if (!SaveRegistry.slots[8].storeExists())
									SaveRegistry.slots[8].recreate();
								SaveRegistry.singleGameScores.setValue(level, roundScore);
								SaveRegistry.slots[8].save();
								SaveRegistry.closeSlot(8);
								break;
							case 3:
								SaveRegistry.openSlot(10);
								if (!SaveRegistry.slots[10].storeExists())
									SaveRegistry.slots[10].recreate();
								SaveRegistry.hardcoreScores.setValue(level, roundScore);
								SaveRegistry.slots[10].save();
								SaveRegistry.closeSlot(10);
								break;
							default:
								break;
						}
						System.out.println("SAVED NEW BEST SCORE");
					}
					// add to the total score
					busyDepth++;
					SaveRegistry.openSlot(6);
					if (!SaveRegistry.slots[6].storeExists())
						SaveRegistry.slots[6].recreate();
					if (SaveRegistry.slots[6].load()) {
						SaveRegistry.scoresStore.addTotal(gameMode, roundScore);
						SaveRegistry.slots[6].save();
					}
					SaveRegistry.closeSlot(6);
					busyDepth--;
				}
				// unlock the next level
				busyDepth++;
				// The next level is unlocked in modes 0, 2 and 3, only while it is still locked
				// and the current level is below 99.
				switch (gameMode) {
					case 0:
						SaveRegistry.openSlot(7);
						if (!SaveRegistry.slots[7].storeExists())
							SaveRegistry.slots[7].recreate();
						if (level < 99
								&& SaveRegistry.challengeScores.isLocked(level + 1)) {
							SaveRegistry.challengeScores.unlock(level + 1);
							System.out.println("UNLOCKED NEW LEVEL");
						}
						SaveRegistry.slots[7].save();
						SaveRegistry.closeSlot(7);
						break;
					case 2:
						SaveRegistry.openSlot(9);
						if (!SaveRegistry.slots[9].storeExists())
							SaveRegistry.slots[9].recreate();
						if (level < 99
								&& SaveRegistry.timeAttackScores.isLocked(level + 1)) {
							SaveRegistry.timeAttackScores.unlock(level + 1);
							System.out.println("UNLOCKED NEW LEVEL");
						}
						SaveRegistry.slots[9].save();
						SaveRegistry.closeSlot(9);
						break;
					case 3:
						SaveRegistry.openSlot(10);
						if (!SaveRegistry.slots[10].storeExists())
							SaveRegistry.slots[10].recreate();
						if (level < 99
								&& SaveRegistry.hardcoreScores.isLocked(level + 1)) {
							SaveRegistry.hardcoreScores.unlock(level + 1);
							System.out.println("UNLOCKED NEW LEVEL");
						}
						SaveRegistry.slots[10].save();
						SaveRegistry.closeSlot(10);
						break;
					default:
						break;
				}
				busyDepth--;
				// The session save is deleted, so show will not restore this finished board.
				deleteSave();
				// check achievements
				boolean[] achievements = new boolean[15];
				// Only achievements not already recorded in slot 6 are set. The streaks and
				// gamesPlayed are updated first because some checks depend on them, and they are
				// then saved back with setState.
				boolean[] prevAchievements = new boolean[15];
				for (int i = 0; i < 15; i++) {
					achievements[i] = false;
					prevAchievements[i] = false;
				}
				StatsData sd = null;
				SaveRegistry.openSlot(6);
				if (!SaveRegistry.slots[6].storeExists())
					SaveRegistry.slots[6].recreate();
				if (SaveRegistry.slots[6].load())
					sd = SaveRegistry.scoresStore.getStats();
				SaveRegistry.closeSlot(6);
				if (sd != null) {
					for (int i = 0; i < 15; i++)
						prevAchievements[i] = sd.achievements[i];
				}
				// totalStreak grows only on a gold medal (tier 3) that beats the stored best.
				// matchStreak grows on a board finished without undo in modes 0 to 2, and
				// gamesPlayed grows on any finish outside the tutorial.
				if (gameMode == 2 && medalTier == 3 && medalTier > bestMedal)
					totalStreak++;
				if (gameMode != 3 && gameMode != 4 && noUndoBonus)
					matchStreak++;
				if (gameMode != 4)
					gamesPlayed++;
				if (!prevAchievements[0] && gameMode == 0 && level == 0)
					achievements[0] = true;
				if (!prevAchievements[1] && gameMode == 0 && level == 9)
					achievements[1] = true;
				if (!prevAchievements[2] && gameMode == 0 && level == 99)
					achievements[2] = true;
				if (!prevAchievements[3] && gameMode == 3 && level == 0)
					achievements[3] = true;
				if (!prevAchievements[4] && gameMode == 3 && level == 99)
					achievements[4] = true;
				if (!prevAchievements[5] && gameMode == 2 && medalTier == 3)
					achievements[5] = true;
				if (!prevAchievements[6] && gameMode == 2 && medalTier == 3
						&& totalStreak >= 5)
					achievements[6] = true;
				if (!prevAchievements[7] && gameMode == 2 && medalTier == 3
						&& totalStreak >= 100)
					achievements[7] = true;
				if (!prevAchievements[8] && gameMode != 3 && gameMode != 4
						&& noUndoBonus)
					achievements[8] = true;
				if (!prevAchievements[9] && gameMode != 3 && gameMode != 4
						&& noUndoBonus && matchStreak >= 5)
					achievements[9] = true;
				if (!prevAchievements[10] && gameMode != 3 && gameMode != 4
						&& !noUndoBonus && mistakes == 2)
					achievements[10] = true;
				if (!prevAchievements[11] && gameMode != 4 && gamesPlayed >= 3)
					achievements[11] = true;
				if (!prevAchievements[12] && maxCombo >= 3)
					achievements[12] = true;
				if (!prevAchievements[13] && maxCombo >= 5)
					achievements[13] = true;
				if (!prevAchievements[14] && maxCombo >= 10)
					achievements[14] = true;
				// save stats
				SaveRegistry.openSlot(6);
				if (!SaveRegistry.slots[6].storeExists())
					SaveRegistry.slots[6].recreate();
				if (SaveRegistry.slots[6].load()) {
					SaveRegistry.scoresStore.setState(totalStreak, matchStreak,
							gamesPlayed);
					SaveRegistry.slots[6].save();
				}
				SaveRegistry.closeSlot(6);
				// encode the new achievements, two digits each
				achievementCode = -1;
				// Indices are packed from the highest down, two decimal digits each. New
				// achievements 12 and 3 give 12, then 12 * 100 + 3 = 1203. A lone index 0 gives 0,
				// which is why -1 stands for none.
				for (int i = achievements.length - 1; i >= 0; i--)
					if (achievements[i]) {
						if (achievementCode == -1)
							achievementCode = i;
						else
							achievementCode = achievementCode * 100 + i;
					}
				if (achievementCode != -1)
					newRecord = true;
				// A new achievement leads to menu screen 13 with the code. Otherwise mode 1
				// returns to screen 1, and the other modes go to screen 7 with the next level.
				if (newRecord)
					game.changeScreen(new MenuScreen(game, 13, gameMode,
							achievementCode));
				else if (gameMode != 1)
					game.changeScreen(new MenuScreen(game, 7, gameMode,
							level + 1));
				else
					game.changeScreen(new MenuScreen(game, 1, gameMode, 0));
				((Canvas) game).repaint();
				break;
			}
			default:
				break;
		}
	}

	public final void drag(final int x, final int y) {
	}

	public final void release(final int x, final int y) {
	}

	/**
	 * Suspends the board so update stops, saves the session and the play time, then hands over to
	 * menu screen 8 with the mode and level.
	 */
	private void startLevelOverlay() {
		suspended = true;
		saveGame();
		submitPlayTime();
		game.changeScreen(new MenuScreen(game, 8, gameMode, level));
		((Canvas) game).repaint();
	}

	/**
	 * Releases cached resources and stops all sound when the screen is left.
	 */
	public final void hide() {
		Resources.clearCache();
		GameView.sound.stopAll();
	}

	/**
	 * Prepares the screen: starts the music, loads fonts, images and sprites and reads the streak
	 * stats, then restores this mode's saved session or deals a fresh board. loading stays true
	 * throughout, so press ignores taps until everything exists.
	 */
	public final void show() {
		loading = true;
		if (!game.isHidden()) {
			GameView.sound.stopAll();
			if (gameMode != 2) {
				if (!GameView.sound.play(AudioAssets.gameMusic, -1))
					retryTimer = 20;
			} else if (!GameView.sound.play(AudioAssets.timeAttackMusic, -1))
				retryTimer = 20;
		}
		panel = new ScrollPanel(ColorPalette.backgroundColor, ColorPalette.highlightColor);
		Particles.clear();
		// Screens up to 640 pixels high use height/80, taller ones height/120: 320 gives 4 and 800
		// gives 6. This value sets the deal speed through the shift in update.
		cellSize = GameView.screenHeight <= 640 ? GameView.screenHeight / 80
				: GameView.screenHeight / 120;
		margin = GameView.screenHeight / 20;
		Resources.loadLevelData(0);
		Resources.loadFonts(new int[] { 0, 1, 2 });
		smallFont = Resources.fonts[0];
		mediumFont = Resources.fonts[1];
		largeFont = Resources.fonts[2];
		Resources.loadImages(new int[] { 14, 5, 6, 7, 20 });
		footerImage = Resources.images[14];
		bannerLeft = Resources.images[5];
		bannerMiddle = Resources.images[6];
		bannerRight = Resources.images[7];
		medalIcon = Resources.images[20];
		// A seasonal background replaces the level one. Otherwise the image is chosen by level in
		// bands of 20, falling back to image 15 when the chosen one did not load.
		if (SoundSettings.seasonalBackground) {
			Resources.loadImage(13);
			backgroundImage = Resources.images[13];
		} else {
			if (level < 20) {
				Resources.loadImage(15);
				backgroundImage = Resources.images[15];
			} else if (level < 40) {
				Resources.loadImage(16);
				backgroundImage = Resources.images[16];
			} else if (level < 60) {
				Resources.loadImage(17);
				backgroundImage = Resources.images[17];
			} else if (level < 80) {
				Resources.loadImage(18);
				backgroundImage = Resources.images[18];
			} else {
				Resources.loadImage(19);
				backgroundImage = Resources.images[19];
			}
			if (backgroundImage == null) {
				Resources.loadImage(15);
				backgroundImage = Resources.images[15];
			}
		}
		// All image and sprite loads must finish before computeSpeeds, computeTileSize,
		// layoutButtons and layoutTiles below, which read the sizes of medalIcon, tileSprite,
		// bottomSprite and backgroundSprite.
		Resources.loadSprites(new int[] { 17, 16, 15, 0, 9, 12, 13, 14, 6, 18 });
		overlaySprite = Resources.sprites[17];
		tileSprite = Resources.sprites[16];
		selectSprite = Resources.sprites[15];
		bottomSprite = Resources.sprites[0];
		medalSprite = Resources.sprites[12];
		rulerSprite = Resources.sprites[13];
		starSprite = Resources.sprites[14];
		particleSprite = Resources.sprites[6];
		backgroundSprite = Resources.sprites[9];
		barSprite = Resources.sprites[18];
		rewardStage = 0;
		suspended = false;
		updatingLabels = false;
		totalStreak = 0;
		matchStreak = 0;
		gamesPlayed = 0;
		StatsData sd = null;
		SaveRegistry.openSlot(6);
		if (!SaveRegistry.slots[6].storeExists())
			SaveRegistry.slots[6].recreate();
		if (SaveRegistry.slots[6].load())
			sd = SaveRegistry.scoresStore.getStats();
		SaveRegistry.closeSlot(6);
		if (sd != null) {
			totalStreak = sd.totalStreak;
			matchStreak = sd.matchStreak;
			gamesPlayed = sd.gamesPlayed;
		}
		// The three end-of-board bonuses start as available only in modes 0, 1 and 2. A restored
		// session then overwrites them in modes 0, 1 and 3.
		if (gameMode != 0 && gameMode != 1 && gameMode != 2) {
			noUndoBonus = false;
			noHintBonus = false;
			noShuffleBonus = false;
		} else {
			noUndoBonus = true;
			noHintBonus = true;
			noShuffleBonus = true;
		}
		comboLabel = Resources.texts[0].getString(127);
		// attempt to load a saved session
		busyDepth++;
		boolean hasRecord = false;
		// Each mode has its own save slot, 1 to 5, holding a single session as its first element.
		// Mode 2 also restores gameOver, mode 3 zeroes mistakes and clears the bonuses, and mode 4
		// adds the tutorial stage, subStage and stageTimer.
		switch (gameMode) {
			case 0: {
				SaveRecord rec = null;
				SaveRegistry.openSlot(1);
				if (!SaveRegistry.slots[1].storeExists())
					SaveRegistry.slots[1].recreate();
				if (SaveRegistry.slots[1].load())
					rec = SaveRegistry.challengeStore.getSave();
				SaveRegistry.closeSlot(1);
				if (rec != null) {
					level = rec.level;
					matchCount = rec.matchCount;
					score = rec.score;
					timeRemaining = rec.timeRemaining;
					moveCount = rec.moveCount;
					tileCount = rec.tileCount;
					state = rec.state;
					comboStep = rec.comboStep;
					bonusElapsed = rec.bonusElapsed;
					combo = rec.combo;
					rewardStage = rec.rewardStage;
					roundScore = rec.roundScore;
					bonusPoints = rec.bonusPoints;
					mistakes = rec.mistakes;
					maxCombo = rec.maxCombo;
					totalTime = rec.totalTime;
					// Only types, moves, active flags and selections are saved. Positions come
					// from loadBoardData, which reads the saved level's layout and sets tileCount
					// again from it.
					tileTypes = new byte[tileCount];
					tileMoves = new int[tileCount];
					tileActive = new byte[tileCount];
					selectedTiles = new int[2];
					selectedTypes = new byte[2];
					hintTiles = new int[2];
					for (int i = 0; i < tileCount; i++)
						tileTypes[i] = rec.tileTypes[i];
					for (int i = 0; i < tileCount; i++)
						tileMoves[i] = rec.tileMoves[i];
					for (int i = 0; i < tileCount; i++)
						tileActive[i] = rec.tileActive[i];
					for (int i = 0; i < 2; i++)
						selectedTiles[i] = rec.selectedTiles[i];
					for (int i = 0; i < 2; i++)
						selectedTypes[i] = rec.selectedTypes[i];
					for (int i = 0; i < 2; i++)
						hintTiles[i] = rec.hintTiles[i];
					stuck = rec.stuck;
					shuffleNeeded = rec.shuffleNeeded;
					hintActive = rec.hintActive;
					paused = rec.paused;
					levelComplete = rec.levelComplete;
					noUndoBonus = rec.noUndoBonus;
					noHintBonus = rec.noHintBonus;
					noShuffleBonus = rec.noShuffleBonus;
					hasRecord = true;
				}
				break;
			}
			case 1: {
				SaveRecord rec = null;
				SaveRegistry.openSlot(2);
				if (!SaveRegistry.slots[2].storeExists())
					SaveRegistry.slots[2].recreate();
				if (SaveRegistry.slots[2].load())
					rec = SaveRegistry.singleGameStore.getSave();
				SaveRegistry.closeSlot(2);
				if (rec != null) {
					level = rec.level;
					matchCount = rec.matchCount;
					score = rec.score;
					timeRemaining = rec.timeRemaining;
					moveCount = rec.moveCount;
					tileCount = rec.tileCount;
					state = rec.state;
					comboStep = rec.comboStep;
					bonusElapsed = rec.bonusElapsed;
					combo = rec.combo;
					rewardStage = rec.rewardStage;
					roundScore = rec.roundScore;
					bonusPoints = rec.bonusPoints;
					mistakes = rec.mistakes;
					maxCombo = rec.maxCombo;
					totalTime = rec.totalTime;
					tileTypes = new byte[tileCount];
					tileMoves = new int[tileCount];
					tileActive = new byte[tileCount];
					selectedTiles = new int[2];
					selectedTypes = new byte[2];
					hintTiles = new int[2];
					for (int i = 0; i < tileCount; i++)
						tileTypes[i] = rec.tileTypes[i];
					for (int i = 0; i < tileCount; i++)
						tileMoves[i] = rec.tileMoves[i];
					for (int i = 0; i < tileCount; i++)
						tileActive[i] = rec.tileActive[i];
					for (int i = 0; i < 2; i++)
						selectedTiles[i] = rec.selectedTiles[i];
					for (int i = 0; i < 2; i++)
						selectedTypes[i] = rec.selectedTypes[i];
					for (int i = 0; i < 2; i++)
						hintTiles[i] = rec.hintTiles[i];
					stuck = rec.stuck;
					shuffleNeeded = rec.shuffleNeeded;
					hintActive = rec.hintActive;
					paused = rec.paused;
					levelComplete = rec.levelComplete;
					noUndoBonus = rec.noUndoBonus;
					noHintBonus = rec.noHintBonus;
					noShuffleBonus = rec.noShuffleBonus;
					hasRecord = true;
				}
				break;
			}
			case 2: {
				LevelRecord rec = null;
				SaveRegistry.openSlot(3);
				if (!SaveRegistry.slots[3].storeExists())
					SaveRegistry.slots[3].recreate();
				if (SaveRegistry.slots[3].load())
					rec = SaveRegistry.timeAttackStore.getFirst();
				SaveRegistry.closeSlot(3);
				if (rec != null) {
					level = rec.level;
					matchCount = rec.matchCount;
					score = rec.score;
					timeRemaining = rec.timeRemaining;
					moveCount = rec.moveCount;
					tileCount = rec.tileCount;
					state = rec.state;
					comboStep = rec.comboStep;
					bonusElapsed = rec.bonusElapsed;
					combo = rec.combo;
					rewardStage = rec.rewardStage;
					roundScore = rec.roundScore;
					bonusPoints = rec.bonusPoints;
					mistakes = rec.mistakes;
					maxCombo = rec.maxCombo;
					totalTime = rec.totalTime;
					tileTypes = new byte[tileCount];
					tileMoves = new int[tileCount];
					tileActive = new byte[tileCount];
					selectedTiles = new int[2];
					selectedTypes = new byte[2];
					hintTiles = new int[2];
					for (int i = 0; i < tileCount; i++)
						tileTypes[i] = rec.tileTypes[i];
					for (int i = 0; i < tileCount; i++)
						tileMoves[i] = rec.tileMoves[i];
					for (int i = 0; i < tileCount; i++)
						tileActive[i] = rec.tileActive[i];
					for (int i = 0; i < 2; i++)
						selectedTiles[i] = rec.selectedTiles[i];
					for (int i = 0; i < 2; i++)
						selectedTypes[i] = rec.selectedTypes[i];
					for (int i = 0; i < 2; i++)
						hintTiles[i] = rec.hintTiles[i];
					gameOver = rec.gameOver;
					stuck = rec.stuck;
					shuffleNeeded = rec.shuffleNeeded;
					hintActive = rec.hintActive;
					paused = rec.paused;
					levelComplete = rec.levelComplete;
					hasRecord = true;
				}
				break;
			}
			case 3: {
				SaveRecord rec = null;
				SaveRegistry.openSlot(4);
				if (!SaveRegistry.slots[4].storeExists())
					SaveRegistry.slots[4].recreate();
				if (SaveRegistry.slots[4].load())
					rec = SaveRegistry.hardcoreStore.getFirst();
				SaveRegistry.closeSlot(4);
				if (rec != null) {
					level = rec.level;
					matchCount = rec.matchCount;
					score = rec.score;
					timeRemaining = rec.timeRemaining;
					moveCount = rec.moveCount;
					tileCount = rec.tileCount;
					state = rec.state;
					comboStep = rec.comboStep;
					bonusElapsed = rec.bonusElapsed;
					combo = rec.combo;
					rewardStage = rec.rewardStage;
					roundScore = rec.roundScore;
					bonusPoints = rec.bonusPoints;
					mistakes = 0;
					maxCombo = rec.maxCombo;
					totalTime = rec.totalTime;
					tileTypes = new byte[tileCount];
					tileMoves = new int[tileCount];
					tileActive = new byte[tileCount];
					selectedTiles = new int[2];
					selectedTypes = new byte[2];
					hintTiles = new int[2];
					for (int i = 0; i < tileCount; i++)
						tileTypes[i] = rec.tileTypes[i];
					for (int i = 0; i < tileCount; i++)
						tileMoves[i] = rec.tileMoves[i];
					for (int i = 0; i < tileCount; i++)
						tileActive[i] = rec.tileActive[i];
					for (int i = 0; i < 2; i++)
						selectedTiles[i] = rec.selectedTiles[i];
					for (int i = 0; i < 2; i++)
						selectedTypes[i] = rec.selectedTypes[i];
					for (int i = 0; i < 2; i++)
						hintTiles[i] = rec.hintTiles[i];
					stuck = rec.stuck;
					shuffleNeeded = rec.shuffleNeeded;
					hintActive = rec.hintActive;
					paused = rec.paused;
					levelComplete = rec.levelComplete;
					noUndoBonus = false;
					noHintBonus = false;
					noShuffleBonus = false;
					hasRecord = true;
				}
				break;
			}
			case 4: {
				StageRecord rec = null;
				SaveRegistry.openSlot(5);
				if (!SaveRegistry.slots[5].storeExists())
					SaveRegistry.slots[5].recreate();
				if (SaveRegistry.slots[5].load())
					rec = SaveRegistry.tutorialStore.items.size() > 0
							? (StageRecord) SaveRegistry.tutorialStore.items.firstElement()
							: null;
				SaveRegistry.closeSlot(5);
				if (rec != null) {
					stage = rec.stage;
					subStage = rec.subStage;
					stageTimer = rec.stageTimer;
					level = rec.level;
					matchCount = rec.matchCount;
					score = rec.score;
					timeRemaining = rec.timeRemaining;
					moveCount = rec.moveCount;
					tileCount = rec.tileCount;
					state = rec.state;
					comboStep = rec.comboStep;
					bonusElapsed = rec.bonusElapsed;
					combo = rec.combo;
					rewardStage = rec.rewardStage;
					roundScore = rec.roundScore;
					bonusPoints = rec.bonusPoints;
					tileTypes = new byte[tileCount];
					tileMoves = new int[tileCount];
					tileActive = new byte[tileCount];
					selectedTiles = new int[2];
					selectedTypes = new byte[2];
					hintTiles = new int[2];
					for (int i = 0; i < tileCount; i++)
						tileTypes[i] = rec.tileTypes[i];
					for (int i = 0; i < tileCount; i++)
						tileMoves[i] = rec.tileMoves[i];
					for (int i = 0; i < tileCount; i++)
						tileActive[i] = rec.tileActive[i];
					for (int i = 0; i < 2; i++)
						selectedTiles[i] = rec.selectedTiles[i];
					for (int i = 0; i < 2; i++)
						selectedTypes[i] = rec.selectedTypes[i];
					for (int i = 0; i < 2; i++)
						hintTiles[i] = rec.hintTiles[i];
					stuck = rec.stuck;
					shuffleNeeded = rec.shuffleNeeded;
					hintActive = rec.hintActive;
					paused = rec.paused;
					levelComplete = rec.levelComplete;
					hasRecord = true;
				}
				break;
			}
			default:
				break;
		}
		busyDepth--;
		boolean restored;
		if (hasRecord) {
			System.out.println("GAME LOADED");
			restored = true;
		} else {
			System.out.println("GAME NOT LOADED");
			restored = false;
		}
		if (restored) {
			// ---- RESTORE SAVED STATE ----
			loadBoardData();
			computeSpeeds();
			elapsedTime = 0;
			// The draw, free and paint-order arrays start at -128 and are filled by layoutTiles,
			// computeBlocking, resetBoard and buildSortedOrder.
			tileFrame = new byte[tileCount];
			tileFree = new byte[tileCount];
			tileScreenX = new int[tileCount];
			tileScreenY = new int[tileCount];
			tileDrawX = new int[tileCount];
			tileDrawY = new int[tileCount];
			dealQueue = new int[tileCount];
			sortedTiles = new int[tileCount];
			for (int i = 0; i < tileCount; i++) {
				tileFrame[i] = -128;
				tileFree[i] = -128;
				tileScreenX[i] = -128;
				tileScreenY[i] = -128;
				tileDrawX[i] = -128;
				tileDrawY[i] = -128;
				dealQueue[i] = -128;
				sortedTiles[i] = -128;
			}
			// computeTileSize must come before layoutTiles, which offsets each layer by tileSize.
			// computeBounds must come before buildSortedOrder at the end, which walks the
			// diagonals within those bounds.
			loadBestScores();
			computeTileSize();
			layoutButtons();
			computeBounds();
			computeMaxLayer();
			layoutTiles();
			if (gameMode == 4) {
				layoutHud();
				showPause();
				computeBlocking();
				// A restored tutorial reopens its panel and hides tiles again for its step:
				// text-only steps hide every tile, and stage 1 subStage 1 restarts its clock.
				if (stage == 0 && subStage == 0) {
					hideAllTiles();
					stageTimer = 240;
				} else if (stage == 1) {
					if (subStage == 0)
						hideAllTiles();
					if (subStage == 1)
						lastTickTime = System.currentTimeMillis();
				}
				hideBlockedTiles();
			} else {
				paused = false;
			}
			// Only mode 2 keeps a restored game over. A combo above 1 reopens the combo window,
			// and resetHintState drops any saved hint.
			if (gameMode != 2)
				gameOver = false;
			if (combo > 1)
				bonusActive = true;
			createHintText();
			buildMessage();
			createEffects();
			resetHintState();
			// A session saved after the board was cleared gets its results labels rebuilt, and
			// update then carries it on to the results screen.
			if (levelComplete)
				buildLabels();
			resetBoard();
		} else {
			// ---- FRESH GAME ----
			loadBoardData();
			computeSpeeds();
			elapsedTime = 0;
			// A fresh board starts in play. Each slot starts with tileActive 1 and -128 elsewhere,
			// meaning on the board but not yet typed, placed or dealt.
			state = 0;
			tileTypes = new byte[tileCount];
			tileActive = new byte[tileCount];
			tileMoves = new int[tileCount];
			tileFrame = new byte[tileCount];
			tileFree = new byte[tileCount];
			tileScreenX = new int[tileCount];
			tileScreenY = new int[tileCount];
			tileDrawX = new int[tileCount];
			tileDrawY = new int[tileCount];
			dealQueue = new int[tileCount];
			sortedTiles = new int[tileCount];
			selectedTiles = new int[2];
			selectedTypes = new byte[2];
			hintTiles = new int[2];
			for (int i = 0; i < tileCount; i++) {
				tileTypes[i] = -128;
				tileActive[i] = 1;
				tileMoves[i] = -128;
				tileFrame[i] = -128;
				tileFree[i] = -128;
				tileScreenX[i] = -128;
				tileScreenY[i] = -128;
				tileDrawX[i] = -128;
				tileDrawY[i] = -128;
				dealQueue[i] = -128;
				sortedTiles[i] = -128;
			}
			for (int i = 0; i < 2; i++) {
				selectedTiles[i] = -128;
				selectedTypes[i] = -128;
				hintTiles[i] = -128;
			}
			loadBestScores();
			computeTileSize();
			layoutButtons();
			computeBounds();
			computeMaxLayer();
			layoutTiles();
			newBoard();
			if (gameMode == 4) {
				roundScore = 0;
				stage = 0;
				subStage = 0;
				layoutHud();
				hideAllTiles();
				stageTimer = 240;
				showPause();
				hideBlockedTiles();
			} else {
				paused = false;
			}
			clearSelectionAndDeps();
			resetHint();
			createHintText();
			buildMessage();
			createEffects();
			resetBoard();
		}
		buildSortedOrder();
		// A restored mode 2 board whose time had run out reopens the time-up panel, which
		// resumeFromPause will not close.
		if (gameMode == 2 && gameOver)
			showPause();
		loading = false;
	}

	/**
	 * Sets the time limit and medal thresholds (in modes 2 and 4 only, 0 elsewhere), the bar width
	 * and the clock base. It needs tileCount from loadBoardData and medalIcon from show.
	 */
	private void computeSpeeds() {
		if (gameMode != 2 && gameMode != 4) {
			timeLimit = 0;
			bronzeThreshold = 0;
			silverThreshold = 0;
			goldThreshold = 0;
		} else {
			// 4 seconds per tile
			timeLimit = tileCount * 1000 << 2;
			// The thresholds are 1/8, 3/8 and 5/8 of the limit. 144 tiles give 576000 ms, with
			// bronze at 72000, silver at 216000 and gold at 360000. A medal is judged on the time
			// left, so a quicker clear earns a higher one.
			bronzeThreshold = timeLimit >> 3;
			silverThreshold = (timeLimit >> 2) + (timeLimit >> 3);
			goldThreshold = (timeLimit >> 1) + (timeLimit >> 3);
		}
		barProgress = 0;
		// barWidth is width - width/8 - icon width, so a 240-pixel screen with a 16-pixel icon
		// gives 194.
		barWidth = GameView.screenWidth - (GameView.screenWidth >> 3)
				- medalIcon.getWidth();
		lastTickTime = System.currentTimeMillis();
	}

	/**
	 * Five effect slots. matchSelected takes the first idle one, so a sixth overlapping match gets
	 * no effect. The board's finish waits until all five are idle.
	 */
	private void createEffects() {
		effects = new ComboEffect[5];
		for (int it = 0; it < effects.length; it++) {
			effects[it] = new ComboEffect(margin, tileSize);
		}
	}

	private void computeTileSize() {
		// tileSize is the per-layer offset and edge thickness, one fifteenth of the sprite height:
		// 60 pixels gives 4.
		tileSize = ((Layer) tileSprite).getHeight() / 15;
	}

	/**
	 * Sizes the tutorial panel below the header and places boardBox inside it for scoreLabel.
	 * updateStatusTextHelper then sets the first text and resizes the panel to fit it.
	 */
	private void layoutHud() {
		int barW = GameView.screenWidth - (GameView.screenWidth >> 5);
		int barH = (smallFont.getLineHeight() << 2)
				+ (smallFont.getLineHeight() << 1)
				+ (smallFont.getLineHeight() >> 1);
		int panelY = ((Layer) backgroundSprite).getHeight()
				+ (smallFont.getLineHeight() >> 2);
		panel.init(barW, barH, panelY);
		int boxX = panel.getTargetX() + (GameView.screenWidth >> 6);
		int boxY = panel.getPosY() + (smallFont.getLineHeight() >> 3);
		int boxW = panel.getFullWidth() - (GameView.screenWidth >> 5);
		int boxH = panel.getBarHeight() - (smallFont.getLineHeight() >> 2);
		boardBox = new Rect(boxX, boxY, boxW, boxH);
		scoreLabel = new WrappedText(smallFont);
		updateStatusTextHelper();
	}

	/**
	 * Picks the tutorial text for the current stage and subStage, then fits the panel around it.
	 * The panel is the text height plus one line tall, with less padding once the text runs to six
	 * lines or more, and it is centred 3.5 lines below the header. Stage 4 subStage 1 moves it to
	 * mid-screen and widens it.
	 */
	private void updateStatusTextHelper() {
		String txt = " ";
		switch (stage) {
			case 0:
				switch (subStage) {
					case 0:
						txt = Resources.texts[0].getString(86);
						break;
					case 1:
						txt = Resources.texts[0].getString(87);
						break;
					case 2:
						txt = Resources.texts[0].getString(88);
						break;
					case 3:
						txt = Resources.texts[0].getString(90);
						break;
					default:
						txt = Resources.texts[0].getString(91);
						break;
				}
				break;
			case 1:
				switch (subStage) {
					case 0:
						txt = Resources.texts[0].getString(92);
						break;
					case 1:
						txt = Resources.texts[0].getString(94);
						break;
					default:
						// Beyond subStage 1, stage 1 shows one of two texts at random, drawn again
						// each time this runs.
						if (RandomUtil.nextIndex(2) == 0) {
							txt = Resources.texts[0].getString(95);
							break;
						}
						txt = Resources.texts[0].getString(96);
						break;
				}
				break;
			case 2:
				txt = Resources.texts[0].getString(97);
				break;
			case 3:
				switch (subStage) {
					case 0:
						txt = Resources.texts[0].getString(98);
						break;
					case 1:
						txt = Resources.texts[0].getString(100);
						break;
					default:
						txt = Resources.texts[0].getString(101);
						break;
				}
				break;
			case 4:
				switch (subStage) {
					case 0:
						txt = Resources.texts[0].getString(102);
						break;
					default:
						txt = Resources.texts[0].getString(103);
						break;
				}
				break;
			default:
				break;
		}
		scoreLabel.setText(txt, boardBox.width);
		int barH = (smallFont.getLineHeight() << 1)
				+ smallFont.getLineHeight()
				+ (smallFont.getLineHeight() >> 2);
		int barY = ((Layer) backgroundSprite).getHeight()
				+ (smallFont.getLineHeight() >> 2);
		panel.setBarHeight(scoreLabel.getTotalHeight()
				+ smallFont.getLineHeight());
		if (scoreLabel.getTotalHeight() >= smallFont.getLineHeight() * 6) {
			if (GameView.screenHeight <= 160) {
				panel.setBarHeight(scoreLabel.getTotalHeight()
						+ (smallFont.getLineHeight() >> 2));
			} else {
				panel.setBarHeight(scoreLabel.getTotalHeight()
						+ (smallFont.getLineHeight() >> 1));
			}
		}
		panel.setPosY(barY + barH - (panel.getBarHeight() >> 1));
		if (stage == 4 && subStage == 1) {
			panel.setPosY((GameView.screenHeight >> 1)
					- (panel.getBarHeight() >> 1));
			panel.setBarWidth(GameView.screenWidth
					- (GameView.screenWidth >> 3));
		}
		boardBox.y = panel.getPosY() + (smallFont.getLineHeight() >> 2);
		boardBox.height = panel.getBarHeight()
				- (smallFont.getLineHeight() >> 1);
	}

	/**
	 * Counts stageTimer down by one per call and moves to the next tutorial step once it is 0, so
	 * a stageTimer of 240 lasts 241 calls.
	 */
	private void advanceIntro() {
		if (stageTimer > 0) {
			stageTimer--;
			return;
		}
		advanceStage();
	}

	/**
	 * Tutorial script. Stage 0 has subStages 0 to 4, stage 1 has 0 to 2, stage 2 has one step,
	 * stage 3 has 0 to 2 and stage 4 has 0 and 1. Each step updates the panel text, and steps that
	 * open more layers call computeBlocking, which ends with hideBlockedTiles. Stage 4 subStage 0
	 * ends the board with finishLevel and a burst.
	 */
	private void advanceStage() {
		switch (stage) {
			case 0:
				switch (subStage) {
					case 0:
						stageTimer = 0;
						computeBlocking();
						subStage++;
						stageTimer = 240;
						updateStatusTextHelper();
						return;
					case 1:
					case 2:
						subStage++;
						stageTimer = 240;
						updateStatusTextHelper();
						return;
					case 3:
						subStage++;
						updateStatusTextHelper();
						return;
					case 4:
						subStage = 0;
						stage = 1;
						hideAllTiles();
						stageTimer = 240;
						updateStatusTextHelper();
						break;
					default:
						break;
				}
				return;
			case 1:
				switch (subStage) {
					case 0:
						subStage++;
						stageTimer = 240;
						computeBlocking();
						resetHint();
						lastTickTime = System.currentTimeMillis();
						updateStatusTextHelper();
						return;
					case 1:
						subStage++;
						// The 240-tick wait of subStage 2 is armed only if the 12 matches are
						// already done; otherwise update waits for moveCount 12 first.
						if (moveCount == 12)
							stageTimer = 240;
						updateStatusTextHelper();
						return;
					case 2:
						resetHint();
						subStage = 0;
						stage = 2;
						computeBlocking();
						stageTimer = 240;
						updateStatusTextHelper();
						break;
					default:
						break;
				}
				return;
			case 2:
				subStage = 0;
				stage = 3;
				computeBlocking();
				updateStatusTextHelper();
				return;
			case 3:
				switch (subStage) {
					case 0:
						subStage++;
						updateStatusTextHelper();
						return;
					case 1:
						subStage++;
						updateStatusTextHelper();
						return;
					case 2:
						subStage = 0;
						stage = 4;
						computeBlocking();
						updateStatusTextHelper();
						break;
					default:
						break;
				}
				return;
			case 4:
				switch (subStage) {
					case 0:
						subStage++;
						finishLevel();
						updateStatusTextHelper();
						spawnBurst(GameView.screenWidth >> 1, panel.getCenterY(),
								50, 50, 5, 25, 40);
						return;
					case 1:
						dismissHint();
						return;
					default:
						return;
				}
			default:
				break;
		}
	}

	/**
	 * Closes the panel only if it is shown or opening.
	 */
	private void dismissHint() {
		if (panel.active && (panel.expanded || panel.opening))
			panel.hide();
	}

	/**
	 * Starts the deal. Every active tile is put at the bottom-right corner and queued in index
	 * order, removed tiles are put straight at their targets, and settling hands control to the
	 * animation in update. hideAllTiles keeps every tile blocked until the deal ends and
	 * computeBlocking runs.
	 */
	private void resetBoard() {
		// deal animation: tiles fly in from the bottom right corner
		hideAllTiles();
		int startX = GameView.screenWidth;
		int startY = GameView.screenHeight;
		tileDrawX = new int[tileCount];
		tileDrawY = new int[tileCount];
		dealQueue = new int[tileCount];
		for (int i = 0; i < tileCount; i++) {
			tileDrawX[i] = -128;
			tileDrawY[i] = -128;
			dealQueue[i] = -128;
		}
		dealCount = 0;
		for (int i = 0; i < tileCount; i++) {
			if (tileActive[i] != -128) {
				tileDrawX[i] = startX;
				tileDrawY[i] = startY;
				dealQueue[dealCount] = i;
				dealCount++;
			} else {
				tileDrawX[i] = tileScreenX[i];
				tileDrawY[i] = tileScreenY[i];
			}
		}
		dealShown = 0;
		dealTick = 0;
		settling = true;
	}

	private void resetHint() {
		comboStep = 0;
		bonusElapsed = 0;
		combo = 1;
		bonusActive = false;
	}

	/**
	 * Marks the board paused, which stops the clock, and opens the panel; press closes it again
	 * through resumeFromPause.
	 */
	private void showPause() {
		paused = true;
		panel.expand();
	}

	/**
	 * Closes the panel and unpauses only if the panel is shown or opening, and never over a mode 2
	 * game over. lastTickTime is reset so that paused time is not counted.
	 */
	private void resumeFromPause() {
		if (panel.active && (panel.expanded || panel.opening)
				&& (gameMode != 2 || !gameOver)) {
			paused = false;
			panel.hide();
			lastTickTime = System.currentTimeMillis();
		}
	}

	/**
	 * On interruption, a board in play is saved and the screen leaves for the menu; on the results
	 * screen it is only suspended.
	 */
	public final void pause() {
		GameView.sound.stopAll();
		switch (state) {
			case 0:
				startLevelOverlay();
				return;
			case 1:
				suspended = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Clears suspended and restarts the music for the current state, with the same 20-tick retry
	 * as update.
	 */
	public final void resume() {
		suspended = false;
		if (!game.isHidden()) {
			GameView.sound.stopAll();
			switch (state) {
				case 0:
					if (gameMode != 2) {
						if (!GameView.sound.play(AudioAssets.gameMusic, -1)) {
							retryTimer = 20;
							return;
						}
						break;
					}
					if (!GameView.sound.play(AudioAssets.timeAttackMusic, -1)) {
						retryTimer = 20;
						return;
					}
					break;
				case 1:
					if (!GameView.sound.play(AudioAssets.resultMusic, -1))
						retryTimer = 20;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Finds the topmost tile under the point and applies the selection rules. A first tap selects,
	 * tapping the same tile again deselects, a matching second tile calls matchSelected, and a
	 * non-matching one becomes the new first selection. The selecting flag keeps press from
	 * starting another selection meanwhile.
	 */
	private void selectTile(final int x, final int y) {
		selecting = true;
		computeMaxLayer();
		int tappedTile = -128;
		// topmost tile under the point; blocked tiles are not taken
		for (int layer = maxLayer; layer >= 0; layer--)
			for (int i = 0; i < tileCount; i++)
				if (tileActive[i] != -128 && tileLayer[i] == layer
						&& x > tileScreenX[i]
						&& x < tileScreenX[i] + (((Layer) tileSprite).getWidth() - tileSize)
						&& y > tileScreenY[i]
						&& y < tileScreenY[i] + (((Layer) tileSprite).getHeight() - tileSize)) {
					// The search goes from the top layer down and stops at the first tile whose
					// face contains the point. If that tile is blocked, nothing is taken, so a tap
					// never reaches a tile underneath. Setting layer to -128 and i to tileCount
					// ends both loops.
					if (tileFree[i] != -128)
						tappedTile = i;
					layer = -128;
					i = tileCount;
				}
		// clear the hint when a hinted tile is tapped
		if (tappedTile != -128) {
			// Tapping a hinted tile removes it from the hint. hintActive ends once both entries
			// are cleared, which lets the hint search in update run again after its cooldown.
			if (gameMode == 4) {
				if (hintTiles[0] != -128 || hintTiles[1] != -128) {
					if (tappedTile == hintTiles[0])
						hintTiles[0] = -128;
					if (tappedTile == hintTiles[1])
						hintTiles[1] = -128;
					if (hintTiles[0] == -128 && hintTiles[1] == -128 && hintActive)
						hintActive = false;
				}
			} else if (hintTiles[0] != -128 || hintTiles[1] != -128) {
				if (tappedTile == hintTiles[0])
					hintTiles[0] = -128;
				if (tappedTile == hintTiles[1])
					hintTiles[1] = -128;
				if (hintTiles[0] == -128 && hintTiles[1] == -128 && hintActive)
					hintActive = false;
			}
		}
		if (tappedTile != -128) {
			byte group = tileGroup(tappedTile);
			if (selectedTiles[0] == -128) {
				// select first tile
				selectedTiles[0] = tappedTile;
				selectedTypes[0] = group;
			} else if (tappedTile == selectedTiles[0]) {
				// deselect
				selectedTiles[0] = -128;
				selectedTypes[0] = -128;
			} else if (group != 0 && group != 1 && group != 2
					&& group != 3 && group != 4) {
				// any two tiles of these groups match
				if (group == 5 || group == 6) {
					// Tiles of groups 5 and 6 match any tile of the same group, compared through
					// selectedTypes[0]; groups 0 to 4, in the branch below, need the same type.
					if (selectedTypes[0] == group) {
						selectedTiles[1] = tappedTile;
						matchSelected();
					} else {
						selectedTiles[0] = tappedTile;
						selectedTypes[0] = tileGroup(tappedTile);
						selectedTiles[1] = -128;
						selectedTypes[1] = -128;
					}
				}
			} else {
				selectedTiles[1] = tappedTile;
				if (tileTypes[selectedTiles[1]] == tileTypes[selectedTiles[0]])
					matchSelected();
				else {
					selectedTiles[0] = tappedTile;
					selectedTypes[0] = tileGroup(tappedTile);
					selectedTiles[1] = -128;
					selectedTypes[1] = -128;
				}
			}
			// A tap on a tile restarts the 15000 ms hint wait outside modes 3 and 4.
			if (gameMode != 4 && gameMode != 3)
				hintCooldown = 15000;
		}
		selecting = false;
	}

	/**
	 * Maps a type to its group: 0-8 gives 0, 9-17 gives 1, 18-26 gives 2, 27-30 gives 3, 31-33
	 * gives 4 and 40-43 gives 5. Anything else gives 6, which covers types 36 to 39 from newBoard
	 * and also -128, so callers check tileActive before comparing groups.
	 */
	private byte tileGroup(final int idx) {
		if (tileTypes[idx] >= 0 && tileTypes[idx] <= 8)
			return 0;
		if (tileTypes[idx] >= 9 && tileTypes[idx] <= 17)
			return 1;
		if (tileTypes[idx] >= 18 && tileTypes[idx] <= 26)
			return 2;
		if (tileTypes[idx] >= 27 && tileTypes[idx] <= 30)
			return 3;
		if (tileTypes[idx] >= 31 && tileTypes[idx] <= 33)
			return 4;
		if (tileTypes[idx] >= 40 && tileTypes[idx] <= 43)
			return 5;
		return 6;
	}

	/**
	 * The same ranges as tileGroup, applied to arr[idx] so that shuffleTiles can group its pool of
	 * types.
	 */
	private static byte tileGroupIn(final int idx, final byte[] arr) {
		if (arr[idx] >= 0 && arr[idx] <= 8)
			return 0;
		if (arr[idx] >= 9 && arr[idx] <= 17)
			return 1;
		if (arr[idx] >= 18 && arr[idx] <= 26)
			return 2;
		if (arr[idx] >= 27 && arr[idx] <= 30)
			return 3;
		if (arr[idx] >= 31 && arr[idx] <= 33)
			return 4;
		if (arr[idx] >= 40 && arr[idx] <= 43)
			return 5;
		return 6;
	}

	/**
	 * Finds the column and row extremes over the whole layout, removed tiles included. minLayer is
	 * the smaller of the lowest column and the lowest row, and buildSortedOrder uses it as its
	 * first diagonal.
	 */
	private void computeBounds() {
		minColumn = tileColumn[0];
		maxColumn = tileColumn[0];
		minRow = tileRow[0];
		maxRow = tileRow[0];
		for (int i = 1; i < tileCount; i++) {
			if (tileColumn[i] > maxColumn)
				maxColumn = tileColumn[i];
			if (tileColumn[i] < minColumn)
				minColumn = tileColumn[i];
			if (tileRow[i] > maxRow)
				maxRow = tileRow[i];
			if (tileRow[i] < minRow)
				minRow = tileRow[i];
		}
		minLayer = minColumn <= minRow ? minColumn : minRow;
	}

	/**
	 * maxLayer is the highest layer that still has an active tile, where selectTile starts its
	 * search; it is 0 when no tiles remain.
	 */
	private void computeMaxLayer() {
		maxLayer = 0;
		for (int i = 0; i < tileCount; i++)
			if (tileActive[i] != -128 && tileLayer[i] > maxLayer)
				maxLayer = tileLayer[i];
	}

	/**
	 * Converts grid positions to pixels. A column or row step is half the face, and each layer
	 * shifts a tile up and left by tileSize so stacks look raised. The board is first placed for a
	 * 10-face-wide, 8-face-high area, then moved right or down so its bounding box sits centred
	 * between the header and the bottom bar.
	 */
	private void layoutTiles() {
		int colStep = ((Layer) tileSprite).getWidth() - tileSize >> 1;
		int tileH = ((Layer) tileSprite).getHeight() - tileSize;
		int rowStep = tileH >> 1;
		// Centres 10 face widths: a 480-pixel screen with colStep 20 gives (480 - 400) / 2 = 40.
		boardOffsetX = GameView.screenWidth - 10 * (colStep << 1) >> 1;
		boardOffsetY = GameView.screenHeight - (tileH << 3) >> 1;
		// The tutorial board is moved down by half a face height on screens up to 160 pixels high,
		// by three eighths up to 260, and by one eighth above that.
		if (gameMode == 4) {
			if (GameView.screenHeight <= 160)
				boardOffsetY += rowStep;
			else if (GameView.screenHeight <= 260)
				boardOffsetY += (tileH >> 2) + (tileH >> 3);
			else
				boardOffsetY += tileH >> 3;
		}
		tileScreenX = new int[tileCount];
		tileScreenY = new int[tileCount];
		for (int i = 0; i < tileCount; i++) {
			tileScreenX[i] = -128;
			tileScreenY[i] = -128;
		}
		for (int i = 0; i < tileCount; i++) {
			tileScreenX[i] = boardOffsetX + tileColumn[i] * colStep
					- tileSize * tileLayer[i];
			tileScreenY[i] = boardOffsetY + tileRow[i] * rowStep
					- tileSize * tileLayer[i];
		}
		// bounding box of the board
		int bbXi = GameView.screenWidth;
		int bbXa = 0;
		int bbYi = GameView.screenHeight;
		int bbYa = 0;
		for (int i = 0; i < tileCount; i++) {
			if (tileScreenX[i] < bbXi)
				bbXi = tileScreenX[i];
			if (tileScreenX[i] + ((Layer) tileSprite).getWidth() > bbXa)
				bbXa = tileScreenX[i] + ((Layer) tileSprite).getWidth();
			if (tileScreenY[i] < bbYi)
				bbYi = tileScreenY[i];
			if (tileScreenY[i] + ((Layer) tileSprite).getHeight() > bbYa)
				bbYa = tileScreenY[i] + ((Layer) tileSprite).getHeight();
		}
		// centre the board between header and bottom bar
		int offX = 0, offY = 0;
		// If the board starts left of the screen, it is moved so that its width is centred;
		// otherwise it moves right by half the difference between its right and left margins.
		// Negative shifts are never applied.
		if (bbXi < 0)
			offX = -bbXi + (GameView.screenWidth - bbXa + bbXi >> 1);
		else if (bbXi < GameView.screenWidth - bbXa)
			offX = GameView.screenWidth - bbXa - bbXi >> 1;
		if (offX > 0)
			for (int i = 0; i < tileCount; i++)
				tileScreenX[i] += offX;
		// The vertical shift uses the distances from the header bottom and from the bottom-bar
		// top. With a 40-pixel header, board top 30, bar top 280 and board bottom 250, the gaps
		// are 10 and 30 and offY is 10 + 10 - 2 = 18, leaving 8 pixels above and 12 below.
		int gapTop = distanceToRange(bbYi, ((Layer) backgroundSprite).getHeight());
		int gapBot = distanceToRange(bbYa,
				GameView.screenHeight - ((Layer) bottomSprite).getHeight());
		if (bbYi < ((Layer) backgroundSprite).getHeight())
			offY = gapTop + (gapBot - gapTop >> 1);
		else if (gapTop < gapBot)
			offY = gapBot - gapTop >> 1;
		offY -= 2;
		if (offY > 0)
			for (int i = 0; i < tileCount; i++)
				tileScreenY[i] += offY;
	}

	/**
	 * Absolute difference between pos and limit.
	 */
	private static int distanceToRange(final int pos, final int limit) {
		if (pos < limit)
			return limit - pos;
		if (pos > limit)
			return pos - limit;
		return 0;
	}

	/**
	 * Empties both selection slots and their stored groups.
	 */
	private void clearSelectionAndDeps() {
		for (int i = 0; i < 2; i++)
			if (selectedTiles[i] != -128) {
				selectedTiles[i] = -128;
				selectedTypes[i] = -128;
			}
	}

	/**
	 * Clears any shown hint and restarts the 15000 ms wait before the next hint search.
	 */
	private void resetHintState() {
		hintCooldown = 15000;
		hintTiles[0] = -128;
		hintTiles[1] = -128;
		hintActive = false;
	}

	/**
	 * Tutorial only: keeps lower layers out of play for the current stage by marking them blocked
	 * with frame 2. Stage 0 blocks layers below 4, stage 1 below 3, stage 2 below 2 and stage 3
	 * below 1, and stage 4 leaves every layer open.
	 */
	private void hideBlockedTiles() {
		switch (stage) {
			case 0:
				for (int i = 0; i < tileCount; i++)
					if (tileLayer[i] < 4) {
						tileFree[i] = -128;
						tileFrame[i] = 2;
					}
				return;
			case 1:
				for (int i = 0; i < tileCount; i++)
					if (tileLayer[i] < 3) {
						tileFree[i] = -128;
						tileFrame[i] = 2;
					}
				return;
			case 2:
				for (int i = 0; i < tileCount; i++)
					if (tileLayer[i] < 2) {
						tileFree[i] = -128;
						tileFrame[i] = 2;
					}
				return;
			case 3:
				for (int i = 0; i < tileCount; i++)
					if (tileLayer[i] < 1) {
						tileFree[i] = -128;
						tileFrame[i] = 2;
					}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs when no free pair exists: it marks the board stuck, drops the hint, builds the message
	 * and opens the panel. shuffleNeeded, which hides the shuffle button and picks the other
	 * message, is set in mode 3. In other modes it is set when fewer than two tiles are free or no
	 * two active tiles match anywhere on the board.
	 */
	private void checkStuck() {
		stuck = true;
		if (gameMode != 3) {
			int freeCount = 0;
			for (int i = 0; i < tileCount; i++)
				if (tileFree[i] != -128 && tileActive[i] != -128)
					freeCount++;
			// any matching pair left on the board, free or not
			boolean canMatch = false;
			search: if (freeCount > 1) {
				for (int i = 0; i < tileCount; i++) {
					if (tileActive[i] == -128)
						continue;
					for (int j = 0; j < tileCount; j++)
						if (tileActive[j] != -128 && i != j
								&& (tileGroup(i) == 0 && tileGroup(j) == 0
										&& tileTypes[i] == tileTypes[j]
								|| tileGroup(i) == 1 && tileGroup(j) == 1
										&& tileTypes[i] == tileTypes[j]
								|| tileGroup(i) == 2 && tileGroup(j) == 2
										&& tileTypes[i] == tileTypes[j]
								|| tileGroup(i) == 3 && tileGroup(j) == 3
										&& tileTypes[i] == tileTypes[j]
								|| tileGroup(i) == 4 && tileGroup(j) == 4
										&& tileTypes[i] == tileTypes[j]
								|| tileGroup(i) == 6 && tileGroup(j) == 6
								|| tileGroup(i) == 5 && tileGroup(j) == 5)) {
							canMatch = true;
							break search;
						}
				}
			}
			if (!canMatch)
				shuffleNeeded = true;
		} else
			shuffleNeeded = true;
		resetHintState();
		buildMessage();
		showPause();
	}

	/**
	 * Closes any open panel and clears both stuck flags; it is called whenever a free pair exists
	 * again.
	 */
	private void clearStuck() {
		resumeFromPause();
		stuck = false;
		shuffleNeeded = false;
	}

	/**
	 * Scores and removes the selected pair: 100 points times combo, with both indices appended to
	 * tileMoves for undo. It then starts an idle ComboEffect, recomputes blocking, and advances
	 * the combo and, in the tutorial, the script. matching stays true meanwhile.
	 */
	private void matchSelected() {
		matching = true;
		matchCount++;
		score += 100 * combo;
		tileMoves[moveCount] = selectedTiles[0];
		tileMoves[moveCount + 1] = selectedTiles[1];
		moveCount += 2;
		resetHintState();
		// start an effect for the matched pair, left tile first
		for (int it = 0; it < effects.length; it++) {
			if (!effects[it].active) {
				// The effect receives the left-most tile first, so its arguments are ordered by
				// screen x.
				if (tileScreenX[selectedTiles[0]] <= tileScreenX[selectedTiles[1]])
					effects[it].start(tileTypes[selectedTiles[0]],
							tileTypes[selectedTiles[1]], tileFrame[selectedTiles[0]],
							tileFrame[selectedTiles[1]],
							tileScreenX[selectedTiles[0]],
							tileScreenX[selectedTiles[1]],
							tileScreenY[selectedTiles[0]],
							tileScreenY[selectedTiles[1]]);
				else
					effects[it].start(tileTypes[selectedTiles[1]],
							tileTypes[selectedTiles[0]], tileFrame[selectedTiles[1]],
							tileFrame[selectedTiles[0]],
							tileScreenX[selectedTiles[1]],
							tileScreenX[selectedTiles[0]],
							tileScreenY[selectedTiles[1]],
							tileScreenY[selectedTiles[0]]);
				break;
			}
		}
		tileActive[selectedTiles[0]] = -128;
		tileActive[selectedTiles[1]] = -128;
		clearSelectionAndDeps();
		computeBlocking();
		if (gameMode == 4)
			hideBlockedTiles();

		// The combo rises on every second match inside the window. Match 1 opens it with comboStep
		// 1, match 2 makes combo 2 and sets comboStep back to 0, match 3 sets comboStep 1, and
		// match 4 makes combo 3. The tutorial never increments comboStep, so its combo only
		// changes through the scripted step at moveCount 10.
		if (!bonusActive) {
			comboStep = 1;
			bonusElapsed = 0;
			bonusActive = true;
		} else {
			bonusElapsed = 0;
			if (gameMode != 4)
				comboStep++;
			if (comboStep == 2) {
				comboStep = 0;
				combo++;
				// In mode 2 each combo increase adds 1000 ms, capped at timeLimit; elsewhere it
				// may raise maxCombo, which the achievements check.
				if (gameMode == 2) {
					// add bonus time
					timeRemaining += 1000;
					if (timeRemaining > timeLimit)
						timeRemaining = timeLimit;
				} else if (gameMode != 4 && combo > maxCombo)
					maxCombo = combo;
			}
		}
		// tutorial progression
		if (gameMode == 4) {
			// Tutorial steps that ask for matches move on at fixed counts of matched tiles:
			// moveCount 2, 6, 12, 16, 18, 20 and 26. At 10 the combo is raised once by the script.
			switch (stage) {
				case 0:
					if (subStage == 3 && moveCount == 2
							|| subStage == 4 && moveCount == 6)
						advanceStage();
					break;
				case 1:
					if (moveCount == 10) {
						comboStep = 0;
						bonusElapsed = 0;
						combo++;
						break;
					}
					if (moveCount == 12)
						advanceStage();
					break;
				case 2:
					if (moveCount == 16)
						advanceStage();
					break;
				case 3:
					if (subStage == 0 && moveCount == 18
							|| subStage == 2 && moveCount == 20)
						advanceStage();
					break;
				case 4:
					if (subStage == 0 && moveCount == 26)
						advanceStage();
					break;
				default:
					break;
			}
		}
		if (gameMode != 4)
			checkAvailableMoves();
		matching = false;
	}

	/**
	 * Spawns 40 particles at (cx, cy), ten toward each quadrant. Each gets frame
	 * RandomUtil.nextIndex(12) and a life of 5 plus RandomUtil.nextIndex(25). spreadX and spreadY
	 * are passed to nextIndex for the speed on each axis.
	 */
	private void spawnBurst(final int cx, final int cy, final int spreadX,
			final int spreadY, final int life0, final int lifeRange,
			final int burstW) {
		for (int i = 0; i < 40; i++) {
			int life = 5 + RandomUtil.nextIndex(25);
			int frame = RandomUtil.nextIndex(12);
			int vx, vy;
			// one quarter of the particles per direction
			if (i < 10) {
				// The loop index sets the signs: indices 0-9 keep both, 10-19 negate x, 20-29
				// negate both and 30-39 negate y.
				vx = RandomUtil.nextIndex(spreadX);
				vy = RandomUtil.nextIndex(spreadY);
			} else if (i < 20) {
				vx = -RandomUtil.nextIndex(spreadX);
				vy = RandomUtil.nextIndex(spreadY);
			} else if (i < 30) {
				vx = -RandomUtil.nextIndex(spreadX);
				vy = -RandomUtil.nextIndex(spreadY);
			} else {
				vx = RandomUtil.nextIndex(spreadX);
				vy = -RandomUtil.nextIndex(spreadY);
			}
			Particles.spawn(cx, cy, vx, vy, 0, particleSprite, frame, life);
		}
	}

	/**
	 * Burst centred on the medal and bonus row (progressBox), used when the results end without a
	 * new record.
	 */
	private void spawnStarBurst() {
		spawnBurst(GameView.screenWidth >> 1, progressBox.centerY(), 40, 40, 5,
				25, 40);
	}

	/**
	 * Burst centred on the extra row (extraBox), used for a new best score or medal.
	 */
	private void spawnAltBurst() {
		spawnBurst(GameView.screenWidth >> 1, extraBox.centerY(), 40, 40, 5, 25,
				40);
	}

	/**
	 * Ends a mode 2 board when time runs out. The time-up message is shown, and resumeFromPause
	 * will not close it while gameOver is set in mode 2.
	 */
	private void timeOut() {
		gameOver = true;
		resetHintState();
		buildMessage();
		paused = true;
		panel.show();
	}

	/**
	 * Lays out the results screen below the bottom-bar height, creates its five labels blank and
	 * fills in the text for the current rewardStage. It then saves the session, so a results
	 * screen that is interrupted comes back when the session is restored.
	 */
	private void buildLabels() {
		loadBestScores();
		int titleY = ((Layer) bottomSprite).getHeight();
		int width = GameView.screenWidth;
		int lineH = smallFont.getLineHeight();
		int areaH = GameView.screenHeight - (((Layer) bottomSprite).getHeight() << 1);
		// With a 320-pixel screen and a 40-pixel bar, areaH is 240, the top rule sits at 160 and
		// the bottom rule at 220 plus half a line. The progress row is centred between the two
		// rules.
		ruleTopY = titleY + (areaH >> 1);
		ruleBottomY = titleY + areaH - (areaH >> 2) + (lineH >> 1);
		titleBox = new Rect(0, titleY, width, lineH);
		subtitleBox = new Rect(0, titleY, width, lineH);
		if (gameMode != 2 && gameMode != 3) {
			titleBox.y = titleY + (areaH >> 4) - (smallFont.getLineHeight() >> 1);
			subtitleBox.y = titleY + (areaH >> 3) + (areaH >> 4)
					- (smallFont.getLineHeight() >> 1);
		} else {
			titleBox.y = titleY + (areaH >> 4);
			subtitleBox.y = titleY + (areaH >> 2);
		}
		statusBox = new Rect(0, titleY, width, lineH << 1);
		progressBox = new Rect(0, titleY, width, lineH << 1);
		extraBox = new Rect(0, titleY, width, lineH << 1);
		statusBox.y = titleY + (areaH >> 2) + (areaH >> 3) - smallFont.getLineHeight();
		// Two language codes move the status row half a line higher.
		if (Resources.langCode == "de" || Resources.langCode == "es")
			statusBox.y -= smallFont.getLineHeight() >> 1;
		progressBox.y = ruleTopY + (ruleBottomY - ruleTopY >> 1) - smallFont.getLineHeight();
		extraBox.y = ruleBottomY + (areaH >> 3) - smallFont.getLineHeight();
		titleLabel = new WrappedText(smallFont);
		subtitleLabel = new WrappedText(smallFont);
		statusLabel = new WrappedText(smallFont);
		detailLabel = new WrappedText(smallFont);
		extraLabel = new WrappedText(smallFont);
		sideMargin = GameView.screenWidth / 10;
		titleText = " ";
		subtitleText = " ";
		statusText = " ";
		detailText = " ";
		extraText = " ";
		titleLabel.setText(titleText, titleBox.width);
		subtitleLabel.setText(subtitleText, subtitleBox.width);
		statusLabel.setText(statusText, statusBox.width);
		detailLabel.setText(detailText, progressBox.width);
		extraLabel.setText(extraText, extraBox.width);
		updateRewardLabel();
		layoutButtons();
		saveGame();
		rewardPending = false;
		cycleTimer = 40;
	}

	/**
	 * Marks the board cleared and starts the 240-tick wait before the message panel closes.
	 */
	private void finishLevel() {
		levelComplete = true;
		finishTimer = 240;
	}

	/**
	 * Marks the board stuck only when no free pair exists, the level is not complete and tiles
	 * remain. Otherwise it clears any stuck state, which also closes an open panel.
	 */
	private void checkAvailableMoves() {
		if (!hasFreeMatch() && !levelComplete && moveCount < tileCount) {
			checkStuck();
			return;
		}
		clearStuck();
	}

	/**
	 * Marks every tile blocked with frame 2; used before the deal and for tutorial steps that show
	 * no board.
	 */
	private void hideAllTiles() {
		for (int i = 0; i < tileCount; i++) {
			tileFree[i] = -128;
			tileFrame[i] = 2;
		}
	}

	/**
	 * Decides whether each tile is free. A tile is blocked when active tiles on its layer sit both
	 * two columns left and two columns right within one row, or when any active tile on the layer
	 * above lies within one column and one row. For column 4, row 2, the sides are columns 2 and
	 * 6, rows 1 to 3, and the cover area is columns 3 to 5, rows 1 to 3.
	 */
	private void computeBlocking() {
		for (int i = 0; i < tileCount; i++) {
			tileFree[i] = 1;
			tileFrame[i] = 1;
			boolean leftNeighbour = false;
			boolean rightNeighbour = false;
			// neighbours on the same layer
			for (int j = 0; j < tileCount; j++) {
				if (tileActive[j] != -128 && tileLayer[j] == tileLayer[i]) {
					for (int k = 0; k < 3; k++) {
						if (tileColumn[j] == tileColumn[i] - 2
								&& tileRow[j] == tileRow[i] - 1 + k && !leftNeighbour)
							leftNeighbour = true;
						if (tileColumn[j] == tileColumn[i] + 2
								&& tileRow[j] == tileRow[i] - 1 + k && !rightNeighbour)
							rightNeighbour = true;
					}
				}
			}
			if (leftNeighbour && rightNeighbour) {
				tileFree[i] = -128;
				// Frame 2 shows blocked tiles only in the tutorial, or when the markBlockedTiles
				// setting is on outside mode 3; otherwise blocked tiles keep frame 1 and look like
				// free ones.
				if (gameMode == 4 || SoundSettings.markBlockedTiles && gameMode != 3)
					tileFrame[i] = 2;
			}
			// tiles covering this one from the layer above
			if (tileLayer[i] < 12) {
				// Tiles on layer 12 or above are not checked for cover.
				for (int j = 0; j < tileCount; j++) {
					if (tileActive[j] != -128 && tileLayer[j] == tileLayer[i] + 1) {
						for (int k = 0; k < 3; k++) {
							for (int l = 0; l < 3; l++) {
								if (tileColumn[j] == tileColumn[i] - 1 + k
										&& tileRow[j] == tileRow[i] - 1 + l) {
									tileFree[i] = -128;
									if (gameMode == 4 || SoundSettings.markBlockedTiles && gameMode != 3)
										tileFrame[i] = 2;
								}
							}
						}
					}
				}
			}
		}
		// In the tutorial, the stage's layer limit is applied again on top of the real blocking.
		if (gameMode == 4)
			hideBlockedTiles();
	}

	/**
	 * True when two different tiles that are both active and free match under the rule selectTile
	 * uses; fewer than two free tiles gives false at once.
	 */
	private boolean hasFreeMatch() {
		int freeCount = 0;
		for (int i = 0; i < tileCount; i++)
			if (tileFree[i] != -128 && tileActive[i] != -128)
				freeCount++;
		if (freeCount <= 1)
			return false;
		for (int i = 0; i < tileCount; i++) {
			if (tileFree[i] != -128 && tileActive[i] != -128) {
				for (int j = 0; j < tileCount; j++) {
					if (tileFree[j] != -128 && tileActive[j] != -128 && i != j
							&& (tileGroup(i) == 0 && tileGroup(j) == 0 && tileTypes[i] == tileTypes[j]
							|| tileGroup(i) == 1 && tileGroup(j) == 1 && tileTypes[i] == tileTypes[j]
							|| tileGroup(i) == 2 && tileGroup(j) == 2 && tileTypes[i] == tileTypes[j]
							|| tileGroup(i) == 3 && tileGroup(j) == 3 && tileTypes[i] == tileTypes[j]
							|| tileGroup(i) == 4 && tileGroup(j) == 4 && tileTypes[i] == tileTypes[j]
							|| tileGroup(i) == 6 && tileGroup(j) == 6
							|| tileGroup(i) == 5 && tileGroup(j) == 5))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Puts the last matched pair back. It charges 1000 ms in mode 2, which can end the board, or
	 * 200 points elsewhere without going below 0. It then restores the two tiles from the end of
	 * tileMoves, recomputes blocking and the stuck state, resets the combo and counts a mistake
	 * that loses the no-undo bonus. Nothing happens before the first match.
	 */
	private void undoMatch() {
		busyDepth++;
		if (moveCount >= 2) {
			clearSelectionAndDeps();
			resetHintState();
			resetHint();
			if (gameMode == 2) {
				timeRemaining -= 1000;
				if (timeRemaining <= 0) {
					timeRemaining = 0;
					timeOut();
				}
			} else {
				score -= 200;
				if (score < 0)
					score = 0;
			}
			if (matchCount > 0)
				matchCount--;
			// put the last matched pair back
			tileActive[tileMoves[moveCount - 1]] = 1;
			tileActive[tileMoves[moveCount - 2]] = 1;
			tileMoves[moveCount - 1] = -128;
			tileMoves[moveCount - 2] = -128;
			moveCount -= 2;
			computeMaxLayer();
			computeBlocking();
			if (gameMode != 4) {
				if (!hasFreeMatch())
					checkStuck();
				else
					clearStuck();
			}
			mistakes++;
			if (noUndoBonus)
				noUndoBonus = false;
		}
		busyDepth--;
	}

	/**
	 * Redistributes the types of the remaining tiles over the same positions. Types are collected
	 * and paired by match first, with leftovers after; the list then goes to free tiles first,
	 * from the highest index down, and to blocked tiles after. The first two free tiles thus
	 * receive a matching pair whenever one exists and at least two tiles are free. If no free pair
	 * results, it calls itself again.
	 */
	private void shuffleTiles() {
		busyDepth++;
		clearSelectionAndDeps();
		resetHintState();
		resetHint();
		int count = 0;
		int pairedCount = 0;
		byte[] pool = new byte[tileCount];
		byte[] paired = new byte[tileCount];
		for (int i = 0; i < tileCount; i++) {
			pool[i] = -128;
			paired[i] = -128;
		}
		// collect the types of the remaining tiles
		for (int i = 0; i < tileCount; i++) {
			if (tileActive[i] != -128) {
				pool[count] = tileTypes[i];
				count++;
				tileTypes[i] = -128;
			}
		}
		// matching pairs first
		for (int i = 0; i < count; i++) {
			// Each type is paired with the first unused type in the pool that matches it under the
			// rule selectTile uses.
			if (pool[i] != -128) {
				for (int j = 0; j < count; j++) {
					if (pool[j] != -128 && i != j
							&& (tileGroupIn(i, pool) == 0 && tileGroupIn(j, pool) == 0 && pool[i] == pool[j]
							|| tileGroupIn(i, pool) == 1 && tileGroupIn(j, pool) == 1 && pool[i] == pool[j]
							|| tileGroupIn(i, pool) == 2 && tileGroupIn(j, pool) == 2 && pool[i] == pool[j]
							|| tileGroupIn(i, pool) == 3 && tileGroupIn(j, pool) == 3 && pool[i] == pool[j]
							|| tileGroupIn(i, pool) == 4 && tileGroupIn(j, pool) == 4 && pool[i] == pool[j]
							|| tileGroupIn(i, pool) == 6 && tileGroupIn(j, pool) == 6
							|| tileGroupIn(i, pool) == 5 && tileGroupIn(j, pool) == 5)) {
						paired[pairedCount] = pool[i];
						paired[pairedCount + 1] = pool[j];
						pairedCount += 2;
						pool[i] = -128;
						pool[j] = -128;
						break;
					}
				}
			}
		}
		// then the rest
		for (int i = 0; i < count; i++) {
			if (pool[i] != -128) {
				paired[pairedCount] = pool[i];
				pairedCount++;
				pool[i] = -128;
			}
		}
		// free tiles get the pairs first
		int next = 0;
		for (int i = tileCount - 1; i >= 0; i--) {
			if (tileActive[i] != -128 && tileTypes[i] == -128 && tileFree[i] != -128) {
				tileTypes[i] = paired[next];
				paired[next] = -128;
				next++;
			}
		}
		for (int i = tileCount - 1; i >= 0; i--) {
			if (tileActive[i] != -128 && tileTypes[i] == -128 && tileFree[i] == -128) {
				tileTypes[i] = paired[next];
				paired[next] = -128;
				next++;
			}
		}
		computeMaxLayer();
		computeBlocking();
		if (noShuffleBonus)
			noShuffleBonus = false;
		if (!hasFreeMatch())
			shuffleTiles();
		else
			clearStuck();
		busyDepth--;
	}

	/**
	 * Resets the per-board counters, flags and moves and marks every tile active, then assigns
	 * types. The tutorial uses the fixed LookupTables.types; other modes build pairs per group
	 * from PieceTable.forLevel(level) and deal them in random pair order. It needs tileCount, the
	 * tile arrays and timeLimit from computeSpeeds.
	 */
	private void newBoard() {
		paused = false;
		gameOver = false;
		stuck = false;
		shuffleNeeded = false;
		selecting = false;
		updatingLabels = false;
		matching = false;
		levelComplete = false;
		mistakes = 0;
		maxCombo = 0;
		resetHintState();
		resetHint();
		if (gameMode != 2 && gameMode != 4)
			timeRemaining = 0;
		else
			timeRemaining = timeLimit;
		totalTime = 0;
		score = 0;
		matchCount = 0;
		roundScore = 0;
		bonusPoints = 0;
		clearSelectionAndDeps();
		for (int i = 0; i < tileCount; i++) {
			tileActive[i] = 1;
			tileMoves[i] = -128;
		}
		moveCount = 0;
		computeMaxLayer();
		if (gameMode == 4) {
			tileTypes = new byte[tileCount];
			for (int i = 0; i < tileCount; i++)
				tileTypes[i] = LookupTables.types[i];
			return;
		}
		byte[] pool = new byte[tileCount];
		for (int i = 0; i < tileCount; i++) {
			tileTypes[i] = -128;
			pool[i] = -128;
		}
		// build the pairs of every group
		byte[] groupCounts = PieceTable.forLevel(level);
		// groupCounts gives the number of tiles in each of the seven groups. Each group starts at
		// a random type and cycles through its types one pair at a time: a count of 6 in group 0
		// starting at 7 gives pairs of types 7, 8 and 0.
		int filled = 0;
		for (int group = 0; group < 7; group++) {
			if (groupCounts[group] > 0) {
				int type = 0;
				switch (group) {
					case 0:
					case 1:
					case 2:
						type = RandomUtil.nextIndex(9);
						break;
					case 3:
						type = RandomUtil.nextIndex(4);
						break;
					case 4:
						type = RandomUtil.nextIndex(3);
						break;
					case 5:
					case 6:
						type = RandomUtil.nextIndex(2);
						break;
					default:
						break;
				}
				int pairs = groupCounts[group] >> 1;
				for (int p = 0; p < pairs; p++) {
					switch (group) {
						case 0:
							pool[filled] = (byte) type;
							pool[filled + 1] = pool[filled];
							type = (type + 1) % 9;
							break;
						case 1:
							pool[filled] = (byte) (type + 9);
							pool[filled + 1] = pool[filled];
							type = (type + 1) % 9;
							break;
						case 2:
							pool[filled] = (byte) (type + 18);
							pool[filled + 1] = pool[filled];
							type = (type + 1) % 9;
							break;
						case 3:
							pool[filled] = (byte) (type + 27);
							pool[filled + 1] = pool[filled];
							type = (type + 1) % 4;
							break;
						case 4:
							pool[filled] = (byte) (type + 31);
							pool[filled + 1] = pool[filled];
							type = (type + 1) % 3;
							break;
						// Groups 5 and 6 pair two different types, 40 with 41 or 42 with 43, and
						// 36 with 37 or 38 with 39. These still match, because selection compares
						// their group.
						case 5:
							pool[filled] = (byte) (40 + (type << 1));
							pool[filled + 1] = (byte) (pool[filled] + 1);
							type = (type + 1) % 2;
							break;
						case 6:
							pool[filled] = (byte) (36 + (type << 1));
							pool[filled + 1] = (byte) (pool[filled] + 1);
							type = (type + 1) % 2;
							break;
						default:
							break;
					}
					filled += 2;
				}
			}
		}
		// deal the pairs in random order
		int dst = 0;
		// Picks a random even index and probes forward two at a time, wrapping, to the next unused
		// pair, then copies that pair into the next two tile slots. With 8 tiles, a draw of 2
		// tests index 4, then 6, then 0. Tiles 0 and 1, 2 and 3, and so on, each receive one pair.
		for (int n = 0; n < tileCount >> 1; n++) {
			int src;
			for (src = RandomUtil.nextIndex(tileCount >> 1) << 1; pool[src] == -128; src = (src + 2) % tileCount) {
			}
			int partner;
			if ((partner = src + 1) == tileCount)
				partner = 0;
			tileTypes[dst] = pool[src];
			tileTypes[dst + 1] = pool[partner];
			dst += 2;
			pool[src] = -128;
			pool[partner] = -128;
		}
	}

	/**
	 * Creates a new message text object on the current small font.
	 */
	private void createHintText() {
		hintText = new WrappedText(smallFont);
	}

	/**
	 * Chooses the panel message for non-tutorial play and sizes the panel to it. A cleared level
	 * gets one of ten texts at random, a mode 2 game over gets the time-up text, and otherwise one
	 * of two stuck texts is chosen by shuffleNeeded. The text is first wrapped in an 8-line
	 * centred box so that its line count can size the panel.
	 */
	private void buildMessage() {
		if (gameMode == 4) {
			updateStatusTextHelper();
			return;
		}
		int left = GameView.screenWidth >> 4;
		int width = GameView.screenWidth - (left << 1);
		int height = smallFont.getLineHeight() << 3;
		int top = GameView.screenHeight - height >> 1;
		infoBox = new Rect(left, top, width, height);
		if (levelComplete) {
			switch (RandomUtil.nextIndex(10)) {
				case 0:
					hintText.setText(Resources.texts[0].getString(117), infoBox.width);
					break;
				case 1:
					hintText.setText(Resources.texts[0].getString(118), infoBox.width);
					break;
				case 2:
					hintText.setText(Resources.texts[0].getString(119), infoBox.width);
					break;
				case 3:
					hintText.setText(Resources.texts[0].getString(120), infoBox.width);
					break;
				case 4:
					hintText.setText(Resources.texts[0].getString(121), infoBox.width);
					break;
				case 5:
					hintText.setText(Resources.texts[0].getString(122), infoBox.width);
					break;
				case 6:
					hintText.setText(Resources.texts[0].getString(123), infoBox.width);
					break;
				case 7:
					hintText.setText(Resources.texts[0].getString(124), infoBox.width);
					break;
				case 8:
					hintText.setText(Resources.texts[0].getString(125), infoBox.width);
					break;
				default:
					hintText.setText(Resources.texts[0].getString(126), infoBox.width);
					break;
			}
		} else if (gameMode == 2 && gameOver) {
			hintText.setText(Resources.texts[0].getString(116), infoBox.width);
		} else if (!shuffleNeeded) {
			hintText.setText(Resources.texts[0].getString(112), infoBox.width);
		} else {
			hintText.setText(Resources.texts[0].getString(114), infoBox.width);
		}
		int lines = hintText.getTotalHeight() / smallFont.getLineHeight();
		// A cleared level uses a centred panel two lines tall with its text centred on screen;
		// other messages get a panel under the header one line taller than the text.
		if (levelComplete) {
			int panelW = GameView.screenWidth - (GameView.screenWidth >> 3);
			int panelH = smallFont.getLineHeight() << 1;
			int panelY = (GameView.screenHeight >> 1) - (panelH >> 1);
			panel.init(panelW, panelH, panelY);
			int boxH = lines * smallFont.getLineHeight();
			int boxY = GameView.screenHeight - boxH >> 1;
			infoBox = new Rect(left, boxY, width, boxH);
			return;
		}
		int panelW = GameView.screenWidth - (GameView.screenWidth >> 4);
		int panelH = lines * smallFont.getLineHeight() + smallFont.getLineHeight();
		int panelY = ((Layer) backgroundSprite).getHeight()
				+ (smallFont.getLineHeight() >> 2);
		panel.init(panelW, panelH, panelY);
		int boxX = panel.getTargetX() + (GameView.screenWidth >> 6);
		int boxY = panel.getPosY() + (smallFont.getLineHeight() >> 1);
		int boxW = panel.getFullWidth() - (GameView.screenWidth >> 5);
		int boxH = panel.getBarHeight() - smallFont.getLineHeight();
		infoBox = new Rect(boxX, boxY, boxW, boxH);
	}

	/**
	 * Spreads four bottom-bar slots evenly with gap = (width - 4 × button width) / 3. A 240-pixel
	 * screen with 48-pixel buttons gives gap 16 and slots at 0, 64, 128 and 192, the last ending
	 * at the right edge.
	 */
	private void layoutButtons() {
		int gap = (GameView.screenWidth - (((Layer) bottomSprite).getWidth() << 2)) / 3;
		slot1X = ((Layer) bottomSprite).getWidth() + gap;
		// << binds after +, so slot2X is 2 × (button width + gap).
		slot2X = ((Layer) bottomSprite).getWidth() + gap << 1;
		slot3X = (((Layer) bottomSprite).getWidth() + gap << 1)
				+ ((Layer) bottomSprite).getWidth() + gap;
		bottomY = GameView.screenHeight - ((Layer) bottomSprite).getHeight();
		buttons = new Rect[4];
		buttons[0] = new Rect(0, bottomY, ((Layer) bottomSprite).getWidth(),
				((Layer) bottomSprite).getHeight());
		buttons[1] = new Rect(slot1X, bottomY, ((Layer) bottomSprite).getWidth(),
				((Layer) bottomSprite).getHeight());
		buttons[2] = new Rect(slot2X, bottomY, ((Layer) bottomSprite).getWidth(),
				((Layer) bottomSprite).getHeight());
		buttons[3] = new Rect(slot3X, bottomY, ((Layer) bottomSprite).getWidth(),
				((Layer) bottomSprite).getHeight());
	}

	/**
	 * Reads the tile layout: 26 fixed positions for the tutorial, or the level file through
	 * LevelLoader. If loading throws IOException, the stack trace is printed, tileCount stays 0
	 * and the layout arrays are not replaced.
	 */
	private void loadBoardData() {
		tileCount = 0;
		if (gameMode == 4) {
			tileCount = 26;
			tileLayer = new byte[tileCount];
			tileColumn = new byte[tileCount];
			tileRow = new byte[tileCount];
			for (int i = 0; i < tileCount; i++) {
				tileLayer[i] = LookupTables.layers[i];
				tileColumn[i] = LookupTables.columns[i];
				tileRow[i] = LookupTables.rows[i];
			}
			return;
		}
		LevelLoader layout = new LevelLoader();
		try {
			layout.loadLevel(level);
			tileCount = layout.tileCount;
			tileLayer = new byte[tileCount];
			tileColumn = new byte[tileCount];
			tileRow = new byte[tileCount];
			for (int i = 0; i < tileCount; i++) {
				tileLayer[i] = layout.layers[i];
				tileColumn[i] = layout.columns[i];
				tileRow[i] = layout.rows[i];
			}
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Writes the current session into this mode's slot, 1 to 5, replacing the stored session or
	 * adding one when there is none. Layout and draw state are not saved, since show rebuilds them
	 * from the level. Mode 3 stores mistakes as 0 and every bonus as lost, mode 2 adds gameOver,
	 * and mode 4 adds the tutorial step.
	 */
	private void saveGame() {
		busyDepth++;
		switch (gameMode) {
			case 0: {
				SaveRecord rec = new SaveRecord();
				rec.level = level;
				rec.matchCount = matchCount;
				rec.score = score;
				rec.timeRemaining = timeRemaining;
				rec.moveCount = moveCount;
				rec.tileCount = tileCount;
				rec.state = state;
				rec.comboStep = comboStep;
				rec.bonusElapsed = bonusElapsed;
				rec.combo = combo;
				rec.rewardStage = rewardStage;
				rec.roundScore = roundScore;
				rec.bonusPoints = bonusPoints;
				rec.mistakes = mistakes;
				rec.maxCombo = maxCombo;
				rec.totalTime = totalTime;
				rec.tileTypes = new byte[tileCount];
				rec.tileMoves = new int[tileCount];
				rec.tileActive = new byte[tileCount];
				rec.selectedTiles = new int[2];
				rec.selectedTypes = new byte[2];
				rec.hintTiles = new int[2];
				for (int i = 0; i < tileCount; i++)
					rec.tileTypes[i] = tileTypes[i];
				for (int i = 0; i < tileCount; i++)
					rec.tileMoves[i] = tileMoves[i];
				for (int i = 0; i < tileCount; i++)
					rec.tileActive[i] = tileActive[i];
				for (int i = 0; i < 2; i++)
					rec.selectedTiles[i] = selectedTiles[i];
				for (int i = 0; i < 2; i++)
					rec.selectedTypes[i] = selectedTypes[i];
				for (int i = 0; i < 2; i++)
					rec.hintTiles[i] = hintTiles[i];
				rec.stuck = stuck;
				rec.shuffleNeeded = shuffleNeeded;
				rec.hintActive = hintActive;
				rec.paused = paused;
				rec.levelComplete = levelComplete;
				rec.noUndoBonus = noUndoBonus;
				rec.noHintBonus = noHintBonus;
				rec.noShuffleBonus = noShuffleBonus;
				SaveRegistry.openSlot(1);
				if (!SaveRegistry.slots[1].storeExists())
					SaveRegistry.slots[1].recreate();
				if (SaveRegistry.challengeStore.saves.size() > 0)
					SaveRegistry.challengeStore.saves.setElementAt(rec, 0);
				else
					SaveRegistry.challengeStore.saves.addElement(rec);
				SaveRegistry.slots[1].save();
				SaveRegistry.closeSlot(1);
				break;
			}
			case 1: {
				SaveRecord rec = new SaveRecord();
				rec.level = level;
				rec.matchCount = matchCount;
				rec.score = score;
				rec.timeRemaining = timeRemaining;
				rec.moveCount = moveCount;
				rec.tileCount = tileCount;
				rec.state = state;
				rec.comboStep = comboStep;
				rec.bonusElapsed = bonusElapsed;
				rec.combo = combo;
				rec.rewardStage = rewardStage;
				rec.roundScore = roundScore;
				rec.bonusPoints = bonusPoints;
				rec.mistakes = mistakes;
				rec.maxCombo = maxCombo;
				rec.totalTime = totalTime;
				rec.tileTypes = new byte[tileCount];
				rec.tileMoves = new int[tileCount];
				rec.tileActive = new byte[tileCount];
				rec.selectedTiles = new int[2];
				rec.selectedTypes = new byte[2];
				rec.hintTiles = new int[2];
				for (int i = 0; i < tileCount; i++)
					rec.tileTypes[i] = tileTypes[i];
				for (int i = 0; i < tileCount; i++)
					rec.tileMoves[i] = tileMoves[i];
				for (int i = 0; i < tileCount; i++)
					rec.tileActive[i] = tileActive[i];
				for (int i = 0; i < 2; i++)
					rec.selectedTiles[i] = selectedTiles[i];
				for (int i = 0; i < 2; i++)
					rec.selectedTypes[i] = selectedTypes[i];
				for (int i = 0; i < 2; i++)
					rec.hintTiles[i] = hintTiles[i];
				rec.stuck = stuck;
				rec.shuffleNeeded = shuffleNeeded;
				rec.hintActive = hintActive;
				rec.paused = paused;
				rec.levelComplete = levelComplete;
				rec.noUndoBonus = noUndoBonus;
				rec.noHintBonus = noHintBonus;
				rec.noShuffleBonus = noShuffleBonus;
				SaveRegistry.openSlot(2);
				if (!SaveRegistry.slots[2].storeExists())
					SaveRegistry.slots[2].recreate();
				if (SaveRegistry.singleGameStore.saves.size() > 0)
					SaveRegistry.singleGameStore.saves.setElementAt(rec, 0);
				else
					SaveRegistry.singleGameStore.saves.addElement(rec);
				SaveRegistry.slots[2].save();
				SaveRegistry.closeSlot(2);
				break;
			}
			case 2: {
				LevelRecord rec = new LevelRecord();
				rec.level = level;
				rec.matchCount = matchCount;
				rec.score = score;
				rec.timeRemaining = timeRemaining;
				rec.moveCount = moveCount;
				rec.tileCount = tileCount;
				rec.state = state;
				rec.comboStep = comboStep;
				rec.bonusElapsed = bonusElapsed;
				rec.combo = combo;
				rec.rewardStage = rewardStage;
				rec.roundScore = roundScore;
				rec.bonusPoints = bonusPoints;
				rec.mistakes = mistakes;
				rec.maxCombo = maxCombo;
				rec.totalTime = totalTime;
				rec.tileTypes = new byte[tileCount];
				rec.tileMoves = new int[tileCount];
				rec.tileActive = new byte[tileCount];
				rec.selectedTiles = new int[2];
				rec.selectedTypes = new byte[2];
				rec.hintTiles = new int[2];
				for (int i = 0; i < tileCount; i++)
					rec.tileTypes[i] = tileTypes[i];
				for (int i = 0; i < tileCount; i++)
					rec.tileMoves[i] = tileMoves[i];
				for (int i = 0; i < tileCount; i++)
					rec.tileActive[i] = tileActive[i];
				for (int i = 0; i < 2; i++)
					rec.selectedTiles[i] = selectedTiles[i];
				for (int i = 0; i < 2; i++)
					rec.selectedTypes[i] = selectedTypes[i];
				for (int i = 0; i < 2; i++)
					rec.hintTiles[i] = hintTiles[i];
				rec.gameOver = gameOver;
				rec.stuck = stuck;
				rec.shuffleNeeded = shuffleNeeded;
				rec.hintActive = hintActive;
				rec.paused = paused;
				rec.levelComplete = levelComplete;
				SaveRegistry.openSlot(3);
				if (!SaveRegistry.slots[3].storeExists())
					SaveRegistry.slots[3].recreate();
				if (SaveRegistry.timeAttackStore.levels.size() > 0)
					SaveRegistry.timeAttackStore.levels.setElementAt(rec, 0);
				else
					SaveRegistry.timeAttackStore.levels.addElement(rec);
				SaveRegistry.slots[3].save();
				SaveRegistry.closeSlot(3);
				break;
			}
			case 3: {
				SaveRecord rec = new SaveRecord();
				rec.level = level;
				rec.matchCount = matchCount;
				rec.score = score;
				rec.timeRemaining = timeRemaining;
				rec.moveCount = moveCount;
				rec.tileCount = tileCount;
				rec.state = state;
				rec.comboStep = comboStep;
				rec.bonusElapsed = bonusElapsed;
				rec.combo = combo;
				rec.rewardStage = rewardStage;
				rec.roundScore = roundScore;
				rec.bonusPoints = bonusPoints;
				rec.mistakes = 0;
				rec.maxCombo = maxCombo;
				rec.totalTime = totalTime;
				rec.tileTypes = new byte[tileCount];
				rec.tileMoves = new int[tileCount];
				rec.tileActive = new byte[tileCount];
				rec.selectedTiles = new int[2];
				rec.selectedTypes = new byte[2];
				rec.hintTiles = new int[2];
				for (int i = 0; i < tileCount; i++)
					rec.tileTypes[i] = tileTypes[i];
				for (int i = 0; i < tileCount; i++)
					rec.tileMoves[i] = tileMoves[i];
				for (int i = 0; i < tileCount; i++)
					rec.tileActive[i] = tileActive[i];
				for (int i = 0; i < 2; i++)
					rec.selectedTiles[i] = selectedTiles[i];
				for (int i = 0; i < 2; i++)
					rec.selectedTypes[i] = selectedTypes[i];
				for (int i = 0; i < 2; i++)
					rec.hintTiles[i] = hintTiles[i];
				rec.stuck = stuck;
				rec.shuffleNeeded = shuffleNeeded;
				rec.hintActive = hintActive;
				rec.paused = paused;
				rec.levelComplete = levelComplete;
				rec.noUndoBonus = false;
				rec.noHintBonus = false;
				rec.noShuffleBonus = false;
				SaveRegistry.openSlot(4);
				if (!SaveRegistry.slots[4].storeExists())
					SaveRegistry.slots[4].recreate();
				if (SaveRegistry.hardcoreStore.records.size() > 0)
					SaveRegistry.hardcoreStore.records.setElementAt(rec, 0);
				else
					SaveRegistry.hardcoreStore.records.addElement(rec);
				SaveRegistry.slots[4].save();
				SaveRegistry.closeSlot(4);
				break;
			}
			case 4: {
				StageRecord rec = new StageRecord();
				rec.stage = stage;
				rec.subStage = subStage;
				rec.stageTimer = stageTimer;
				rec.level = level;
				rec.matchCount = matchCount;
				rec.score = score;
				rec.timeRemaining = timeRemaining;
				rec.moveCount = moveCount;
				rec.tileCount = tileCount;
				rec.state = state;
				rec.comboStep = comboStep;
				rec.bonusElapsed = bonusElapsed;
				rec.combo = combo;
				rec.rewardStage = rewardStage;
				rec.roundScore = roundScore;
				rec.bonusPoints = bonusPoints;
				rec.tileTypes = new byte[tileCount];
				rec.tileMoves = new int[tileCount];
				rec.tileActive = new byte[tileCount];
				rec.selectedTiles = new int[2];
				rec.selectedTypes = new byte[2];
				rec.hintTiles = new int[2];
				for (int i = 0; i < tileCount; i++)
					rec.tileTypes[i] = tileTypes[i];
				for (int i = 0; i < tileCount; i++)
					rec.tileMoves[i] = tileMoves[i];
				for (int i = 0; i < tileCount; i++)
					rec.tileActive[i] = tileActive[i];
				for (int i = 0; i < 2; i++)
					rec.selectedTiles[i] = selectedTiles[i];
				for (int i = 0; i < 2; i++)
					rec.selectedTypes[i] = selectedTypes[i];
				for (int i = 0; i < 2; i++)
					rec.hintTiles[i] = hintTiles[i];
				rec.stuck = stuck;
				rec.shuffleNeeded = shuffleNeeded;
				rec.hintActive = hintActive;
				rec.paused = paused;
				rec.levelComplete = levelComplete;
				SaveRegistry.openSlot(5);
				if (!SaveRegistry.slots[5].storeExists())
					SaveRegistry.slots[5].recreate();
				if (SaveRegistry.tutorialStore.items.size() > 0)
					SaveRegistry.tutorialStore.items.setElementAt(rec, 0);
				else
					SaveRegistry.tutorialStore.items.addElement(rec);
				SaveRegistry.slots[5].save();
				SaveRegistry.closeSlot(5);
				break;
			}
			default:
				break;
		}
		System.out.println("GAME SAVED");
		busyDepth--;
	}

	/**
	 * Removes this mode's session slot, so the next show deals a fresh board.
	 */
	private void deleteSave() {
		busyDepth++;
		switch (gameMode) {
			case 0:
				SaveRegistry.openSlot(1);
				SaveRegistry.slots[1].delete();
				SaveRegistry.closeSlot(1);
				break;
			case 1:
				SaveRegistry.openSlot(2);
				SaveRegistry.slots[2].delete();
				SaveRegistry.closeSlot(2);
				break;
			case 2:
				SaveRegistry.openSlot(3);
				SaveRegistry.slots[3].delete();
				SaveRegistry.closeSlot(3);
				break;
			case 3:
				SaveRegistry.openSlot(4);
				SaveRegistry.slots[4].delete();
				SaveRegistry.closeSlot(4);
				break;
			case 4:
				SaveRegistry.openSlot(5);
				SaveRegistry.slots[5].delete();
				SaveRegistry.closeSlot(5);
				break;
			default:
				break;
		}
		System.out.println("SAVED GAME DELETED");
		busyDepth--;
	}

	/**
	 * Rewrites the results text for the current rewardStage, with the bonus line showing
	 * bonusPoints. Stages 3 to 5 show the amounts advanceReward adds (500, 1000 and 1000).
	 * updatingLabels is raised meanwhile, so press and the count-up in update wait.
	 */
	private void updateRewardLabel() {
		updatingLabels = true;
		detailText = Resources.texts[0].getString(42) + "\n" + bonusPoints;
		detailLabel.setText(detailText, progressBox.width);
		switch (rewardStage) {
			case 0:
				if (gameMode == 2)
					extraText = "";
				else
					extraText = Resources.texts[0].getString(44) + "\n" + bestScore;
				extraLabel.setText(extraText, extraBox.width);
				break;
			case 1:
				titleText = Resources.texts[0].getString(39) + " " + matchCount;
				titleLabel.setText(titleText, titleBox.width);
				break;
			case 2:
				subtitleText = Resources.texts[0].getString(41) + " " + score;
				subtitleLabel.setText(subtitleText, subtitleBox.width);
				break;
			case 3:
				statusText = Resources.texts[0].getString(47) + "\n+ " + 500;
				statusLabel.setText(statusText, statusBox.width);
				break;
			case 4:
				statusText = Resources.texts[0].getString(48) + "\n+ " + 1000;
				statusLabel.setText(statusText, statusBox.width);
				break;
			case 5:
				statusText = Resources.texts[0].getString(49) + "\n+ " + 1000;
				statusLabel.setText(statusText, statusBox.width);
				break;
			case 6:
				subtitleText = Resources.texts[0].getString(45);
				subtitleLabel.setText(subtitleText, subtitleBox.width);
				break;
			case 7:
				statusText = " ";
				statusLabel.setText(statusText, statusBox.width);
				extraText = Resources.texts[0].getString(43);
				extraLabel.setText(extraText, extraBox.width);
				break;
			case 8:
				statusText = " ";
				statusLabel.setText(statusText, statusBox.width);
				extraText = Resources.texts[0].getString(46);
				extraLabel.setText(extraText, extraBox.width);
				break;
			case 9:
				statusText = " ";
				statusLabel.setText(statusText, statusBox.width);
				break;
			default:
				break;
		}
		updatingLabels = false;
	}

	/**
	 * Steps the results sequence. Stage 0 moves score into roundScore, stage 1 starts the score
	 * count (stage 2) or in mode 2 the medal bar (stage 6), and stages 2 to 5 chain through the
	 * earned bonuses, each adding to roundScore and starting a count-up. The chain ends at 7 with
	 * a burst for a new best, otherwise at 9. A 5000 score with no undo or shuffle but a hint
	 * seen, against a best of 5200, goes 2 → 3 (5500) → 5 (6500) → 7 → 9.
	 */
	private void advanceReward() {
		switch (rewardStage) {
			case 0:
				if (gameMode == 2) {
					barProgress = 0;
					medalTier = 0;
				} else {
					roundScore = score;
					score = 0;
					bonusPoints = 0;
				}
				rewardStage = 1;
				break;
			case 1:
				if (gameMode == 2)
					rewardStage = 6;
				else
					rewardStage = 2;
				rewardPending = true;
				break;
			case 2:
				if (noUndoBonus) {
					rewardStage = 3;
					roundScore += 500;
					rewardPending = true;
					break;
				}
				if (noHintBonus) {
					rewardStage = 4;
					roundScore += 1000;
					rewardPending = true;
					break;
				}
				if (noShuffleBonus) {
					rewardStage = 5;
					roundScore += 1000;
					rewardPending = true;
					break;
				}
				if (roundScore > bestScore) {
					rewardStage = 7;
					spawnAltBurst();
					break;
				}
				rewardStage = 9;
				spawnStarBurst();
				break;
			case 3:
				if (noHintBonus) {
					rewardStage = 4;
					roundScore += 1000;
					rewardPending = true;
					break;
				}
				if (noShuffleBonus) {
					rewardStage = 5;
					roundScore += 1000;
					rewardPending = true;
					break;
				}
				if (roundScore > bestScore) {
					rewardStage = 7;
					spawnAltBurst();
					break;
				}
				rewardStage = 9;
				spawnStarBurst();
				break;
			case 4:
				if (noShuffleBonus) {
					rewardStage = 5;
					roundScore += 1000;
					rewardPending = true;
					break;
				}
				if (roundScore > bestScore) {
					rewardStage = 7;
					spawnAltBurst();
					break;
				}
				rewardStage = 9;
				spawnStarBurst();
				break;
			case 5:
				if (roundScore > bestScore) {
					rewardStage = 7;
					spawnAltBurst();
					break;
				}
				rewardStage = 9;
				spawnStarBurst();
				break;
			case 6:
				// In mode 2 a better medal than the stored one leads to stage 8; with no medal now
				// or before, there is no burst.
				if (medalTier > 0 && medalTier > bestMedal) {
					rewardStage = 8;
					spawnAltBurst();
					break;
				}
				rewardStage = 9;
				if (medalTier <= 0 && bestMedal <= 0)
					break;
				spawnStarBurst();
				break;
			case 7:
			case 8:
				rewardStage = 9;
				break;
			default:
				break;
		}
		updateRewardLabel();
	}

	/**
	 * Tier from barProgress: 3 at or above gold, 2 at or above silver, 1 at or above bronze, else
	 * 0. With thresholds 72000, 216000 and 360000, a barProgress of 250000 ms gives 2.
	 */
	private void updateMedalTier() {
		if (barProgress >= goldThreshold) {
			medalTier = 3;
			return;
		}
		if (barProgress >= silverThreshold) {
			medalTier = 2;
			return;
		}
		if (barProgress >= bronzeThreshold) {
			medalTier = 1;
			return;
		}
		medalTier = 0;
	}

	/**
	 * Adds this showing's play time, in whole seconds, to slot 6; show resets elapsedTime to 0
	 * each time.
	 */
	private void submitPlayTime() {
		busyDepth++;
		SaveRegistry.openSlot(6);
		if (!SaveRegistry.slots[6].storeExists())
			SaveRegistry.slots[6].recreate();
		if (SaveRegistry.slots[6].load()) {
			SaveRegistry.scoresStore.addPlayTime(gameMode, elapsedTime / 1000);
			SaveRegistry.slots[6].save();
		}
		SaveRegistry.closeSlot(6);
		busyDepth--;
	}

	/**
	 * Reads the stored best for this level: bestScore from slot 7, 8 or 10 in modes 0, 1 and 3,
	 * and bestMedal from slot 9 in mode 2. Both start at 0, so other modes and failed loads
	 * compare against 0.
	 */
	private void loadBestScores() {
		busyDepth++;
		bestScore = 0;
		bestMedal = 0;
		switch (gameMode) {
			case 0:
				SaveRegistry.openSlot(7);
				if (!SaveRegistry.slots[7].storeExists())
					SaveRegistry.slots[7].recreate();
				if (SaveRegistry.slots[7].load())
					bestScore = SaveRegistry.challengeScores.getValue(level);
				SaveRegistry.closeSlot(7);
				break;
			case 1:
				SaveRegistry.openSlot(8);
				if (!SaveRegistry.slots[8].storeExists())
					SaveRegistry.slots[8].recreate();
				if (SaveRegistry.slots[8].load())
					bestScore = SaveRegistry.singleGameScores.getValue(level);
				SaveRegistry.closeSlot(8);
				break;
			case 2:
				SaveRegistry.openSlot(9);
				if (!SaveRegistry.slots[9].storeExists())
					SaveRegistry.slots[9].recreate();
				if (SaveRegistry.slots[9].load())
					bestMedal = SaveRegistry.timeAttackScores.getMedal(level);
				SaveRegistry.closeSlot(9);
				break;
			case 3:
				SaveRegistry.openSlot(10);
				if (!SaveRegistry.slots[10].storeExists())
					SaveRegistry.slots[10].recreate();
				if (SaveRegistry.slots[10].load())
					bestScore = SaveRegistry.hardcoreScores.getValue(level);
				SaveRegistry.closeSlot(10);
				break;
			default:
				break;
		}
		busyDepth--;
	}
}
