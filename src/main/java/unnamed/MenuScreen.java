/*
 * Runs the menu-side screens of the game as one state machine. The integer screen selects what
 * update, paint, press, drag and release do. A transition stores its target in nextScreen and
 * nextSelected, or in nextGameMode. setLeaving then starts a per-frame slide-out, and
 * changeToPending either hands the view a new GameScreen or lays out the next screen and starts
 * its slide-in. show must run before anything else, because it loads fonts, images, sprites,
 * statistics and record stores and computes every layout value; while it or another loader runs,
 * loading or the busy counter makes update and the pointer handlers do nothing. Persistent data
 * lives in numbered SaveRegistry slots, each opened, loaded or recreated, saved and closed within
 * a single method.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.GameMidlet;

/**
 * The public entry points are the constructor, show, hide, update, paint, pause, resume and the
 * pointer handlers press, drag and release; every other member is a private helper reached from
 * them. Much of the state is per screen and is rebuilt by layoutMenu on each screen change.
 */
public final class MenuScreen implements Renderable {

  /**
   * Used to swap screens through changeScreen, to check isHidden, and, cast to Canvas, to request
   * repaints.
   */
  private GameView view;

  /**
   * Hit and draw rectangles for the list screens 0, 2 and 8. layoutMenu rebuilds them, and
   * stepGrid keeps each x equal to buttonsX while the list slides.
   */
  private Rect[] buttons;

  /**
   * Soft-key hit areas: index 0 is the left key and 1 the right key. They sit at the rest
   * positions even while the drawn keys at leftKeyX and rightKeyX are still sliding.
   */
  private Rect[] softKeys;

  /**
   * Where the body text is placed and clipped on screens 3 and 5; drawPanel also places the scroll
   * bar just right of it on screen 3.
   */
  private Rect textArea;

  /**
   * Stays null unless the buy setup holds the "exit" token and a buy URL exists. Its presence also
   * picks the longer exit delay in layoutMenu.
   */
  private Rect exitLinkArea;

  private WrappedText bodyText;

  private WrappedText titleText;

  private WrappedText footerText;

  /**
   * One rectangle per level, 100 in all, 25 per page, indexed as cell + page * 25 and rebuilt by
   * updateGridRects.
   */
  private Rect[] levelCells;

  /**
   * Index 0 is the back (left) arrow and 1 the forward (right) arrow. They are used both for
   * drawing and for release hit tests.
   */
  private Rect[] arrowRects = new Rect[2];

  private Rect[] infoRects = new Rect[2];

  /**
   * Index 0 wraps the level name in bigFont and index 1 the score line in smallFont; refreshInfo
   * fills both.
   */
  private WrappedText[] infoTexts = new WrappedText[2];

  /**
   * The five mode cards. Their x values are moved toward modeSlots, so the selected card ends up
   * centred.
   */
  private Rect[] modeRects = new Rect[5];

  /**
   * The two buttons under the mode cards. They take selection indices 5 and 6 on screen 1.
   */
  private Rect[] extraRects = new Rect[2];

  /**
   * Fifteen achievement cells, recreated by computeGridRects whenever achievementX changes.
   */
  private Rect[] achievementRects = new Rect[15];

  /**
   * Five statistic pages one screen width apart; each page's centre x drives its ScrollPanel.
   */
  private Rect[] statPageRects = new Rect[5];

  private Rect[] levelPages;

  /**
   * Hit rectangles for the two option toggles, fixed at the rest positions, while drawing follows
   * toggleLeftX and toggleRightX.
   */
  private Rect[] toggleRects = new Rect[2];

  /**
   * Y positions of the four list-button rows, computed in layoutMenu.
   */
  private int[] buttonRows;

  /**
   * Nine card x positions half a screen apart, with slot 4 centred. Card p is placed at slot 4 -
   * selected + p, so with selected 2, card 2 sits in slot 4 and card 0 in slot 2.
   */
  private int[] modeSlots = new int[9];

  /**
   * Nine page x positions one screen width apart, with slot 4 at x 0. Page p goes to slot 4 -
   * selected + p.
   */
  private int[] statSlots = new int[9];

  /**
   * Seven level-page x positions one screen width apart, with slot 3 at x 0. Page p goes to slot 3
   * - page + p.
   */
  private int[] pageSlots = new int[7];

  /**
   * show first stores each page's row height here, then replaces it with half the gap to the
   * tallest page, which is the vertical centring shift paint adds.
   */
  private int[] statOffsets = new int[5];

  /**
   * The one dialog panel shared by screens 3, 4, 5 and 9 to 12. It is re-initialised for each
   * screen and collapsed in changeToPending.
   */
  private ScrollPanel panel;

  /**
   * One panel per statistic page, created in show with the same size and centred on its page.
   */
  private ScrollPanel[] statPanels;

  private BitmapFont bigFont;

  private BitmapFont normalFont;

  private BitmapFont smallFont;

  private Image bottomLeftImage;

  private Image bottomImage;

  private Image bottomRightImage;

  private Image logoImage;

  private Image levelCursorImage;

  private Image vendorLogoImage;

  private Image modeCursorImage;

  private Image extraCursorImage;

  private Image achievementCursorImage;

  private Image toggleCursorImage;

  private Sprite buttonSprite;

  private Sprite levelSprite;

  private Sprite modeSprite;

  private Sprite extraSprite;

  private Sprite arrowSprite;

  private Sprite achievementSprite;

  private Sprite medalSprite;

  private Sprite particleSprite;

  private Sprite barSprite;

  private Sprite barDimSprite;

  /**
   * Buy or shop URL read from an application property picked by language code. It becomes null
   * when the lookup throws.
   */
  private String buyUrl;

  /**
   * A comma-separated token list read by hasToken; the "menu" and "exit" tokens switch buy options
   * on.
   */
  private String buySetup;

  /**
   * Four strings per screen: list-button labels, the dialog message, or the parts of the about
   * text. layoutMenu refills them on every screen change.
   */
  private String[] labels;

  private String headerText;

  private String counterText;

  private String tickerText;

  private String timeLabel;

  private String gamesLabel;

  private String finishedLabel;

  private String abandonedLabel;

  private String averageLabel;

  private String recordLabel;

  /**
   * Spaces put between a statistic label and its value when testing whether both fit on one row:
   * three by default, two on screens up to 220 high, one up to 208.
   */
  private String labelGap;

  /**
   * The six statistic arrays are indexed like game modes: 0 to 3 hold the per-mode values from the
   * stats record and 4 holds the totals computed in show.
   */
  private int[] statTime = new int[5];

  private int[] statGames = new int[5];

  private int[] statFinished = new int[5];

  private int[] statAbandoned = new int[5];

  private int[] statAverage = new int[5];

  private int[] statRecord = new int[5];

  /**
   * Achievement indices decoded in show from the packed level argument. Each entry becomes -1 once
   * it has been revealed.
   */
  private int[] pendingAchievements;

  private boolean[] achievementUnlocked = new boolean[15];

  /**
   * Base animation step in pixels per frame, screenWidth / 40. On a 240-wide screen that is 6;
   * card, page and grid slides use speed << 2, which is 24.
   */
  private int speed;

  /**
   * Ticker x position. It decreases each frame in scrollMessage and wraps back near the right
   * edge.
   */
  private int tickerX;

  private int statMaxLines;

  private int statPanelWidth;

  private int statColumnWidth;

  private int statLeftX = 0;

  private int statRightX = 0;

  /**
   * Running y cursor shared by paint and drawStatRow; each drawStatRow call moves it past the rows
   * it drew.
   */
  private int drawY = 0;

  /**
   * Frames the ticker waits, centred, before it starts scrolling.
   */
  private int tickerDelay = 0;

  private int achievementColumns;

  private int achievementTop;

  private int achievementGapX;

  private int achievementGapY;

  private int achievementLeft;

  private int achievementGridTop;

  private int achievementHiddenX;

  /**
   * Horizontal shift of the whole achievement grid. It slides from achievementHiddenX to 0 on
   * enter and back on leave.
   */
  private int achievementX;

  /**
   * Frames left before another attempt to start music track 0; 0 means no retry is pending.
   */
  private int musicRetry = 0;

  /**
   * Milliseconds left on screen 6 before the game exits, reduced by each update's delta.
   */
  private int exitDelay;

  /**
   * Meaning depends on the screen: list-button index, mode card 0 to 4 or extra button 5 or 6,
   * achievement index, or statistic page 0 to 4.
   */
  private int selected = -1;

  /**
   * The mode card to go back to while an extra button (5 or 6) is selected on screen 1.
   */
  private int lastModeSelected = 5;

  private int nextSelected;

  private int screen;

  private int nextScreen;

  /**
   * Height of the vendor logo, half a line and the footer text. It extends the about screen's
   * scroll range past the body text.
   */
  private int footerHeight;

  private int lineHeight;

  private int contentTop;

  private int contentHeight;

  private int logoX;

  private int logoY;

  private int buttonsX;

  private int buttonsHiddenX;

  private int leftKeyX;

  private int rightKeyX;

  private int keysY;

  private int leftKeyHiddenX;

  private int rightKeyRestX;

  private int rightKeyHiddenX;

  private int keysRestY;

  private int dialogLeftHiddenX;

  private int dialogLeftX;

  private int dialogRightHiddenX;

  private int dialogRightX;

  private int dialogKeysY;

  private int dialogPanelY;

  private int toggleLeftX;

  private int toggleRightX;

  private int toggleLeftHiddenX;

  private int toggleLeftRestX;

  private int toggleRightHiddenX;

  private int toggleRightRestX;

  private int toggleY;

  /**
   * Clip size for each mode card while screen 1 slides in or out. It grows to the cursor image
   * size and shrinks back to 0.
   */
  private int zoomWidth = 0;

  private int zoomHeight = 0;

  private int page;

  private int pageCount;

  /**
   * Index 0 to 99 of the selected level. On screen 13, show first reads it as a packed list of new
   * achievements and then resets it to 0.
   */
  private int level;

  private int[] levelScores;

  /**
   * Medal index per level for mode 2, with -1 when there is none.
   */
  private int[] levelMedals;

  private int gridX;

  private int gridY;

  private int gridRestX;

  private int gridHiddenX;

  private int cellGapX;

  private int cellGapY;

  private int buttonCount;

  /**
   * Frames left before the next achievement reveal; a tap while celebrating cuts it to 2.
   */
  private int achievementDelay = 100;

  /**
   * -1 means no game is pending. A value 0 to 4 makes changeToPending start a GameScreen in that
   * mode instead of changing menu screens.
   */
  private int nextGameMode = -1;

  private int mode;

  /**
   * Nesting counter raised around loading and layout work. While it is non-zero, update and the
   * pointer handlers return at once.
   */
  private int busy = 0;

  /**
   * Kinetic scroll speed of the about text in pixels per frame; positive moves the text up,
   * negative moves it down.
   */
  private int scrollVelocity = 0;

  /**
   * X where a swipe started, or -1 when none is being tracked. release always resets it.
   */
  private int touchStartX = -1;

  private int touchStartY = -1;

  /**
   * Set by any state change; update turns it into one repaint per frame.
   */
  private boolean dirty;

  /**
   * entering and leaving are never both set by setEntering or setLeaving; leaving ends in
   * changeToPending.
   */
  private boolean entering;

  private boolean leaving;

  private boolean loading;

  /**
   * A list button is drawn highlighted only when this is set, which happens when it is tapped.
   */
  private boolean buttonTouched;

  private boolean[] levelLocked;

  /**
   * Set for screen 13 when it opens with new achievements. It draws particles, hides the right
   * soft key and blocks the back action.
   */
  private boolean celebrating;

  private boolean revealing;

  private boolean statSliding;

  private boolean pageSliding;

  private boolean modeSliding;

  /**
   * Set when screens 2 or 3 are opened from screen 0. It picks their back destination and whether
   * screen 2 lists four buttons.
   */
  private boolean fromMainMenu;

  /**
   * Creates a new menu screen.
   */
  public MenuScreen(GameView view, int screen, int mode, int level) {
    System.out.println("\n \nSCREEN MENU");
    this.view = view;
    this.screen = screen;
    this.mode = mode;
    // Only stores the arguments; show does all loading and layout.
    this.level = level;
  }

  /**
   * Performs periodic update logic for the active menu state.
   */
  public final void update(long delta) {
    // Nothing runs while show is loading, while busy is non-zero, or while the view is hidden.
    if (!loading && busy == 0) {
      if (view.isHidden()) {
        return;
      }
      // Retry the menu music until it starts playing.
      if (musicRetry > 0) {
        // Counts down in frames. At zero, if track 0 is not playing, it stops all sound and tries
        // again, re-arming 20 frames if play fails.
        musicRetry--;
        if (musicRetry == 0 && !GameView.sound.isPlaying(0)) {
          GameView.sound.stopAll();
          if (!GameView.sound.play(0, -1)) {
            musicRetry = 20;
          }
        }
      }
      // Per-screen motion: slide-in and slide-out, kinetic scroll, panel animation, the exit timer
      // and achievement reveals.
      switch (screen) {
        case 0:
        case 1:
        case 2:
        case 8:
        case 14:
          if (entering) {
            stepEntering();
          }
          if (leaving) {
            stepLeaving();
          }
          break;
        // Negative velocity moves the text down. When the finger is down (touchStartY > -1) the
        // velocity is used once and zeroed, so the text follows the drag; otherwise it decays
        // toward 0 by screenHeight / 64 per frame, for example by 5 on a 320-high screen.
        case 3: {
          // Kinetic scrolling of the about text.
          boolean scrolled = false;
          if (scrollVelocity < 0) {
            bodyText.setOffset(bodyText.getOffset() + scrollVelocity);
            if (touchStartY > -1) {
              scrollVelocity = 0;
            }
            else {
              scrollVelocity += GameView.screenHeight >> 6;
              if (scrollVelocity > 0) {
                scrollVelocity = 0;
              }
            }
            scrolled = true;
          }
          if (scrollVelocity > 0) {
            // Caps the offset at body height plus footer height minus the visible height, never
            // below 0. For example, 600 + 100 - 250 allows offsets up to 450.
            int offset = bodyText.getOffset() + scrollVelocity;
            int maxOffset;
            if ((maxOffset = bodyText.getTotalHeight() + (screen == 3 ? footerHeight : 0) - textArea.height) < 0) {
              maxOffset = 0;
            }
            if (offset > maxOffset) {
              offset = maxOffset;
            }
            bodyText.setOffset(offset);
            if (touchStartY > -1) {
              scrollVelocity = 0;
            }
            else {
              scrollVelocity -= GameView.screenHeight >> 6;
              if (scrollVelocity < 0) {
                scrollVelocity = 0;
              }
            }
            scrolled = true;
          }
          // Keeps a downward fling from showing space above the first line.
          if (bodyText.getOffset() < 0) {
            bodyText.setOffset(0);
          }
          // Keeps the footer just below the body text and logo: its offset is the body offset
          // minus the body height, half a line and the logo height, so it scrolls with the body.
          if (screen == 3) {
            footerText.setOffset(bodyText.getOffset() - bodyText.getTotalHeight()
                - (normalFont.getLineHeight() >> 1) - vendorLogoImage.getHeight());
          }
          dirty = dirty | scrolled;
        }
        // Falls through to the shared panel animation.
        case 4:
        case 5:
        case 9:
        case 10:
        case 11:
        case 12:
          if (entering) {
            stepEntering();
          }
          if (leaving) {
            stepLeaving();
          }
          // The shared panel is only animated while it is opening or closing.
          if (panel.active && (panel.opening || panel.closing)) {
            panel.animate();
            dirty = true;
          }
          break;
        // Screen 6 waits for its slide-in, then counts exitDelay down in milliseconds and exits
        // once it is no longer positive. For example, 2000 ms at 50 ms per frame lasts 40 frames.
        case 6:
          if (entering) {
            stepEntering();
            break;
          }
          // The goodbye screen closes the game after a delay.
          if (exitDelay > 0) {
            exitDelay = (int) (exitDelay - delta);
            break;
          }
          GameMidlet.exit();
          break;
        // Screen 7 runs its own slide-in: soft keys at speed and, for modes 0, 2 and 3, the level
        // grid at four times speed, rebuilding cell rectangles each frame.
        case 7:
          if (entering) {
            boolean done = true;
            if (leftKeyX != 0) {
              if (leftKeyX + speed < 0) {
                leftKeyX += speed;
              }
              else {
                leftKeyX = 0;
              }
              done = false;
            }
            if (rightKeyX != rightKeyRestX) {
              if (rightKeyX - speed > rightKeyRestX) {
                rightKeyX -= speed;
              }
              else {
                rightKeyX = rightKeyRestX;
              }
              done = false;
            }
            switch (mode) {
              case 0:
              case 2:
              case 3:
                if (gridX != gridRestX) {
                  if (gridX + (speed << 2) < gridRestX) {
                    gridX += speed << 2;
                  }
                  else {
                    gridX = gridRestX;
                  }
                  done = false;
                  updateGridRects();
                }
                break;
              default:
                break;
            }
            if (done) {
              entering = false;
            }
            dirty = true;
          }
          // On leave the soft keys slide off and the grid slides to gridHiddenX; changeToPending
          // runs only after a frame in which nothing moved.
          if (leaving) {
            boolean done = true;
            if (leftKeyX != leftKeyHiddenX) {
              if (leftKeyX - speed > leftKeyHiddenX) {
                leftKeyX -= speed;
              }
              else {
                leftKeyX = leftKeyHiddenX;
              }
              done = false;
            }
            if (rightKeyX != rightKeyHiddenX) {
              if (rightKeyX + speed < rightKeyHiddenX) {
                rightKeyX += speed;
              }
              else {
                rightKeyX = rightKeyHiddenX;
              }
              done = false;
            }
            switch (screen) {
              case 7:
                if (gridX != gridHiddenX) {
                  if (gridX - (speed << 2) > gridHiddenX) {
                    gridX -= speed << 2;
                  }
                  else {
                    gridX = gridHiddenX;
                  }
                  done = false;
                  updateGridRects();
                }
                break;
              default:
                break;
            }
            if (done) {
              changeToPending();
            }
            dirty = true;
          }
          // Slide the level pages toward the current page.
          if (pageSliding) {
            boolean settled = true;
            int step = speed << 2;
            for (int p = 0; p < pageCount; p++) {
              if (levelPages[p].x != pageSlots[3 - page + p]) {
                if (settled) {
                  settled = false;
                }
                if (levelPages[p].x < pageSlots[3 - page + p]) {
                  if (levelPages[p].x + step < pageSlots[3 - page + p]) {
                    levelPages[p].x += step;
                  }
                  else {
                    levelPages[p].x = pageSlots[3 - page + p];
                  }
                }
                else if (levelPages[p].x > pageSlots[3 - page + p]) {
                  if (levelPages[p].x - step > pageSlots[3 - page + p]) {
                    levelPages[p].x -= step;
                  }
                  else {
                    levelPages[p].x = pageSlots[3 - page + p];
                  }
                }
              }
            }
            updateGridRects();
            if (settled) {
              pageSliding = false;
            }
            dirty = true;
          }
          break;
        // Same slide pattern as screen 7, but it moves the whole achievement grid through
        // achievementX.
        case 13:
          if (entering) {
            boolean done = true;
            if (leftKeyX != 0) {
              if (leftKeyX + speed < 0) {
                leftKeyX += speed;
              }
              else {
                leftKeyX = 0;
              }
              done = false;
            }
            if (rightKeyX != rightKeyRestX) {
              if (rightKeyX - speed > rightKeyRestX) {
                rightKeyX -= speed;
              }
              else {
                rightKeyX = rightKeyRestX;
              }
              done = false;
            }
            if (achievementX != 0) {
              if (achievementX + (speed << 2) < 0) {
                achievementX += speed << 2;
              }
              else {
                achievementX = 0;
              }
              done = false;
              computeGridRects();
            }
            if (done) {
              entering = false;
            }
            dirty = true;
          }
          if (leaving) {
            boolean done = true;
            if (leftKeyX != leftKeyHiddenX) {
              if (leftKeyX - speed > leftKeyHiddenX) {
                leftKeyX -= speed;
              }
              else {
                leftKeyX = leftKeyHiddenX;
              }
              done = false;
            }
            if (rightKeyX != rightKeyHiddenX) {
              if (rightKeyX + speed < rightKeyHiddenX) {
                rightKeyX += speed;
              }
              else {
                rightKeyX = rightKeyHiddenX;
              }
              done = false;
            }
            if (achievementX != achievementHiddenX) {
              if (achievementX - (speed << 2) > achievementHiddenX) {
                achievementX -= speed << 2;
              }
              else {
                achievementX = achievementHiddenX;
              }
              done = false;
              computeGridRects();
            }
            if (done) {
              changeToPending();
            }
            dirty = true;
          }
          // Reveals start only after the slide-in has finished.
          if (!entering) {
            // Reveal the newly earned achievements one after another.
            if (revealing) {
              // When the delay runs out, the first pending index not yet -1 is revealed. It is
              // marked unlocked in memory and in slot 6, texts are refreshed, a 200-frame pause is
              // set and a particle burst is spawned. revealing is set again so the next entry
              // follows.
              if (achievementDelay <= 0) {
                revealing = false;
                boolean found = false;
                for (int p = 0; p < pendingAchievements.length; p++) {
                  if (pendingAchievements[p] == -1) {
                    continue;
                  }
                  found = true;
                  selected = pendingAchievements[p];
                  pendingAchievements[p] = -1;
                  int achievement = selected;
                  achievementUnlocked[achievement] = true;
                  // Slot 6 is recreated if missing; the unlock is written and saved only if the
                  // load succeeds, and the slot is always closed.
                  SaveRegistry.openSlot(6);
                  if (!SaveRegistry.slots[6].storeExists()) {
                    SaveRegistry.slots[6].recreate();
                  }
                  if (SaveRegistry.slots[6].load()) {
                    SaveRegistry.scoresStore.unlockAchievement(achievement);
                    SaveRegistry.slots[6].save();
                  }
                  SaveRegistry.closeSlot(6);
                  updateCenterText();
                  updateCounter();
                  updateTitle();
                  achievementDelay = 200;
                  // Spawn the medal particle burst.
                  int midX = achievementRects[selected].centerX();
                  int midY = achievementRects[selected].centerY();
                  for (int i = 0; i < 40; i++) {
                    int life = 5 + RandomUtil.nextIndex(25);
                    int frame = RandomUtil.nextIndex(12);
                    int dx;
                    int dy;
                    if (i < 10) {
                      dx = RandomUtil.nextIndex(40);
                      dy = RandomUtil.nextIndex(40);
                    }
                    else if (i < 20) {
                      dx = -RandomUtil.nextIndex(40);
                      dy = RandomUtil.nextIndex(40);
                    }
                    else if (i < 30) {
                      dx = -RandomUtil.nextIndex(40);
                      dy = -RandomUtil.nextIndex(40);
                    }
                    else {
                      dx = RandomUtil.nextIndex(40);
                      dy = -RandomUtil.nextIndex(40);
                    }
                    Particles.spawn(midX, midY, dx, dy, 0, particleSprite, frame, life);
                  }
                  revealing = true;
                  break;
                }
                // With nothing left to reveal, the screen leaves: modes 0, 2 and 3 go to the level
                // grid after reloading scores, which also re-selects the last unlocked level;
                // modes 1 and 4 go back to the mode screen with that mode's card selected.
                if (!found) {
                  switch (mode) {
                    case 0:
                    case 2:
                    case 3:
                      loadScores();
                      nextScreen = 7;
                      nextSelected = level;
                      break;
                    case 1:
                    case 4:
                      nextScreen = 1;
                      nextSelected = mode;
                      break;
                    default:
                      break;
                  }
                  setLeaving();
                }
              }
              else {
                achievementDelay--;
              }
            }
            // The particle layer is repainted on every frame for which Particles.step returns
            // true.
            if (celebrating && Particles.step()) {
              dirty = true;
            }
          }
          break;
        default:
          break;
      }
      // A second pass for motion that also runs during slide-ins: card and page slides, statistic
      // panels and the ticker.
      switch (screen) {
        case 1:
          // Slide the mode cards toward the selected one.
          if (modeSliding) {
            boolean settled = true;
            int step = speed << 2;
            for (int p = 0; p < 5; p++) {
              if (modeRects[p].x != modeSlots[4 - selected + p]) {
                if (settled) {
                  settled = false;
                }
                if (modeRects[p].x < modeSlots[4 - selected + p]) {
                  if (modeRects[p].x + step < modeSlots[4 - selected + p]) {
                    modeRects[p].x += step;
                  }
                  else {
                    modeRects[p].x = modeSlots[4 - selected + p];
                  }
                }
                else if (modeRects[p].x > modeSlots[4 - selected + p]) {
                  if (modeRects[p].x - step > modeSlots[4 - selected + p]) {
                    modeRects[p].x -= step;
                  }
                  else {
                    modeRects[p].x = modeSlots[4 - selected + p];
                  }
                }
              }
            }
            if (settled) {
              modeSliding = false;
            }
            dirty = true;
          }
        // Screen 1 falls through to here, so the ticker scrolls on both screen 1 and screen 13.
        case 13:
          scrollMessage();
          break;
        case 14:
          // Slide the statistic pages toward the selected one.
          if (statSliding) {
            boolean settled = true;
            int step = speed << 2;
            for (int p = 0; p < 5; p++) {
              if (statPageRects[p].x != statSlots[4 - selected + p]) {
                if (settled) {
                  settled = false;
                }
                if (statPageRects[p].x < statSlots[4 - selected + p]) {
                  if (statPageRects[p].x + step < statSlots[4 - selected + p]) {
                    statPageRects[p].x += step;
                  }
                  else {
                    statPageRects[p].x = statSlots[4 - selected + p];
                  }
                }
                else if (statPageRects[p].x > statSlots[4 - selected + p]) {
                  if (statPageRects[p].x - step > statSlots[4 - selected + p]) {
                    statPageRects[p].x -= step;
                  }
                  else {
                    statPageRects[p].x = statSlots[4 - selected + p];
                  }
                }
                statPanels[p].setCenterX(statPageRects[p].centerX());
              }
            }
            if (settled) {
              statSliding = false;
            }
            dirty = true;
          }
          for (int p = 0; p < 5; p++) {
            if (statPanels[p].active && (statPanels[p].opening || statPanels[p].closing)) {
              statPanels[p].animate();
              dirty = true;
            }
          }
          scrollMessage();
          break;
        default:
          break;
      }
      // Repaint requests are gathered into a single repaint at the end of the frame.
      if (dirty) {
        dirty = false;
        ((Canvas) view).repaint();
      }
    }
  }

  /**
   * Predicts how many text rows drawStatRow will use for one label and value, following the same
   * cases. It gives 1 when label, gap and value fit, and 2 when only the label fits so the value
   * drops a row. Otherwise the label is split at breakPoint and the rest is tested again, giving 2
   * or 3, then 3 or 4 after a second split. show uses the total to size and centre each statistic
   * page.
   */
  private int countLines(String first, String second, int width) {
    int lines = 0;
    if (normalFont.measure(new StringBuffer().append(first).append(labelGap).append(second).toString()
            .toCharArray()) <= width) {
      lines++;
    }
    else if (normalFont.measure(first.toCharArray()) <= width) {
      lines += 2;
    }
    else {
      // Keeps only the text after the break space, which is what the second row must hold.
      String part1 = first.substring(breakPoint(first, width) + 1, first.length());
      if (normalFont.measure(new StringBuffer().append(part1).append(labelGap).append(second).toString()
              .toCharArray()) <= width) {
        lines += 2;
      }
      else if (normalFont.measure(part1.toCharArray()) <= width) {
        lines += 3;
      }
      else {
        String part2 = part1.substring(breakPoint(part1, width) + 1, part1.length());
        if (normalFont.measure(new StringBuffer().append(part2).append(labelGap).append(second).toString()
                .toCharArray()) <= width) {
          lines += 3;
        }
        else {
          lines += 4;
        }
      }
    }
    return lines;
  }

  /**
   * Waits out tickerDelay, then moves the ticker left by speed / 4, at least 1; speed 6 gives a
   * step of 1. Once the next step would push the whole text past the left edge, it restarts at the
   * screen width minus half the bottom-right image width.
   */
  private void scrollMessage() {
    if (tickerText != null) {
      if (tickerDelay > 0) {
        tickerDelay--;
        return;
      }
      int len = normalFont.measure(tickerText.toCharArray());
      int step;
      if ((step = speed >> 2) < 1) {
        step = 1;
      }
      if (tickerX + len - step >= 0) {
        tickerX -= step;
      }
      else {
        tickerX = GameView.screenWidth - (bottomRightImage.getWidth() >> 1);
      }
      dirty = true;
    }
  }

  /**
   * Combines the soft-key slide with the screen's own element (button list, card zoom or toggles).
   * Only when every part reports it is done is entering cleared.
   */
  private void stepEntering() {
    boolean done = true;
    if (!stepPanels()) {
      done = false;
    }
    switch (screen) {
      case 0:
      case 2:
      case 8:
        if (!stepGrid()) {
          done = false;
        }
        break;
      case 1:
        if (!stepZoom()) {
          done = false;
        }
        break;
      case 9:
      case 10:
      case 11:
        if (!stepSide()) {
          done = false;
        }
        break;
      default:
        break;
    }
    if (done) {
      entering = false;
    }
    dirty = true;
  }

  /**
   * Same combination as stepEntering, but finishing a leave calls changeToPending to switch to the
   * queued target.
   */
  private void stepLeaving() {
    boolean done = true;
    if (!stepPanels()) {
      done = false;
    }
    switch (screen) {
      case 0:
      case 2:
      case 8:
        if (!stepGrid()) {
          done = false;
        }
        break;
      case 1:
        if (!stepZoom()) {
          done = false;
        }
        break;
      case 9:
      case 10:
      case 11:
        if (!stepSide()) {
          done = false;
        }
        break;
      default:
        break;
    }
    if (done) {
      changeToPending();
    }
    dirty = true;
  }

  /**
   * Ends a leave. A pending game mode replaces this screen with a GameScreen (mode 4 always starts
   * level 0). Otherwise it applies nextScreen and nextSelected, lays out the new screen and starts
   * its slide-in.
   */
  private void changeToPending() {
    System.gc();
    if (celebrating) {
      celebrating = false;
    }
    leaving = false;
    if (buttonTouched) {
      buttonTouched = false;
    }
    switch (nextGameMode) {
      // A pending game mode starts the game itself.
      case 0:
        view.changeScreen(new GameScreen(view, 0, level));
        ((Canvas) view).repaint();
        return;
      case 1:
        view.changeScreen(new GameScreen(view, 1, level));
        ((Canvas) view).repaint();
        return;
      case 2:
        view.changeScreen(new GameScreen(view, 2, level));
        ((Canvas) view).repaint();
        return;
      case 3:
        view.changeScreen(new GameScreen(view, 3, level));
        ((Canvas) view).repaint();
        return;
      case 4:
        view.changeScreen(new GameScreen(view, 4, 0));
        ((Canvas) view).repaint();
        return;
      default: {
        // Going from screen 0 to screen 1 always starts on card 0, with lastModeSelected back at
        // 5.
        selected = nextSelected;
        if (screen == 0 && nextScreen == 1) {
          selected = 0;
          lastModeSelected = 5;
        }
        // Panels are collapsed so each incoming screen reopens them with its own size.
        if (panel.active) {
          panel.collapse();
        }
        for (int i = 0; i < 5; i++) {
          if (statPanels[i].active) {
            statPanels[i].collapse();
          }
        }
        screen = nextScreen;
        // layoutMenu runs before the per-screen setup below because it rebuilds labels, buttons,
        // texts and soft-key positions for the new screen.
        layoutMenu();
        // Reinitialize components for the incoming screen.
        switch (screen) {
          case 1:
            modeSliding = false;
            layoutLevelButtons();
            updateCenterText();
            layoutArrows();
            break;
          case 4:
          case 12: {
            // Panel width is three quarters of the shorter screen side, for example 180 on
            // 240x320, and its height is two bigFont lines.
            int panelWidth = GameView.screenWidth < GameView.screenHeight
                ? GameView.screenWidth - (GameView.screenWidth >> 2)
                : GameView.screenHeight - (GameView.screenHeight >> 2);
            int panelHeight = bigFont.getLineHeight() << 1;
            panel.init(panelWidth, panelHeight, dialogPanelY);
            panel.show();
            break;
          }
          case 7: {
            // Level pages jump straight to their slots instead of sliding.
            pageSliding = false;
            for (int i = 0; i < pageCount; i++) {
              levelPages[i].x = pageSlots[3 - page + i];
            }
            updateCounter();
            layoutArrows();
            break;
          }
          case 9:
          case 10:
          case 11: {
            // Option panels take seven eighths of the shorter side plus screenWidth / 64, for
            // example 210 + 3 = 213 on 240x320.
            int panelWidth = GameView.screenWidth < GameView.screenHeight
                ? GameView.screenWidth - (GameView.screenWidth >> 3)
                : GameView.screenHeight - (GameView.screenHeight >> 3);
            int panelHeight = bigFont.getLineHeight() << 1;
            panel.init(panelWidth + (GameView.screenWidth >> 6), panelHeight, dialogPanelY);
            panel.show();
            break;
          }
          case 13:
            Particles.clear();
            updateTitle();
            updateCounter();
            updateCenterText();
            break;
          case 14: {
            // Statistic pages are placed directly around the selected page, and every statistic
            // panel is shown again.
            statSliding = false;
            for (int i = 0; i < 5; i++) {
              statPageRects[i].x = statSlots[4 - selected + i];
            }
            updateTitle();
            updateCounter();
            updateCenterText();
            layoutArrows();
            for (int i = 0; i < statPanels.length; i++) {
              statPanels[i].show();
            }
            break;
          }
          default:
            break;
        }
        setEntering();
        return;
      }
    }
  }

  /**
   * Places 15 cells in 4 columns: column p % 4, row p / 4, shifted by achievementX. Screens up to
   * 160 high add two vertical gaps above the grid, and those up to 220 add one. With 40-pixel
   * cells and 5-pixel gaps, cell 6 sits at column 2, row 1, that is 90 pixels right and 45 down.
   */
  private void computeGridRects() {
    busy++;
    int textHeight = 0;
    if (GameView.screenHeight <= 160) {
      textHeight = achievementGapY << 1;
    }
    else if (GameView.screenHeight <= 220) {
      textHeight = achievementGapY;
    }
    for (int p = 0; p < 15; p++) {
      int x = achievementX + achievementLeft
          + (achievementGapX + achievementSprite.getWidth()) * (p % achievementColumns);
      int y = achievementGridTop
          + (achievementGapY + achievementSprite.getHeight()) * (p / achievementColumns) + textHeight;
      achievementRects[p] = new Rect(x, y, achievementSprite.getWidth(), achievementSprite.getHeight());
    }
    busy--;
  }

  /**
   * Places the mode cards at their slot positions, centering on the
   * selected index.
   */
  private void layoutLevelButtons() {
    // While an extra button is selected, the cards centre on the remembered card instead.
    int idx = selected <= 4 ? selected : lastModeSelected;
    for (int i = 0; i < 5; i++) {
      modeRects[i].x = modeSlots[4 - idx + i];
    }
  }

  /**
   * Only screens 13 and 14 have a header; every other screen gets an empty string.
   */
  private void updateTitle() {
    headerText = "";
    switch (screen) {
      case 13:
        headerText = Resources.texts[0].getString(51);
        return;
      case 14:
        headerText = Resources.texts[0].getString(21);
        break;
      default:
        break;
    }
  }

  /**
   * Screen 7 shows page over page count, so page 1 of 4 reads "2/4". Screen 13 shows the selected
   * achievement's name, and screen 14 shows the page number out of 5.
   */
  private void updateCounter() {
    counterText = "";
    switch (screen) {
      case 7:
        counterText = new StringBuffer().append(page + 1).append("/").append(pageCount).toString();
        break;
      case 13:
        counterText = (new String[] {Resources.texts[0].getString(54), Resources.texts[0].getString(55),
            Resources.texts[0].getString(56), Resources.texts[0].getString(57),
            Resources.texts[0].getString(58), Resources.texts[0].getString(59),
            Resources.texts[0].getString(60), Resources.texts[0].getString(61),
            Resources.texts[0].getString(62), Resources.texts[0].getString(63),
            Resources.texts[0].getString(64), Resources.texts[0].getString(65),
            Resources.texts[0].getString(66), Resources.texts[0].getString(67),
            Resources.texts[0].getString(68)})[selected];
        return;
      case 14:
        counterText = new StringBuffer().append(selected + 1).append("/5").toString();
        return;
      default:
        break;
    }
  }

  /**
   * Picks the ticker text by selected. On screen 1, indices 0 to 6 cover the five cards and the
   * two extra buttons.
   */
  private void updateCenterText() {
    tickerText = "";
    switch (screen) {
      case 1:
        tickerText = (new String[] {Resources.texts[0].getString(34), Resources.texts[0].getString(35),
            Resources.texts[0].getString(36), Resources.texts[0].getString(37),
            Resources.texts[0].getString(38), Resources.texts[0].getString(51),
            Resources.texts[0].getString(21)})[selected];
        break;
      case 13:
        tickerText = (new String[] {Resources.texts[0].getString(71), Resources.texts[0].getString(72),
            Resources.texts[0].getString(73), Resources.texts[0].getString(74),
            Resources.texts[0].getString(75), Resources.texts[0].getString(76),
            Resources.texts[0].getString(77), Resources.texts[0].getString(78),
            Resources.texts[0].getString(79), Resources.texts[0].getString(80),
            Resources.texts[0].getString(81), Resources.texts[0].getString(82),
            Resources.texts[0].getString(83), Resources.texts[0].getString(84),
            Resources.texts[0].getString(85)})[selected];
        break;
      case 14:
        tickerText = (new String[] {Resources.texts[0].getString(22), Resources.texts[0].getString(34),
            Resources.texts[0].getString(35), Resources.texts[0].getString(36),
            Resources.texts[0].getString(37)})[selected];
        break;
      default:
        break;
    }
    // Center the text, with a minimum left indent.
    tickerX = (GameView.screenWidth >> 1) - (normalFont.measure(tickerText.toCharArray()) >> 1);
    if (tickerX < GameView.screenWidth >> 3) {
      tickerX = GameView.screenWidth >> 3;
    }
    // Each new text waits 20 frames before it scrolls.
    tickerDelay = 20;
  }

  /**
   * Renders the menu screen.
   */
  public final void paint(Graphics g) {
    // Every frame repaints the whole screen from a white background.
    g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    g.setColor(0x00FFFFFF);
    g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
    // Draw the bottom-left corner decoration.
    g.drawImage(bottomLeftImage, 0,
        GameView.screenHeight - ((bottomImage.getHeight() >> 1) + bottomLeftImage.getHeight()), Graphics.TOP | Graphics.LEFT);
    // Draw the ticker bar for the mode, achievement and statistic screens.
    switch (screen) {
      case 1:
      case 13:
      case 14: {
        // The ticker bar sits directly above the soft-key row, with the text vertically centred in
        // it.
        int y = GameView.screenHeight - buttonSprite.getHeight() - barSprite.getHeight();
        drawFooter(g, y);
        if (tickerText != null) {
          normalFont.drawString(g, tickerText.toCharArray(), tickerX,
              y + (barSprite.getHeight() >> 1) - (normalFont.getLineHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        }
        break;
      }
      default:
        break;
    }
    // Draw the bottom-center and bottom-right corner decorations.
    g.drawImage(bottomImage, 0, GameView.screenHeight - bottomImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    g.drawImage(bottomRightImage, GameView.screenWidth - bottomRightImage.getWidth(),
        GameView.screenHeight - bottomRightImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    // Dispatch to screen-specific rendering.
    switch (screen) {
      case 0:
      case 2:
      case 8:
        drawBanner(g);
        drawButtons(g);
        drawHud(g);
        return;
      // While idle, every card is drawn in full. During a slide each card is clipped to a
      // zoomWidth by zoomHeight box around its centre, cut at the screen edges: with sx = -10 and
      // zoomWidth 60 the clip starts at 0 and is 50 wide.
      case 1: {
        drawBanner(g);
        for (int p = 0; p < 5; p++) {
          if (!entering && !leaving) {
            modeSprite.setFrame(ColorPalette.modeFrames[p]);
            modeSprite.setPosition(modeRects[p].x, modeRects[p].y);
            modeSprite.paint(g);
            if (selected == p) {
              g.drawImage(modeCursorImage, modeRects[p].centerX() - (modeCursorImage.getWidth() >> 1),
                  modeRects[p].centerY() - (modeCursorImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
            }
          }
          else {
            // Clip the card to the zoom rectangle while animating.
            int sx;
            if ((sx = modeRects[p].centerX() - (zoomWidth >> 1)) < GameView.screenWidth
                && sx + zoomWidth >= 0) {
              int sw = zoomWidth;
              if (sx < 0) {
                sw = sx + zoomWidth;
                sx = 0;
              }
              else if (sx + zoomWidth >= GameView.screenWidth) {
                sw = GameView.screenWidth - sx;
              }
              drawY = modeRects[p].centerY() - (zoomHeight >> 1);
              g.setClip(sx, drawY, sw, zoomHeight);
              modeSprite.setFrame(ColorPalette.modeFrames[p]);
              modeSprite.setPosition(modeRects[p].x, modeRects[p].y);
              modeSprite.paint(g);
              if (selected == p) {
                g.drawImage(modeCursorImage, modeRects[p].centerX() - (modeCursorImage.getWidth() >> 1),
                    modeRects[p].centerY() - (modeCursorImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
              }
              g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            }
          }
        }
        // Draw the achievements and statistics buttons.
        for (int p = 0; p < 2; p++) {
          extraSprite.setFrame(ColorPalette.modeFrames[p + 5]);
          extraSprite.setPosition(extraRects[p].x, extraRects[p].y);
          extraSprite.paint(g);
          if (selected == p + 5) {
            g.drawImage(extraCursorImage, extraRects[p].centerX() - (extraCursorImage.getWidth() >> 1),
                extraRects[p].centerY() - (extraCursorImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
          }
        }
        drawNavArrows(g);
        drawHud(g);
        return;
      }
      case 3:
      case 4:
      case 5:
      case 12:
        drawBanner(g);
        drawPanel(g);
        drawHud(g);
        return;
      // Shows a centred image and, only when exitLinkArea exists, the buy label at the left key
      // and a right-key button.
      case 6: {
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.drawImage(Resources.images[1], GameView.screenWidth >> 1, GameView.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        if (exitLinkArea != null) {
          String label = Resources.texts[0].getString(9);
          bigFont.drawString(g, label.toCharArray(), leftKeyX + (bigFont.getSpacing() >> 1),
              exitLinkArea.centerY() - (bigFont.getLineHeight() >> 1), Graphics.TOP | Graphics.LEFT);
          buttonSprite.setFrame(7);
          buttonSprite.setPosition(rightKeyX, exitLinkArea.centerY() - (buttonSprite.getHeight() >> 1));
          buttonSprite.paint(g);
        }
        break;
      }
      case 7: {
        drawCounter(g);
        // Draw the level name.
        if (infoTexts[0] != null) {
          infoTexts[0].paint(g, infoRects[0], Graphics.TOP | Graphics.LEFT);
        }
        // Show the medal in time-attack mode, the score otherwise.
        if (mode != 2) {
          if (infoTexts[1] != null) {
            infoTexts[1].paint(g, infoRects[1], Graphics.TOP | Graphics.RIGHT);
          }
        }
        else if (levelMedals[level] != -1 && !levelLocked[level]) {
          medalSprite.setFrame(ColorPalette.medalFrames[levelMedals[level]]);
          medalSprite.setPosition(infoRects[1].right() - medalSprite.getWidth() - (medalSprite.getWidth() >> 1),
              infoRects[1].y);
          medalSprite.paint(g);
        }
        drawGrid(g);
        drawNavArrows(g);
        drawHud(g);
        return;
      }
      case 9:
      case 10:
      case 11:
        drawBanner(g);
        drawPanel(g);
        drawHud(g);
        drawSoundToggles(g);
        return;
      case 13: {
        drawHeader(g);
        drawCounter(g);
        // Draw all achievement cells.
        for (int p = 0; p < 15; p++) {
          if (achievementUnlocked[p]) {
            achievementSprite.setFrame(0);
          }
          else {
            achievementSprite.setFrame(1);
          }
          achievementSprite.setPosition(achievementRects[p].x, achievementRects[p].y);
          achievementSprite.paint(g);
          if (selected == p) {
            g.drawImage(achievementCursorImage,
                achievementRects[p].centerX() - (achievementCursorImage.getWidth() >> 1),
                achievementRects[p].centerY() - (achievementCursorImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
          }
        }
        drawHud(g);
        // Draw particles on top of the achievement grid.
        if (celebrating) {
          Particles.draw(g);
          return;
        }
        break;
      }
      case 14: {
        drawHeader(g);
        drawCounter(g);
        // Draw the visible statistic panels.
        for (int p = 0; p < 5; p++) {
          // Only panels that overlap the screen horizontally are painted, so off-screen pages cost
          // nothing.
          if (statPanels[p].active && statPanels[p].getPosX() < GameView.screenWidth
              && statPanels[p].getRight() > 0) {
            statPanels[p].paint(g);
            // The first page shows the totals.
            int stat = p == 0 ? 4 : p - 1;
            statLeftX = statPanels[p].getCenterX() - (statColumnWidth >> 1);
            statRightX = statPanels[p].getCenterX() + (statColumnWidth >> 1);
            // The rows start as if the tallest page were centred on the panel, then move down by
            // this page's offset. With 8 rows of 12 pixels the start is centre minus 48, and a
            // 6-row page moves down 12 more.
            drawY = statPanels[p].getCenterY() - (statMaxLines * normalFont.getLineHeight() >> 1);
            drawY += statOffsets[p];
            // The extra pixel on short screens matches the one-pixel row overlap drawStatRow uses
            // there.
            if (GameView.screenHeight <= 208) {
              drawY++;
            }
            drawStatRow(g, new StringBuffer().append(timeLabel).append(":").toString(),
                BitmapFont.formatMinutes(statTime[stat]), statColumnWidth, statLeftX, statRightX);
            drawStatRow(g, new StringBuffer().append(gamesLabel).append(":").toString(),
                BitmapFont.formatNumber(statGames[stat]), statColumnWidth, statLeftX, statRightX);
            drawStatRow(g, new StringBuffer().append(finishedLabel).append(":").toString(),
                BitmapFont.formatNumber(statFinished[stat]), statColumnWidth, statLeftX, statRightX);
            drawStatRow(g, new StringBuffer().append(abandonedLabel).append(":").toString(),
                BitmapFont.formatNumber(statAbandoned[stat]), statColumnWidth, statLeftX, statRightX);
            drawStatRow(g, new StringBuffer().append(averageLabel).append(":").toString(),
                BitmapFont.formatPoints(statAverage[stat]), statColumnWidth, statLeftX, statRightX);
            // Page 3 shows mode 2, which has no record row; show counts its lines the same way.
            if (p != 3) {
              drawStatRow(g, new StringBuffer().append(recordLabel).append(":").toString(),
                  BitmapFont.formatNumber(statRecord[stat]), statColumnWidth, statLeftX, statRightX);
            }
            // Reset the clip for the next panel.
            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
          }
        }
        drawNavArrows(g);
        drawHud(g);
        return;
      }
      default:
        break;
    }
  }

  /**
   * Drawn two bar heights above the soft-key row, or one on screen 7. Screen 14 skips it on
   * screens up to 160 high, and screen 13 moves it down a quarter line there.
   */
  private void drawCounter(Graphics g) {
    if (GameView.screenHeight > 160 || screen != 14) {
      int y = GameView.screenHeight - buttonSprite.getHeight() - (barSprite.getHeight() << 1);
      if (screen == 7) {
        y += barSprite.getHeight();
      }
      if (GameView.screenHeight <= 160 && screen == 13) {
        y += bigFont.getLineHeight() >> 2;
      }
      if (counterText != null) {
        bigFont.drawString(g, counterText.toCharArray(), GameView.screenWidth >> 1,
            y + (barSprite.getHeight() >> 1) - (normalFont.getLineHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
      }
    }
  }

  /**
   * Tiles screenWidth / tileW copies from the left, then one more flush with the right edge to
   * cover any remainder. With width 240 and 50-pixel tiles, four tiles cover 0 to 200 and the last
   * starts at 190.
   */
  private void drawFooter(Graphics g, int y) {
    int tileW = barSprite.getWidth();
    int reps = GameView.screenWidth / tileW;
    int x = 0;
    barSprite.setFrame(0);
    for (int p = 0; p < reps; p++) {
      barSprite.setPosition(x, y);
      barSprite.paint(g);
      x += tileW;
    }
    barSprite.setPosition(GameView.screenWidth - tileW, y);
    barSprite.paint(g);
  }

  private void drawHeader(Graphics g) {
    drawFooter(g, 0);
    if (headerText != null) {
      normalFont.drawString(g, headerText.toCharArray(), GameView.screenWidth >> 1,
          0 + (barSprite.getHeight() >> 1) - (normalFont.getLineHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
    }
  }

  /**
   * Draws one statistic with the label left-aligned at col1X and the value right-aligned at col2X,
   * using the same fit cases as countLines. Each extra row is one line height minus correction,
   * which is 1 pixel on screens up to 208 high, so with 12-pixel lines a two-row entry advances
   * drawY by 23.
   */
  private void drawStatRow(Graphics g, String label, String value,
                           int colW, int col1X, int col2X) {
    int correction = 0;
    if (GameView.screenHeight <= 208) {
      correction = 1;
    }
    if (normalFont.measure(new StringBuffer().append(label).append(labelGap).append(value).toString()
            .toCharArray()) <= colW) {
      normalFont.drawString(g, label.toCharArray(), col1X, drawY, Graphics.TOP | Graphics.LEFT);
      normalFont.drawString(g, value.toCharArray(), col2X, drawY, Graphics.TOP | Graphics.RIGHT);
      drawY += normalFont.getLineHeight();
      return;
    }
    if (normalFont.measure(label.toCharArray()) <= colW) {
      normalFont.drawString(g, label.toCharArray(), col1X, drawY, Graphics.TOP | Graphics.LEFT);
      normalFont.drawString(g, value.toCharArray(), col2X, drawY + normalFont.getLineHeight() - correction, Graphics.TOP | Graphics.RIGHT);
      drawY += (normalFont.getLineHeight() << 1) - correction;
      return;
    }
    // The label does not fit on one row, so it is split at a space; part2 skips the space itself.
    int bp1 = breakPoint(label, colW);
    String part1 = label.substring(0, bp1);
    String part2 = label.substring(bp1 + 1, label.length());
    normalFont.drawString(g, part1.toCharArray(), col1X, drawY, Graphics.TOP | Graphics.LEFT);
    if (normalFont.measure(new StringBuffer().append(part2).append(labelGap).append(value).toString()
            .toCharArray()) <= colW) {
      normalFont.drawString(g, part2.toCharArray(), col1X, drawY + normalFont.getLineHeight() - correction, Graphics.TOP | Graphics.LEFT);
      normalFont.drawString(g, value.toCharArray(), col2X, drawY + normalFont.getLineHeight() - correction, Graphics.TOP | Graphics.RIGHT);
      drawY += (normalFont.getLineHeight() << 1) - correction;
      return;
    }
    if (normalFont.measure(part2.toCharArray()) <= colW) {
      normalFont.drawString(g, part2.toCharArray(), col1X, drawY + normalFont.getLineHeight() - correction, Graphics.TOP | Graphics.LEFT);
      normalFont.drawString(g, value.toCharArray(), col2X,
          drawY + (normalFont.getLineHeight() << 1) - (correction << 1), Graphics.TOP | Graphics.RIGHT);
      drawY += (normalFont.getLineHeight() << 1) + normalFont.getLineHeight() - (correction << 1);
      return;
    }
    // part2 is still too wide, so it is split again, giving up to four rows in total.
    int bp2 = breakPoint(part2, colW);
    String part3 = part2.substring(0, bp2);
    String part4 = part2.substring(bp2 + 1, part2.length());
    normalFont.drawString(g, part3.toCharArray(), col1X, drawY + normalFont.getLineHeight() - correction, Graphics.TOP | Graphics.LEFT);
    if (normalFont.measure(new StringBuffer().append(part4).append(labelGap).append(value).toString()
            .toCharArray()) <= colW) {
      normalFont.drawString(g, part4.toCharArray(), col1X,
          drawY + (normalFont.getLineHeight() << 1) - (correction << 1), Graphics.TOP | Graphics.LEFT);
      normalFont.drawString(g, value.toCharArray(), col2X,
          drawY + (normalFont.getLineHeight() << 1) - (correction << 1), Graphics.TOP | Graphics.RIGHT);
      drawY += (normalFont.getLineHeight() << 1) + normalFont.getLineHeight() - (correction << 1);
      return;
    }
    normalFont.drawString(g, part4.toCharArray(), col1X,
        drawY + (normalFont.getLineHeight() << 1) - (correction << 1), Graphics.TOP | Graphics.LEFT);
    normalFont.drawString(g, value.toCharArray(), col2X,
        drawY + (normalFont.getLineHeight() << 1) + normalFont.getLineHeight() - (correction << 1) - correction,
        Graphics.TOP | Graphics.RIGHT);
    // The four-row case advances by four lines minus three corrections, matching the value's
    // position on the fourth row.
    drawY += (normalFont.getLineHeight() << 2) - (correction << 1) - correction;
  }

  /**
   * Returns the index of a space in text such that the text before it fits width. It tries the
   * last space, then the one before, then one more, and falls back to the next earlier space
   * without measuring. Each candidate is taken from a prefix of text, so the result indexes text
   * itself.
   */
  private int breakPoint(String text, int width) {
    int pos = text.lastIndexOf(' ');
    String part = text.substring(0, pos);
    if (normalFont.measure(part.toCharArray()) <= width) {
      return pos;
    }
    int pos1 = part.lastIndexOf(' ');
    String part1 = part.substring(0, pos1);
    if (normalFont.measure(part1.toCharArray()) <= width) {
      return pos1;
    }
    int pos2 = part1.lastIndexOf(' ');
    String part2 = part1.substring(0, pos2);
    if (normalFont.measure(part2.toCharArray()) <= width) {
      return pos2;
    }
    return part2.lastIndexOf(' ');
  }

  /**
   * Draws the logo at its current position.
   */
  private void drawBanner(Graphics g) {
    g.drawImage(logoImage, logoX, logoY, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws the menu buttons with the selection highlight tiles.
   */
  private void drawButtons(Graphics g) {
    // How many buttons show: screen 0 uses buttonCount, screen 2 has four when opened from screen
    // 0 and three otherwise, and screen 8 has three.
    int count = 0;
    switch (screen) {
      case 0:
        count = buttonCount;
        break;
      case 2:
        if (fromMainMenu) {
          count = 4;
          break;
        }
        count = 3;
        break;
      case 8:
        count = 3;
        break;
      default:
        break;
    }
    for (int p = 0; p < count; p++) {
      // Only a selected button that was actually tapped gets the bright bar and normalFont; the
      // others use the dim bar and bigFont.
      if (p == selected && (p != selected || buttonTouched)) {
        // Selected button.
        int cellW = barSprite.getWidth();
        // The bar spans seven eighths of the width, plus a sixteenth for three language codes. It
        // is built from fillCount tiles, one tile ending two cells before the end, and an end cap.
        // With 240 width and 20-pixel tiles, nine tiles cover 0 to 180, one more starts at 170 and
        // the cap at 190.
        int totalW = GameView.screenWidth - (GameView.screenWidth >> 3);
        if (Resources.langCode == "fr" || Resources.langCode == "de" || Resources.langCode == "es") {
          totalW += GameView.screenWidth >> 4;
        }
        int x = buttonsX;
        int y = buttons[selected].centerY() - (barSprite.getHeight() >> 1);
        int fillCount = (totalW - cellW) / cellW;
        barSprite.setFrame(0);
        for (int i = 0; i < fillCount; i++) {
          barSprite.setPosition(x, y);
          barSprite.paint(g);
          x += cellW;
        }
        int lastX = buttonsX + totalW - (cellW << 1);
        barSprite.setPosition(lastX, y);
        barSprite.paint(g);
        int capX = lastX + cellW;
        barSprite.setFrame(1);
        barSprite.setPosition(capX, y);
        barSprite.paint(g);
        if (labels[p] != null) {
          // Labels are shifted right by screenWidth / 16 from the button centre.
          normalFont.drawString(g, labels[p].toCharArray(), buttons[p].centerX() + (GameView.screenWidth >> 4),
              buttons[p].centerY() - (normalFont.getLineHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
        }
      }
      else {
        // Non-selected button.
        int cellW = barDimSprite.getWidth();
        int totalW = GameView.screenWidth - (GameView.screenWidth >> 3);
        if (Resources.langCode == "fr" || Resources.langCode == "de" || Resources.langCode == "es") {
          totalW += GameView.screenWidth >> 4;
        }
        int x = buttonsX;
        int y = buttons[p].centerY() - (barDimSprite.getHeight() >> 1);
        int fillCount = (totalW - cellW) / cellW;
        barDimSprite.setFrame(0);
        for (int i = 0; i < fillCount; i++) {
          barDimSprite.setPosition(x, y);
          barDimSprite.paint(g);
          x += cellW;
        }
        int lastX = buttonsX + totalW - (cellW << 1);
        barDimSprite.setPosition(lastX, y);
        barDimSprite.paint(g);
        int capX = lastX + cellW;
        barDimSprite.setFrame(1);
        barDimSprite.setPosition(capX, y);
        barDimSprite.paint(g);
        if (labels[p] != null) {
          bigFont.drawString(g, labels[p].toCharArray(), buttons[p].centerX() + (GameView.screenWidth >> 4),
              buttons[p].centerY() - (bigFont.getLineHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
        }
      }
    }
  }

  /**
   * Draws the main scroll panel and its text content.
   */
  private void drawPanel(Graphics g) {
    // Only an active panel and its text are drawn; the clip is reset afterwards because the text
    // painting may change it.
    if (panel.active) {
      panel.paint(g);
      switch (screen) {
        case 3: {
          if (bodyText != null) {
            bodyText.paint(g, textArea, Graphics.TOP | Graphics.LEFT);
            // The vendor logo follows directly below the body text and scrolls with it; the name
            // and version lines sit to its right.
            int logoTop = textArea.y + bodyText.getTotalHeight() - bodyText.getOffset();
            g.drawImage(vendorLogoImage, textArea.x, logoTop, Graphics.TOP | Graphics.LEFT);
            int textX = textArea.x + vendorLogoImage.getWidth() + (vendorLogoImage.getWidth() >> 3);
            int textY = logoTop + (vendorLogoImage.getHeight() >> 1) - bigFont.getLineHeight();
            if (titleText != null) {
              normalFont.drawString(g, titleText.getLine(0).toCharArray(), textX, textY, Graphics.TOP | Graphics.LEFT);
              normalFont.drawString(g, titleText.getLine(1).toCharArray(), textX,
                  textY + bigFont.getLineHeight(), Graphics.TOP | Graphics.LEFT);
            }
            if (footerText != null) {
              footerText.paint(g, textArea, Graphics.TOP | Graphics.LEFT);
            }
          }
          // Draw the scroll bar beside the text area.
          int barLeft = textArea.right() + 1;
          int barTop = textArea.y;
          int border = (GameView.screenWidth << 1) / 240;
          int barW = GameView.screenWidth * 10 / 240;
          int innerX = barLeft + border;
          int innerY = barTop + border;
          int innerH = textArea.height - (border << 1);
          g.setColor(ColorPalette.highlightColor);
          int thumbH = (innerH >> 1) - border;
          for (int b = 0; b < border; b++) {
            g.drawRect(innerX + b, innerY + b, barW - (b << 1) - 1, innerH - (b << 1) - 1);
          }
          int range;
          if ((range = bodyText.getTotalHeight() + footerHeight - textArea.height) > 0) {
            int pos;
            if ((pos = bodyText.getOffset()) < 0) {
              pos = 0;
            }
            g.fillRect(innerX, innerY + border + pos * (innerH - thumbH - (border << 1)) / range, barW, thumbH);
          }
          break;
        }
        case 4:
        case 9:
        case 10:
        case 11:
        case 12:
          if (labels[0] != null) {
            normalFont.drawString(g, labels[0].toCharArray(), panel.getCenterX(),
                panel.getCenterY() - (normalFont.getLineHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
          }
          break;
        case 5:
          if (bodyText != null) {
            bodyText.paint(g, textArea, Graphics.HCENTER | Graphics.TOP);
          }
          break;
        default:
          break;
      }
      // Reset the clip to the full screen.
      g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    }
  }

  /**
   * Draws the level grid with lock and selection markers.
   */
  private void drawGrid(Graphics g) {
    // During a slide only the current page is drawn; at rest all four are drawn, and only the
    // current page is at x 0.
    for (int pg = 0; pg < pageCount; pg++) {
      // While sliding in or out only the current page is drawn.
      if ((entering || leaving) && pg == page || !entering && !leaving) {
        for (int i = 0; i < 25; i++) {
          int idx;
          // Frames: 1 for selected and unlocked, 3 for selected and locked, 2 for locked, 0
          // otherwise. The cursor marks the selected cell whether it is locked or not.
          if ((idx = i + pg * 25) == level && !levelLocked[idx]) {
            levelSprite.setFrame(1);
          }
          else if (idx == level && levelLocked[idx]) {
            levelSprite.setFrame(3);
          }
          else if (levelLocked[idx]) {
            levelSprite.setFrame(2);
          }
          else {
            levelSprite.setFrame(0);
          }
          levelSprite.setPosition(levelCells[idx].x, levelCells[idx].y);
          levelSprite.paint(g);
          if (idx == level && !levelLocked[idx]) {
            g.drawImage(levelCursorImage, levelCells[idx].centerX() - (levelCursorImage.getWidth() >> 1),
                levelCells[idx].centerY() - (levelCursorImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
          }
          else if (idx == level && levelLocked[idx]) {
            g.drawImage(levelCursorImage, levelCells[idx].centerX() - (levelCursorImage.getWidth() >> 1),
                levelCells[idx].centerY() - (levelCursorImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
          }
          // Level numbers are shown 1-based, and only on unlocked cells.
          if (!levelLocked[idx]) {
            normalFont.drawString(g, new StringBuffer().append(idx + 1).append("").toString().toCharArray(),
                levelCells[idx].centerX(), levelCells[idx].centerY() - (normalFont.getLineHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
          }
        }
      }
    }
  }

  /**
   * Draws the navigation side arrows when paging is available.
   */
  private void drawNavArrows(Graphics g) {
    // Arrows appear only when there is a neighbour in that direction and nothing is sliding.
    // Screen 1 hides them while an extra button is selected, and screen 14 while the current panel
    // animates.
    switch (screen) {
      case 1:
        if (!modeSliding && !entering && !leaving && selected <= 4) {
          if (selected > 0) {
            drawArrow(g, 0);
          }
          if (selected < 4) {
            drawArrow(g, 1);
            return;
          }
        }
        break;
      case 7:
        if (!pageSliding && !entering && !leaving) {
          if (page > 0) {
            drawArrow(g, 0);
          }
          if (page < pageCount - 1) {
            drawArrow(g, 1);
            return;
          }
        }
        break;
      case 14:
        if (!statSliding && !entering && !leaving && !statPanels[selected].opening
            && !statPanels[selected].closing) {
          if (selected > 0) {
            drawArrow(g, 0);
          }
          if (selected < 4) {
            drawArrow(g, 1);
          }
        }
        break;
      default:
        break;
    }
  }

  private void drawArrow(Graphics g, int dir) {
    if (dir == 0) {
      arrowSprite.setFrame(0);
      arrowSprite.setPosition(arrowRects[0].x, arrowRects[0].y);
      arrowSprite.paint(g);
      return;
    }
    arrowSprite.setFrame(1);
    arrowSprite.setPosition(arrowRects[1].x, arrowRects[1].y);
    arrowSprite.paint(g);
  }

  /**
   * Draws the on and off buttons of the option screens, marking the
   * current state.
   */
  private void drawSoundToggles(Graphics g) {
    // Index 0 is the on button and 1 the off button; the cursor marks index 0 when the screen's
    // setting is on. The drawn x follows the sliding toggle positions, while hits use toggleRects.
    int active = 0;
    switch (screen) {
      case 9:
        if (!SoundSettings.musicEnabled) {
          active = 1;
        }
        break;
      case 10:
        if (!SoundSettings.seasonalBackground) {
          active = 1;
        }
        break;
      case 11:
        if (!SoundSettings.markBlockedTiles) {
          active = 1;
        }
        break;
      default:
        break;
    }
    for (int i = 0; i < 2; i++) {
      int px;
      if (i == 0) {
        px = toggleLeftX + (toggleRects[0].width >> 1);
      }
      else {
        px = toggleRightX + (toggleRects[0].width >> 1);
      }
      if (i == active) {
        g.drawImage(toggleCursorImage, px, toggleRects[i].centerY(), Graphics.HCENTER | Graphics.VCENTER);
      }
      if (screen == 9) {
        if (i == 0) {
          buttonSprite.setFrame(0);
        }
        else {
          buttonSprite.setFrame(1);
        }
      }
      else if (i == 0) {
        buttonSprite.setFrame(6);
      }
      else {
        buttonSprite.setFrame(3);
      }
      buttonSprite.setPosition(px - (buttonSprite.getWidth() >> 1),
          toggleRects[i].centerY() - (buttonSprite.getHeight() >> 1));
      buttonSprite.paint(g);
    }
  }

  /**
   * Picks which soft keys and frames each screen shows. Screens 4, 5 and 12 draw both keys at the
   * dialog positions; screen 13 hides its key while celebrating.
   */
  private void drawHud(Graphics g) {
    switch (screen) {
      case 0:
        buttonSprite.setFrame(7);
        buttonSprite.setPosition(rightKeyX, keysY);
        buttonSprite.paint(g);
        return;
      case 1:
      case 2:
      case 7:
      case 8:
        buttonSprite.setFrame(2);
        buttonSprite.setPosition(rightKeyX, keysY);
        buttonSprite.paint(g);
        return;
      case 3:
      case 9:
      case 10:
      case 11:
      case 14:
        buttonSprite.setFrame(2);
        buttonSprite.setPosition(rightKeyX, keysY);
        buttonSprite.paint(g);
        return;
      case 4:
      case 5:
      case 12:
        buttonSprite.setFrame(6);
        buttonSprite.setPosition(leftKeyX, keysY);
        buttonSprite.paint(g);
        buttonSprite.setFrame(3);
        buttonSprite.setPosition(rightKeyX, keysY);
        buttonSprite.paint(g);
        return;
      case 13:
        if (!celebrating) {
          buttonSprite.setFrame(2);
          buttonSprite.setPosition(rightKeyX, keysY);
          buttonSprite.paint(g);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Processes touch input and dispatches button and navigation actions.
   */
  public final void press(int x, int y) {
    // Taps are ignored during a leave, during loading, or while busy.
    if (!leaving && !loading && busy == 0) {
      switch (screen) {
        case 0:
        case 2:
        case 8: {
          int buttonsCount = 0;
          switch (screen) {
            case 0:
              buttonsCount = buttonCount;
              break;
            case 2:
              if (fromMainMenu) {
                buttonsCount = 4;
                break;
              }
              buttonsCount = 3;
              break;
            case 8:
              buttonsCount = 3;
              break;
            default:
              break;
          }
          // Tapping a list button selects it, marks it as touched for the highlight, and acts on
          // it at once.
          for (int i = 0; i < buttonsCount; i++) {
            if (buttons[i].contains(x, y)) {
              selected = i;
              buttonTouched = true;
              activateSelected();
              break;
            }
          }
          // On every screen that has one, the right soft key is the back action, handled by
          // queueNext.
          if (softKeys[1].contains(x, y)) {
            queueNext();
          }
          break;
        }
        case 1:
          if (!modeSliding) {
            for (int i = 0; i < 2; i++) {
              if (!extraRects[i].contains(x, y)) {
                continue;
              }
              // Tapping the selected extra button activates it. Otherwise it becomes selected, and
              // a card selection is first saved in lastModeSelected so paging can return to it.
              if (i + 5 == selected) {
                activateSelected();
              }
              else if (selected > 4) {
                selected = i + 5;
                updateCenterText();
              }
              else if (selected <= 4) {
                lastModeSelected = selected;
                selected = i + 5;
                updateCenterText();
              }
              break;
            }
            if (softKeys[1].contains(x, y)) {
              queueNext();
            }
          }
          // Record a swipe start on the mode cards.
          if (touchStartX == -1 && y >= modeRects[0].centerY() - (modeCursorImage.getHeight() >> 1)
              && y <= modeRects[0].centerY() + (modeCursorImage.getHeight() >> 1)) {
            touchStartX = x;
          }
          break;
        case 3:
          if (softKeys[1].contains(x, y)) {
            queueNext();
          }
          // Record a drag start on the text area.
          if (touchStartY == -1 && y >= textArea.y - (bigFont.getLineHeight() >> 1)
              && y <= textArea.bottom() + (bigFont.getLineHeight() >> 1)) {
            touchStartY = y;
          }
          break;
        case 4:
          // Screen 4's left key leads to screen 6 through openBuy; screen 5's left key opens the
          // buy URL directly.
          if (softKeys[0].contains(x, y)) {
            openBuy();
          }
          if (softKeys[1].contains(x, y)) {
            queueNext();
          }
          break;
        case 5:
          if (softKeys[0].contains(x, y)) {
            openShop();
          }
          if (softKeys[1].contains(x, y)) {
            queueNext();
          }
          break;
        case 6:
          // Screen 6 takes taps only when the exit link is configured, matching exitLinkArea not
          // being null.
          if (hasToken(buySetup, "exit") && buyUrl != null) {
            if (exitLinkArea.contains(x, y)) {
              openShop();
            }
            if (softKeys[1].contains(x, y)) {
              GameMidlet.exit();
            }
          }
          break;
        case 7:
          if (!pageSliding && softKeys[1].contains(x, y)) {
            queueNext();
          }
          // Record a swipe start on the level grid.
          if (touchStartX == -1 && y >= levelPages[0].y && y <= levelPages[0].bottom()) {
            touchStartX = x;
          }
          break;
        case 9:
        case 10:
        case 11:
          // The left toggle turns the screen's setting on and the right one turns it off. Turning
          // sound off on screen 9 clears both music and sound and silences the player.
          if (toggleRects[0].contains(x, y)) {
            switch (screen) {
              case 9:
                toggleSound();
                break;
              case 10:
                toggleBackground();
                break;
              case 11:
                toggleBlockedTiles();
                break;
              default:
                break;
            }
          }
          if (toggleRects[1].contains(x, y)) {
            switch (screen) {
              case 9:
                if (SoundSettings.musicEnabled) {
                  SoundSettings.musicEnabled = false;
                  SoundSettings.soundEnabled = false;
                  GameView.sound.stopAll();
                  GameView.sound.setEnabled(false);
                  GameView.sound.setPlaying(false);
                }
                break;
              case 10:
                if (SoundSettings.seasonalBackground) {
                  SoundSettings.seasonalBackground = false;
                }
                break;
              case 11:
                if (SoundSettings.markBlockedTiles) {
                  SoundSettings.markBlockedTiles = false;
                }
                break;
              default:
                break;
            }
          }
          if (softKeys[1].contains(x, y)) {
            queueNext();
          }
          break;
        case 12:
          // The left key confirms through activateSelected, which erases all saved data on screen
          // 12.
          if (softKeys[0].contains(x, y)) {
            activateSelected();
          }
          if (softKeys[1].contains(x, y)) {
            queueNext();
          }
          break;
        case 13:
          // A tap shortens the wait for the next revealed achievement.
          if (celebrating) {
            if (achievementDelay > 2) {
              achievementDelay = 2;
            }
            break;
          }
          for (int i = 0; i < 15; i++) {
            if (achievementRects[i].contains(x, y)) {
              selected = i;
              updateCounter();
              updateCenterText();
              break;
            }
          }
          if (softKeys[1].contains(x, y)) {
            queueNext();
          }
          break;
        case 14:
          // Back and swipe starts are ignored while the current statistic panel is opening or
          // closing.
          if (!statPanels[selected].opening && !statPanels[selected].closing) {
            if (!statSliding && softKeys[1].contains(x, y)) {
              queueNext();
            }
            // Record a swipe start on the statistic panels.
            if (touchStartX == -1 && y >= statPageRects[0].centerY() - (statPanels[0].getBarHeight() >> 1)
                && y <= statPageRects[0].centerY() + (statPanels[0].getBarHeight() >> 1)) {
              touchStartX = x;
            }
          }
          break;
        default:
          break;
      }
      dirty = true;
    }
  }

  /**
   * Handles drag gestures for scrolling the about text.
   */
  public final void drag(int x, int y) {
    // On screen 3, each drag adds the finger movement since the last event to the velocity and
    // stores the new y in GameView.pointerY. Moving from 200 up to 180 adds 20, which scrolls the
    // text up.
    if (!leaving && !loading && busy == 0) {
      switch (screen) {
        case 3:
          if (touchStartY > -1) {
            // Stop tracking when the drag leaves the text area.
            if (y < textArea.y - (bigFont.getLineHeight() >> 1)
                || y > textArea.bottom() + (bigFont.getLineHeight() >> 1)) {
              touchStartY = -1;
            }
            scrollVelocity += GameView.pointerY - y;
            GameView.pointerY = y;
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Handles release gestures and applies swipe navigation.
   */
  public final void release(int x, int y) {
    // A release becomes a direction: 0 for isSwipeLeft or the back arrow, 1 for isSwipeRight or
    // the forward arrow, -1 otherwise, which is then treated as a tap. Swipes and arrow taps count
    // only if the press started a swipe.
    if (!leaving && !loading && busy == 0) {
      int dir = -1;
      switch (screen) {
        case 1:
          if (!modeSliding && touchStartX > -1) {
            if (isSwipeLeft(x)) {
              dir = 0;
            }
            else if (isSwipeRight(x)) {
              dir = 1;
            }
            else if (arrowRects[0].contains(x, y)) {
              dir = 0;
            }
            else if (arrowRects[1].contains(x, y)) {
              dir = 1;
            }
            switch (dir) {
              case 0:
                if (selected > 0 && selected <= 4) {
                  touchStartX = -1;
                  selected--;
                  modeSliding = true;
                  updateCenterText();
                  break;
                }
                // While an extra button is selected, paging moves from the remembered card, and
                // lastModeSelected takes the extra's index.
                if (selected > 4 && lastModeSelected > 0) {
                  touchStartX = -1;
                  int previous = selected;
                  selected = lastModeSelected - 1;
                  lastModeSelected = previous;
                  modeSliding = true;
                  updateCenterText();
                }
                break;
              case 1:
                if (selected < 4) {
                  touchStartX = -1;
                  selected++;
                  modeSliding = true;
                  updateCenterText();
                  break;
                }
                if (selected > 4 && lastModeSelected < 4) {
                  touchStartX = -1;
                  int previous = selected;
                  selected = lastModeSelected + 1;
                  lastModeSelected = previous;
                  modeSliding = true;
                  updateCenterText();
                }
                break;
              default:
                // A tap on the centred card activates it; a tap on another card selects it and
                // slides it to the centre.
                for (int i = 0; i < 5; i++) {
                  if (modeRects[i].contains(x, y)) {
                    if (i == selected) {
                      activateSelected();
                      break;
                    }
                    if (selected <= 4) {
                      selected = i;
                      modeSliding = true;
                      updateCenterText();
                      break;
                    }
                    if (selected > 4) {
                      lastModeSelected = selected;
                      selected = i;
                      modeSliding = true;
                      updateCenterText();
                    }
                    break;
                  }
                }
                break;
            }
          }
          break;
        case 7:
          if (!pageSliding && touchStartX > -1) {
            if (isSwipeLeft(x)) {
              dir = 0;
            }
            else if (isSwipeRight(x)) {
              dir = 1;
            }
            else if (arrowRects[0].contains(x, y)) {
              dir = 0;
            }
            else if (arrowRects[1].contains(x, y)) {
              dir = 1;
            }
            switch (dir) {
              case 0:
                if (page > 0) {
                  if (page > 0) {
                    page--;
                    pageSliding = true;
                  }
                  updateGridRects();
                  updateCounter();
                  dirty = true;
                }
                break;
              case 1:
                if (page < pageCount - 1) {
                  if (page < pageCount - 1) {
                    page++;
                    pageSliding = true;
                  }
                  updateGridRects();
                  updateCounter();
                  dirty = true;
                }
                break;
              default:
                // Only cells on the current page are hit-tested. The first tap selects a level and
                // a second tap on it starts it.
                for (int i = 0; i < 25; i++) {
                  if (levelCells[i + page * 25].contains(x, y)) {
                    if (level != i + page * 25) {
                      level = i + page * 25;
                      refreshInfo();
                      syncPage();
                      updateGridRects();
                      updateCounter();
                      dirty = true;
                      break;
                    }
                    // Activate when tapping the already-selected cell.
                    activateSelected();
                    break;
                  }
                }
                break;
            }
          }
          break;
        case 14:
          if (!statSliding && touchStartX > -1) {
            if (isSwipeLeft(x)) {
              dir = 0;
            }
            else if (isSwipeRight(x)) {
              dir = 1;
            }
            else if (arrowRects[0].contains(x, y)) {
              dir = 0;
            }
            else if (arrowRects[1].contains(x, y)) {
              dir = 1;
            }
            switch (dir) {
              case 0:
                if (selected > 0) {
                  selected--;
                  statSliding = true;
                  updateCounter();
                  updateCenterText();
                }
                break;
              case 1:
                if (selected < 4) {
                  selected++;
                  statSliding = true;
                  updateCounter();
                  updateCenterText();
                }
                break;
              default:
                break;
            }
          }
          break;
        default:
          break;
      }
    }
    // Swipe and drag tracking always end on release, even when the release is ignored.
    if (touchStartX != -1) {
      touchStartX = -1;
    }
    if (touchStartY != -1) {
      touchStartY = -1;
    }
  }

  /**
   * Needs the finger to move right by more than screenWidth / 16, which is 15 pixels on a 240-wide
   * screen.
   */
  private boolean isSwipeLeft(int x) {
    if (x > touchStartX && x - touchStartX > GameView.screenWidth >> 4) {
      return true;
    }
    return false;
  }

  /**
   * The mirror test, for the finger moving left by more than screenWidth / 16.
   */
  private boolean isSwipeRight(int x) {
    if (x < touchStartX && touchStartX - x > GameView.screenWidth >> 4) {
      return true;
    }
    return false;
  }

  /**
   * Frees the cached resources and stops the sound.
   */
  public final void hide() {
    Resources.clearCache();
    GameView.sound.stopAll();
  }

  /**
   * Initializes the menu screen and loads all required resources.
   */
  public final void show() {
    // loading stays set until the end, so update and input do nothing during the whole load.
    // Animation flags are reset because the same instance may be shown again.
    loading = true;
    modeSliding = false;
    statSliding = false;
    pageSliding = false;
    celebrating = false;
    revealing = false;
    buttonTouched = false;
    panel = new ScrollPanel(ColorPalette.textColor, ColorPalette.backgroundColor);
    Resources.loadLevelData(0);
    Resources.loadFonts(new int[] {0, 1, 2});
    bigFont = Resources.fonts[0];
    normalFont = Resources.fonts[1];
    smallFont = Resources.fonts[2];
    // The stores must exist before the statistics and scores below are read from them.
    loadSlots();
    // Load the statistics.
    busy++;
    for (int i = 0; i < 5; i++) {
      statTime[i] = 0;
      statFinished[i] = 0;
      statAbandoned[i] = 0;
      statGames[i] = 0;
      statAverage[i] = 0;
      statRecord[i] = 0;
    }
    for (int i = 0; i < 15; i++) {
      achievementUnlocked[i] = false;
    }
    StatsData rec = null;
    SaveRegistry.openSlot(6);
    if (!SaveRegistry.slots[6].storeExists()) {
      SaveRegistry.slots[6].recreate();
    }
    if (SaveRegistry.slots[6].load()) {
      rec = SaveRegistry.scoresStore.getStats();
    }
    SaveRegistry.closeSlot(6);
    // Averages use integer division of rating sum by rating count, with 0 when nothing was rated.
    // Mode 2 never reads a record, so its record stays 0.
    if (rec != null) {
      statTime[0] = rec.challengeTime;
      statFinished[0] = rec.challengeFinished;
      statAbandoned[0] = rec.challengeAbandoned;
      statGames[0] = statFinished[0] + statAbandoned[0];
      statAverage[0] = rec.challengeRatingCount > 0 ? rec.challengeRatingSum / rec.challengeRatingCount : 0;
      statRecord[0] = rec.challengeRecord;
      statTime[1] = rec.singleTime;
      statFinished[1] = rec.singleFinished;
      statAbandoned[1] = rec.singleAbandoned;
      statGames[1] = statFinished[1] + statAbandoned[1];
      statAverage[1] = rec.singleRatingCount > 0 ? rec.singleRatingSum / rec.singleRatingCount : 0;
      statRecord[1] = rec.singleRecord;
      statTime[2] = rec.timeAttackTime;
      statFinished[2] = rec.timeAttackFinished;
      statAbandoned[2] = rec.timeAttackAbandoned;
      statGames[2] = statFinished[2] + statAbandoned[2];
      statAverage[2] = rec.timeAttackRatingCount > 0 ? rec.timeAttackRatingSum / rec.timeAttackRatingCount : 0;
      statTime[3] = rec.hardcoreTime;
      statFinished[3] = rec.hardcoreFinished;
      statAbandoned[3] = rec.hardcoreAbandoned;
      statGames[3] = statFinished[3] + statAbandoned[3];
      statAverage[3] = rec.hardcoreRatingCount > 0 ? rec.hardcoreRatingSum / rec.hardcoreRatingCount : 0;
      statRecord[3] = rec.hardcoreRecord;
      for (int i = 0; i < 15; i++) {
        achievementUnlocked[i] = rec.achievements[i];
      }
    }
    // The last entry holds the totals over all modes.
    statTime[4] = statTime[0] + statTime[1] + statTime[2] + statTime[3];
    statGames[4] = statGames[0] + statGames[1] + statGames[2] + statGames[3];
    statFinished[4] = statFinished[0] + statFinished[1] + statFinished[2] + statFinished[3];
    statAbandoned[4] = statAbandoned[0] + statAbandoned[1] + statAbandoned[2] + statAbandoned[3];
    int averageSum = 0;
    int averageCount = 0;
    for (int i = 0; i < 4; i++) {
      if (statAverage[i] > 0) {
        averageSum += statAverage[i];
        averageCount++;
      }
    }
    if (averageCount > 0) {
      statAverage[4] = averageSum / averageCount;
    }
    statRecord[4] = statRecord[0] + statRecord[1] + statRecord[2] + statRecord[3];
    busy--;
    // Defaults are applied once, then defaultsApplied blocks them; music and sound start on only
    // if the player reports sound enabled.
    if (!SoundSettings.defaultsApplied) {
      if (GameView.sound.isEnabled()) {
        SoundSettings.soundEnabled = true;
        SoundSettings.musicEnabled = true;
      }
      else {
        SoundSettings.soundEnabled = false;
        SoundSettings.musicEnabled = false;
      }
      SoundSettings.seasonalBackground = true;
      SoundSettings.markBlockedTiles = true;
      SoundSettings.defaultsApplied = true;
    }
    // The URL property is chosen by language code with a fallback key. Any exception from the
    // lookup leaves buyUrl null, which turns the buy options off.
    try {
      if (Resources.langCode == "pt") {
        buyUrl = ((MIDlet) GameMidlet.instance).getAppProperty("C2M-URL-pt-PT");
      }
      else if (Resources.langCode == "es") {
        buyUrl = ((MIDlet) GameMidlet.instance).getAppProperty("C2M-URL-es-ES");
      }
      else if (Resources.langCode == "fr") {
        buyUrl = ((MIDlet) GameMidlet.instance).getAppProperty("C2M-URL-fr-FR");
      }
      else if (Resources.langCode == "de") {
        buyUrl = ((MIDlet) GameMidlet.instance).getAppProperty("C2M-URL-de-DE");
      }
      else if (Resources.langCode == "tr") {
        buyUrl = ((MIDlet) GameMidlet.instance).getAppProperty("C2M-URL-tr-TR");
      }
      else {
        buyUrl = ((MIDlet) GameMidlet.instance).getAppProperty("C2M-URL-en-GB");
      }
    }
    catch (Exception e) {
      buyUrl = null;
    }
    try {
      buySetup = ((MIDlet) GameMidlet.instance).getAppProperty("C2M-BuySetup");
    }
    catch (Exception e) {
      buySetup = null;
    }
    Particles.clear();
    Resources.loadImages(new int[] {5, 6, 7, 3, 8, 1, 2, 9, 10, 11, 12});
    bottomLeftImage = Resources.images[5];
    bottomImage = Resources.images[6];
    bottomRightImage = Resources.images[7];
    logoImage = Resources.images[3];
    levelCursorImage = Resources.images[8];
    vendorLogoImage = Resources.images[2];
    modeCursorImage = Resources.images[9];
    extraCursorImage = Resources.images[10];
    achievementCursorImage = Resources.images[11];
    toggleCursorImage = Resources.images[12];
    Resources.loadSprites(new int[] {0, 3, 9, 7, 8, 4, 5, 11, 6});
    buttonSprite = Resources.sprites[0];
    levelSprite = Resources.sprites[3];
    modeSprite = Resources.sprites[7];
    extraSprite = Resources.sprites[8];
    arrowSprite = Resources.sprites[4];
    achievementSprite = Resources.sprites[5];
    medalSprite = Resources.sprites[11];
    particleSprite = Resources.sprites[6];
    barSprite = Resources.sprites[9];
    Resources.loadSprite(10);
    barDimSprite = Resources.sprites[10];
    // Sets the shared step size, then the vertical band between the logo and the soft keys that
    // layoutMenu divides up.
    speed = GameView.screenWidth / 40;
    busy++;
    logoY = GameView.screenHeight >> 6;
    contentTop = logoY + logoImage.getHeight();
    lineHeight = bigFont.getLineHeight();
    contentHeight = GameView.screenHeight - contentTop - buttonSprite.getHeight() - lineHeight - (lineHeight >> 1);
    // The level argument holds achievement indices in base 100, lowest first. 1203 gives count 2
    // (1203 / 100 = 12, 12 / 100 = 0) and pending entries 3 and 12; 0 gives one entry, 0.
    if (screen == 13) {
      // The level argument packs the newly earned achievements, two decimal digits each.
      int remaining = level;
      int digits = level;
      int count = 0;
      do {
        digits /= 100;
        count++;
      } while (digits > 0);
      pendingAchievements = new int[count];
      for (int i = 0; i < count; i++) {
        pendingAchievements[i] = remaining % 100;
        remaining /= 100;
      }
      selected = pendingAchievements[0];
      lastModeSelected = 5;
      level = 0;
      updateCenterText();
      updateCounter();
      updateTitle();
      celebrating = true;
    }
    logoX = (GameView.screenWidth >> 1) - (logoImage.getWidth() >> 1);
    // Screen 1 starts on the current mode's card, screen 13 keeps the first pending achievement,
    // and other screens start at 0.
    if (screen == 1) {
      selected = mode;
    }
    else if (screen != 13) {
      selected = 0;
    }
    buttonsHiddenX = -GameView.screenWidth;
    buttonsX = buttonsHiddenX;
    // initGrid must come before loadScores, which writes into the levelLocked array that initGrid
    // creates.
    initGrid();
    if (screen == 7) {
      loadScores();
    }
    layoutMenu();
    dialogPanelY = contentTop + (contentHeight >> 1) - lineHeight;
    int toggleTop = dialogPanelY + (bigFont.getLineHeight() << 1);
    toggleLeftHiddenX = -buttonSprite.getWidth();
    toggleLeftRestX = GameView.screenWidth >> 2;
    toggleRightHiddenX = GameView.screenWidth;
    toggleRightRestX = GameView.screenWidth - (GameView.screenWidth >> 2) - buttonSprite.getWidth();
    toggleY = toggleTop + (GameView.screenHeight - buttonSprite.getHeight() - toggleTop >> 1)
        - (buttonSprite.getHeight() >> 1);
    toggleLeftX = toggleLeftHiddenX;
    toggleRightX = toggleRightHiddenX;
    toggleRects[0] = new Rect(toggleLeftRestX, toggleY, buttonSprite.getWidth(), buttonSprite.getHeight());
    toggleRects[1] = new Rect(toggleRightRestX, toggleY, buttonSprite.getWidth(), buttonSprite.getHeight());
    leftKeyHiddenX = -buttonSprite.getWidth();
    rightKeyHiddenX = GameView.screenWidth;
    rightKeyRestX = GameView.screenWidth - buttonSprite.getWidth();
    keysRestY = GameView.screenHeight - buttonSprite.getHeight();
    dialogLeftHiddenX = -buttonSprite.getWidth();
    dialogLeftX = GameView.screenWidth >> 2;
    dialogRightHiddenX = GameView.screenWidth;
    dialogRightX = GameView.screenWidth - (GameView.screenWidth >> 2) - buttonSprite.getWidth();
    dialogKeysY = toggleY;
    // layoutButtons runs again because the call inside layoutMenu ran before the dialog key
    // positions above were set.
    layoutButtons();
    // Lay out the mode cards and the achievements and statistics buttons.
    int margin = (GameView.screenHeight - contentTop - buttonSprite.getHeight() - barSprite.getHeight()
        - modeSprite.getHeight() - extraSprite.getHeight()) / 3;
    int modeTop = contentTop + margin;
    int half = GameView.screenWidth >> 1;
    // Positions step by half the screen width, from -3 to +5 halves, so slot 4 is the screen
    // centre; subtracting half a card width centres each card there. Cards start in slots 4 to 8,
    // so card 0 is centred.
    int[] cols = {half - (half << 2), half - (half << 1) - half, half - (half << 1), 0, half, half + half,
        half + (half << 1), half + (half << 1) + half, half + (half << 2)};
    for (int i = 0; i < 9; i++) {
      modeSlots[i] = cols[i] - (modeSprite.getWidth() >> 1);
    }
    for (int i = 0; i < 5; i++) {
      modeRects[i] = new Rect(modeSlots[i + 4], modeTop, modeSprite.getWidth(), modeSprite.getHeight());
    }
    int extraTop = modeTop + (modeSprite.getHeight() + margin);
    int quarter = GameView.screenWidth >> 2;
    // Both extra buttons sit around x = screenWidth / 4, separated by half a sprite width.
    int[] twoCols = {quarter - extraSprite.getWidth() - (extraSprite.getWidth() >> 2),
        quarter + (extraSprite.getWidth() >> 2)};
    extraRects[0] = new Rect(twoCols[0], extraTop, extraSprite.getWidth(), extraSprite.getHeight());
    extraRects[1] = new Rect(twoCols[1], extraTop, extraSprite.getWidth(), extraSprite.getHeight());
    // Lay out the achievement grid.
    busy++;
    achievementColumns = 4;
    achievementTop = barSprite.getHeight() + (barSprite.getHeight() >> 1);
    achievementGapX = achievementSprite.getWidth() >> 3;
    if (achievementGapX < 1) {
      achievementGapX = 1;
    }
    achievementGapY = achievementSprite.getHeight() >> 3;
    if (achievementGapY < 1) {
      achievementGapY = 1;
    }
    // Four columns with gaps of one eighth of a sprite, at least 1, are centred horizontally. With
    // width 240, 40-pixel sprites and 5-pixel gaps the grid starts at 32. Vertical centring allows
    // for rows + 1 sprite heights.
    achievementLeft = GameView.screenWidth - achievementSprite.getWidth() * achievementColumns
        - achievementGapX * (achievementColumns - 1) >> 1;
    int rows = 15 / achievementColumns;
    achievementGridTop = achievementTop + (GameView.screenHeight - buttonSprite.getHeight()
        - (barSprite.getHeight() << 2) - achievementSprite.getHeight() * (rows + 1) - achievementGapY * rows >> 1);
    achievementHiddenX = -GameView.screenWidth;
    achievementX = achievementHiddenX;
    computeGridRects();
    busy--;
    timeLabel = Resources.texts[0].getString(23);
    gamesLabel = Resources.texts[0].getString(24);
    finishedLabel = Resources.texts[0].getString(25);
    abandonedLabel = Resources.texts[0].getString(26);
    averageLabel = Resources.texts[0].getString(27);
    recordLabel = Resources.texts[0].getString(28);
    headerText = "";
    counterText = "";
    tickerText = "";
    // Lay out the statistic panels.
    statPanelWidth = GameView.screenWidth - (GameView.screenWidth >> 3);
    if (statPanelWidth > GameView.screenWidth - (arrowSprite.getWidth() << 1) - arrowSprite.getWidth()) {
      statPanelWidth = GameView.screenWidth - (arrowSprite.getWidth() << 1) - arrowSprite.getWidth();
    }
    statColumnWidth = statPanelWidth - arrowSprite.getWidth();
    statMaxLines = 0;
    labelGap = "   ";
    if (GameView.screenHeight <= 208) {
      labelGap = " ";
    }
    else if (GameView.screenHeight <= 220) {
      labelGap = "  ";
    }
    // Rows are counted per page with the same labels and formats paint uses, so the tallest page
    // sets panel height and the others get centring offsets.
    for (int i = 0; i < 5; i++) {
      int stat = i == 0 ? 4 : i - 1;
      int lines = countLines(new StringBuffer().append(timeLabel).append(":").toString(),
          BitmapFont.formatMinutes(statTime[stat]), statColumnWidth)
          + countLines(new StringBuffer().append(gamesLabel).append(":").toString(),
          BitmapFont.formatNumber(statGames[stat]), statColumnWidth)
          + countLines(new StringBuffer().append(finishedLabel).append(":").toString(),
          BitmapFont.formatNumber(statFinished[stat]), statColumnWidth)
          + countLines(new StringBuffer().append(abandonedLabel).append(":").toString(),
          BitmapFont.formatNumber(statAbandoned[stat]), statColumnWidth)
          + countLines(new StringBuffer().append(averageLabel).append(":").toString(),
          BitmapFont.formatPoints(statAverage[stat]), statColumnWidth);
      if (i != 3) {
        lines += countLines(new StringBuffer().append(recordLabel).append(":").toString(),
            BitmapFont.formatNumber(statRecord[stat]), statColumnWidth);
      }
      if (statMaxLines < lines) {
        statMaxLines = lines;
      }
      statOffsets[i] = lines * normalFont.getLineHeight();
    }
    // Center each page's rows vertically within the tallest page.
    int maxRowsHeight = normalFont.getLineHeight() * statMaxLines;
    for (int i = 0; i < 5; i++) {
      int rowsHeight = statOffsets[i];
      statOffsets[i] = maxRowsHeight - rowsHeight >> 1;
    }
    int statTop = barSprite.getHeight() + (barSprite.getHeight() >> 2)
        + (GameView.screenHeight <= 160 ? (normalFont.getLineHeight() >> 1) - (normalFont.getLineHeight() >> 2) : 0);
    int statWidth = GameView.screenWidth;
    int statHeight = GameView.screenHeight - buttonSprite.getHeight() - barSprite.getHeight() * 3;
    int statCenterY = statTop + (statHeight >> 1);
    // Panels get two extra lines of padding, or one when there are 8 or more rows; screens up to
    // 208 high get one less.
    int panelHeight = normalFont.getLineHeight() * (statMaxLines + (statMaxLines >= 8 ? 1 : 2));
    if (GameView.screenHeight <= 208) {
      panelHeight = normalFont.getLineHeight() * (statMaxLines + (statMaxLines >= 8 ? 0 : 1));
    }
    int width = GameView.screenWidth;
    int[] offsets = {-(width << 2), -(width << 1) - width, -(width << 1), -width, 0, width, width << 1,
        (width << 1) + width, width << 2};
    for (int i = 0; i < 9; i++) {
      statSlots[i] = offsets[i];
    }
    // Page i starts in slot i + 4, so page 0 is on screen and the rest lie to the right.
    for (int i = 0; i < 5; i++) {
      statPageRects[i] = new Rect(statSlots[i + 4], statTop, statWidth, statHeight);
    }
    statPanels = new ScrollPanel[5];
    for (int i = 0; i < 5; i++) {
      statPanels[i] = new ScrollPanel(ColorPalette.textColor, ColorPalette.backgroundColor);
      statPanels[i].initAt(statPanelWidth, panelHeight, statCenterY - (panelHeight >> 1),
          statPageRects[i].centerX());
    }
    if (screen == 1) {
      modeSliding = false;
      layoutLevelButtons();
      updateCenterText();
      layoutArrows();
    }
    else if (screen == 13) {
      // The first reveal waits 20 frames after the grid finishes sliding in.
      achievementDelay = 20;
      revealing = true;
    }
    else if (screen == 7) {
      updateCounter();
      layoutArrows();
    }
    busy--;
    setEntering();
    // Music starts only if the view is visible; a failed start is retried after 20 frames by
    // update.
    if (!view.isHidden()) {
      GameView.sound.stopAll();
      if (!GameView.sound.play(0, -1)) {
        musicRetry = 20;
      }
    }
    loading = false;
  }

  private void retractPanel() {
    if (panel.expanded) {
      panel.hide();
    }
  }

  /**
   * Slides the soft keys toward rest on enter, or off screen on leave, for the current screen.
   * Dialog screens use their own positions at twice the speed. Returns true only if nothing moved
   * this frame.
   */
  private boolean stepPanels() {
    boolean done = true;
    // Slide the soft keys in.
    if (entering) {
      switch (screen) {
        case 4:
        case 5:
        case 12:
          if (leftKeyX != dialogLeftX) {
            if (leftKeyX + (speed << 1) < dialogLeftX) {
              leftKeyX += speed << 1;
            }
            else {
              leftKeyX = dialogLeftX;
            }
            done = false;
          }
          if (rightKeyX != dialogRightX) {
            if (rightKeyX - (speed << 1) > dialogRightX) {
              rightKeyX -= speed << 1;
            }
            else {
              rightKeyX = dialogRightX;
            }
            done = false;
          }
          break;
        default:
          if (leftKeyX != 0) {
            if (leftKeyX + speed < 0) {
              leftKeyX += speed;
            }
            else {
              leftKeyX = 0;
            }
            done = false;
          }
          if (rightKeyX != rightKeyRestX) {
            if (rightKeyX - speed > rightKeyRestX) {
              rightKeyX -= speed;
            }
            else {
              rightKeyX = rightKeyRestX;
            }
            done = false;
          }
          break;
      }
    }
    // Slide the soft keys off screen.
    if (leaving) {
      switch (screen) {
        case 4:
        case 5:
        case 6:
        case 12:
          if (leftKeyX != dialogLeftHiddenX) {
            if (leftKeyX - (speed << 1) > dialogLeftHiddenX) {
              leftKeyX -= speed << 1;
            }
            else {
              leftKeyX = dialogLeftHiddenX;
            }
            done = false;
          }
          if (rightKeyX != dialogRightHiddenX) {
            if (rightKeyX + (speed << 1) < dialogRightHiddenX) {
              rightKeyX += speed << 1;
            }
            else {
              rightKeyX = dialogRightHiddenX;
            }
            done = false;
          }
          break;
        default:
          if (leftKeyX != leftKeyHiddenX) {
            if (leftKeyX - speed > leftKeyHiddenX) {
              leftKeyX -= speed;
            }
            else {
              leftKeyX = leftKeyHiddenX;
            }
            done = false;
          }
          if (rightKeyX != rightKeyHiddenX) {
            if (rightKeyX + speed < rightKeyHiddenX) {
              rightKeyX += speed;
            }
            else {
              rightKeyX = rightKeyHiddenX;
            }
            done = false;
          }
          break;
      }
    }
    return done;
  }

  /**
   * Grows the card clip toward the cursor image size on enter and shrinks it to 0 on leave, by
   * four times speed. With speed 6 and a 70-wide image it goes 24, 48, 70.
   */
  private boolean stepZoom() {
    boolean done = true;
    int ow = modeCursorImage.getWidth();
    int oh = modeCursorImage.getHeight();
    int step = speed << 2;
    if (entering) {
      if (zoomWidth != ow) {
        if (zoomWidth + step < ow) {
          zoomWidth += step;
        }
        else {
          zoomWidth = ow;
        }
        done = false;
      }
      if (zoomHeight != oh) {
        if (zoomHeight + step < oh) {
          zoomHeight += step;
        }
        else {
          zoomHeight = oh;
        }
        done = false;
      }
    }
    if (leaving) {
      if (zoomWidth != 0) {
        if (zoomWidth - step > 0) {
          zoomWidth -= step;
        }
        else {
          zoomWidth = 0;
        }
        done = false;
      }
      if (zoomHeight != 0) {
        if (zoomHeight - step > 0) {
          zoomHeight -= step;
        }
        else {
          zoomHeight = 0;
        }
        done = false;
      }
    }
    return done;
  }

  /**
   * Slides the two option toggles between their hidden and rest x at twice the speed.
   */
  private boolean stepSide() {
    boolean done = true;
    if (entering) {
      if (toggleLeftX != toggleLeftRestX) {
        if (toggleLeftX + (speed << 1) < toggleLeftRestX) {
          toggleLeftX += speed << 1;
        }
        else {
          toggleLeftX = toggleLeftRestX;
        }
        done = false;
      }
      if (toggleRightX != toggleRightRestX) {
        if (toggleRightX - (speed << 1) > toggleRightRestX) {
          toggleRightX -= speed << 1;
        }
        else {
          toggleRightX = toggleRightRestX;
        }
        done = false;
      }
    }
    if (leaving) {
      if (toggleLeftX != toggleLeftHiddenX) {
        if (toggleLeftX - (speed << 1) > toggleLeftHiddenX) {
          toggleLeftX -= speed << 1;
        }
        else {
          toggleLeftX = toggleLeftHiddenX;
        }
        done = false;
      }
      if (toggleRightX != toggleRightHiddenX) {
        if (toggleRightX + (speed << 1) < toggleRightHiddenX) {
          toggleRightX += speed << 1;
        }
        else {
          toggleRightX = toggleRightHiddenX;
        }
        done = false;
      }
    }
    return done;
  }

  /**
   * Moves the button list and every button rectangle by four times speed. It reports done only
   * when the list was already in place at the start of the call, so the frame after arrival ends
   * the animation.
   */
  private boolean stepGrid() {
    boolean done = false;
    if (entering) {
      if (buttonsX == 0) {
        done = true;
      }
      else {
        if (buttonsX + (speed << 2) < 0) {
          buttonsX += speed << 2;
        }
        else {
          buttonsX = 0;
        }
        for (int i = 0; i < buttons.length; i++) {
          if (buttons[i] != null) {
            buttons[i].x = buttonsX;
          }
        }
      }
    }
    if (leaving) {
      if (buttonsX == buttonsHiddenX) {
        done = true;
      }
      else {
        if (buttonsX - (speed << 2) >= buttonsHiddenX) {
          buttonsX -= speed << 2;
        }
        else {
          buttonsX = buttonsHiddenX;
        }
        for (int i = 0; i < buttons.length; i++) {
          if (buttons[i] != null && buttons[i].x != buttonsX) {
            buttons[i].x = buttonsX;
          }
        }
      }
    }
    return done;
  }

  /**
   * Lays out the screen being entered. In portrait the left margin is screenWidth / 16; in
   * landscape it centres a square of the screen height, so 320x240 gives 40 + 15 = 55.
   */
  private void layoutMenu() {
    int left = GameView.screenWidth < GameView.screenHeight
        ? GameView.screenWidth >> 4
        : (GameView.screenWidth - GameView.screenHeight >> 1) + (GameView.screenHeight >> 4);
    int textTop = contentTop + lineHeight + (bigFont.getLineHeight() >> 1);
    int buttonWidth = GameView.screenWidth - (GameView.screenWidth >> 3);
    int textWidth = GameView.screenWidth - (left << 1) - GameView.screenWidth * 10 / 240;
    int textHeight = contentHeight - bigFont.getLineHeight();
    int rowsTop = contentTop + bigFont.getLineHeight();
    int barHeight = barSprite.getHeight();
    int spacing;
    // Row spacing is a fifth of the space left after four bars, kept between 1 and half a bar.
    // Rows are then centred: with content height 200 and 30-pixel bars the spacing is 15 and the
    // first row starts 32 below rowsTop.
    if ((spacing = (contentHeight - (barHeight << 2)) / 5) < 1) {
      spacing = 1;
    }
    else if (spacing > barHeight >> 1) {
      spacing = barHeight >> 1;
    }
    int startRowY = (contentHeight - (barHeight << 2) - spacing * 3 >> 1) + spacing;
    buttonRows = new int[4];
    for (int i = 0; i < 4; i++) {
      buttonRows[i] = rowsTop + i * (barHeight + spacing) + startRowY;
    }
    labels = new String[4];
    switch (screen) {
      case 0:
        labels[0] = Resources.texts[0].getString(6);
        labels[1] = Resources.texts[0].getString(7);
        labels[2] = Resources.texts[0].getString(8);
        labels[3] = Resources.texts[0].getString(9);
        // The fourth main button exists only when the "menu" token and a buy URL are both present.
        if (hasToken(buySetup, "menu") && buyUrl != null) {
          buttonCount = 4;
        }
        else {
          buttonCount = 3;
        }
        buttons = new Rect[buttonCount];
        for (int i = 0; i < buttonCount; i++) {
          buttons[i] = new Rect(buttonsX, buttonRows[i], buttonWidth, barHeight);
        }
        break;
      case 2:
        labels[0] = Resources.texts[0].getString(10);
        labels[1] = Resources.texts[0].getString(11);
        labels[2] = Resources.texts[0].getString(13);
        labels[3] = Resources.texts[0].getString(14);
        buttons = new Rect[4];
        for (int i = 0; i < 4; i++) {
          buttons[i] = new Rect(buttonsX, buttonRows[i], buttonWidth, barHeight);
        }
        break;
      // Builds the about screen: body text, a two-line name and version beside the vendor logo,
      // and a footer, all wrapped to the text width. A name too wide for the space beside the logo
      // is joined to the version with a comma and left to wrap.
      case 3: {
        touchStartY = -1;
        scrollVelocity = 0;
        labels[0] = new StringBuffer().append(Resources.texts[0].getString(135)).append("\n\n")
            .append(Resources.texts[0].getString(136)).append("\n\n")
            .append(Resources.texts[0].getString(138)).append("\n\n")
            .append(Resources.texts[0].getString(105)).toString();
        if (hasToken(buySetup, "menu")) {
          labels[0] = new StringBuffer().append(labels[0]).append("\n")
              .append(Resources.texts[0].getString(106)).toString();
        }
        labels[0] = new StringBuffer().append(labels[0]).append("\n\n")
            .append(Resources.texts[0].getString(107)).append("\n\n").toString();
        labels[1] = ((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Name").toUpperCase();
        labels[2] = new StringBuffer().append("V ")
            .append(((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Version").toUpperCase()).toString();
        labels[3] = new StringBuffer().append(Resources.texts[0].getString(108)).append("\n")
            .append(((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Vendor").toUpperCase()).append("\n\n")
            .append(Resources.texts[0].getString(109)).append("\n\n")
            .append(Resources.texts[0].getString(110)).toString();
        textArea = new Rect(left, textTop, textWidth, textHeight);
        bodyText = new WrappedText(normalFont);
        titleText = new WrappedText(normalFont);
        footerText = new WrappedText(normalFont);
        bodyText.setText(labels[0], textWidth);
        int titleWidth = textWidth - vendorLogoImage.getWidth() - (vendorLogoImage.getWidth() >> 2);
        if (normalFont.measure(labels[1].toCharArray()) > titleWidth) {
          titleText.setText(new StringBuffer().append(labels[1]).append(", ").append(labels[2]).toString(),
              titleWidth);
        }
        else {
          titleText.setText(new StringBuffer().append(labels[1]).append("\n").append(labels[2]).toString(),
              titleWidth);
        }
        footerText.setText(labels[3], textWidth);
        footerHeight = vendorLogoImage.getHeight() + (normalFont.getLineHeight() >> 1) + footerText.getTotalHeight();
        int panelWidth = GameView.screenWidth < GameView.screenHeight
            ? GameView.screenWidth - (GameView.screenWidth >> 4)
            : GameView.screenHeight - (GameView.screenHeight >> 4);
        panel.init(panelWidth, contentHeight, contentTop + lineHeight);
        panel.show();
        break;
      }
      case 4:
        labels[0] = Resources.texts[0].getString(2);
        break;
      // The message panel is centred on dialogPanelY, and its text area is centred inside the
      // panel.
      case 5: {
        labels[0] = Resources.texts[0].getString(20);
        int panelWidth = GameView.screenWidth < GameView.screenHeight
            ? GameView.screenWidth - (GameView.screenWidth >> 4)
            : GameView.screenHeight - (GameView.screenHeight >> 4);
        int panelHeight = bigFont.getLineHeight() << 2;
        panel.init(panelWidth, panelHeight, dialogPanelY - (panelHeight >> 1));
        bodyText = new WrappedText(normalFont);
        bodyText.setText(labels[0], textWidth);
        textArea = new Rect(left, panel.getCenterY() - (bodyText.getTotalHeight() >> 1), textWidth,
            bodyText.getTotalHeight());
        panel.show();
        break;
      }
      case 6:
        exitLinkArea = null;
        // The exit link sits at the bottom left, as tall as the larger of the button sprite and a
        // bigFont line. With the link the screen waits 5000 ms before exiting; without it, 2000
        // ms.
        if (hasToken(buySetup, "exit") && buyUrl != null) {
          String label = new StringBuffer().append(" ").append(Resources.texts[0].getString(9)).toString();
          int linkW = bigFont.measure(label.toCharArray());
          int linkH = buttonSprite.getHeight() > bigFont.getLineHeight()
              ? buttonSprite.getHeight() : bigFont.getLineHeight();
          exitLinkArea = new Rect(0, GameView.screenHeight - linkH, linkW, linkH);
        }
        if (exitLinkArea == null) {
          exitDelay = 2000;
          break;
        }
        exitDelay = 5000;
        break;
      case 7:
        refreshInfo();
        syncPage();
        updateGridRects();
        break;
      case 8:
        labels[0] = Resources.texts[0].getString(7);
        labels[1] = Resources.texts[0].getString(8);
        labels[2] = Resources.texts[0].getString(15);
        buttons = new Rect[3];
        for (int i = 0; i < 3; i++) {
          buttons[i] = new Rect(buttonsX, buttonRows[i], buttonWidth, barHeight);
        }
        break;
      case 9:
        labels[0] = Resources.texts[0].getString(10);
        break;
      case 10:
        labels[0] = Resources.texts[0].getString(11);
        break;
      case 11:
        labels[0] = Resources.texts[0].getString(13);
        break;
      case 12:
        labels[0] = Resources.texts[0].getString(14);
        break;
      default:
        break;
    }
    layoutButtons();
  }

  /**
   * Walks a comma-separated list, trimming each remaining piece, and tests whether it starts with
   * token. For "menu, exit" and "exit", the first piece fails, the rest trims to "exit" and
   * matches. A null list gives false.
   */
  private static boolean hasToken(String list, String token) {
    if (list == null) {
      return false;
    }
    while (true) {
      list = list.trim();
      if (list.startsWith(token)) {
        return true;
      }
      int p = list.indexOf(",");
      if (p < 0) {
        list = "";
      }
      else {
        list = list.substring(p + 1, list.length());
      }
      if (list.equals("")) {
        break;
      }
    }
    return false;
  }

  /**
   * Puts the drawn keys at their hidden x so the next slide-in brings them on screen. The hit
   * rectangles go at the rest x, on the dialog row for screens 4, 5 and 12 and on the bottom row
   * otherwise.
   */
  private void layoutButtons() {
    int width = buttonSprite.getWidth();
    int height = buttonSprite.getHeight();
    switch (screen) {
      case 4:
      case 5:
      case 12:
        leftKeyX = dialogLeftHiddenX;
        rightKeyX = dialogRightHiddenX;
        keysY = dialogKeysY;
        softKeys = new Rect[2];
        softKeys[0] = new Rect(dialogLeftX, dialogKeysY, width, height);
        softKeys[1] = new Rect(dialogRightX, dialogKeysY, width, height);
        return;
      default:
        leftKeyX = leftKeyHiddenX;
        rightKeyX = rightKeyHiddenX;
        keysY = keysRestY;
        softKeys = new Rect[2];
        softKeys[0] = new Rect(0, keysY, width, height);
        softKeys[1] = new Rect(rightKeyRestX, keysY, width, height);
        return;
    }
  }

  /**
   * Starts the enter animation.
   */
  private void setEntering() {
    leaving = false;
    entering = true;
  }

  /**
   * Starts the leave animation.
   */
  private void setLeaving() {
    entering = false;
    leaving = true;
  }

  /**
   * Handles the back action of the current screen.
   */
  private void queueNext() {
    // Works out the back target, usually selecting the button or card that led here, then starts
    // the leave.
    switch (screen) {
      case 0:
        nextScreen = 4;
        nextSelected = selected;
        setLeaving();
        return;
      case 1:
        nextScreen = 0;
        nextSelected = 0;
        setLeaving();
        return;
      case 2:
        if (fromMainMenu) {
          nextScreen = 0;
          nextSelected = 1;
        }
        else {
          nextScreen = 8;
          nextSelected = 0;
        }
        setLeaving();
        return;
      case 3:
        retractPanel();
        if (fromMainMenu) {
          nextScreen = 0;
          nextSelected = 2;
        }
        else {
          nextScreen = 8;
          nextSelected = 1;
        }
        setLeaving();
        return;
      case 4:
      case 5:
        retractPanel();
        nextScreen = 0;
        nextSelected = selected;
        setLeaving();
        break;
      case 7:
        // The level grid returns to screen 1 with the current mode's card selected.
        switch (mode) {
          case 0:
            nextScreen = 1;
            nextSelected = 0;
            break;
          case 2:
            nextScreen = 1;
            nextSelected = 2;
            break;
          case 3:
            nextScreen = 1;
            nextSelected = 3;
            break;
          default:
            break;
        }
        setLeaving();
        return;
      case 8:
        // Return to the running game.
        nextGameMode = mode;
        setLeaving();
        return;
      case 9:
        retractPanel();
        nextScreen = 2;
        nextSelected = 0;
        setLeaving();
        return;
      case 10:
        retractPanel();
        nextScreen = 2;
        nextSelected = 1;
        setLeaving();
        return;
      case 11:
        retractPanel();
        nextScreen = 2;
        nextSelected = 2;
        setLeaving();
        return;
      case 12:
        retractPanel();
        nextScreen = 2;
        nextSelected = 3;
        setLeaving();
        return;
      case 13:
        // Back is refused while achievements are being revealed or celebrated.
        if (!celebrating && !revealing) {
          nextScreen = 1;
          nextSelected = 5;
          setLeaving();
          return;
        }
        break;
      case 14: {
        for (int i = 0; i < statPanels.length; i++) {
          if (statPanels[i].expanded) {
            statPanels[i].hide();
          }
        }
        nextScreen = 1;
        nextSelected = 6;
        setLeaving();
        return;
      }
      default:
        break;
    }
  }

  /**
   * Sets up 100 levels on 4 pages of 5 by 5 cells, with gaps of a quarter cell, centred on screen.
   * Pages start in slots 3 to 6, then syncPage moves to the selected level's page.
   */
  private void initGrid() {
    levelLocked = new boolean[100];
    levelCells = new Rect[100];
    cellGapX = levelSprite.getWidth() >> 2;
    cellGapY = levelSprite.getHeight() >> 2;
    gridRestX = GameView.screenWidth - (5 * levelSprite.getWidth() + 4 * cellGapX) >> 1;
    gridHiddenX = -GameView.screenWidth;
    gridX = gridHiddenX;
    gridY = GameView.screenHeight - (5 * levelSprite.getHeight() + 4 * cellGapY) >> 1;
    pageCount = 4;
    int pageTop = barSprite.getHeight() + (barSprite.getHeight() >> 1);
    int pageWidth = GameView.screenWidth;
    int pageHeight = GameView.screenHeight - buttonSprite.getHeight() - barSprite.getHeight() * 3;
    int width = GameView.screenWidth;
    int[] offsets = {-(width << 1) - width, -(width << 1), -width, 0, width, width << 1, (width << 1) + width};
    for (int i = 0; i < 7; i++) {
      pageSlots[i] = offsets[i];
    }
    levelPages = new Rect[pageCount];
    for (int i = 0; i < pageCount; i++) {
      levelPages[i] = new Rect(pageSlots[i + 3], pageTop, pageWidth, pageHeight);
    }
    syncPage();
    updateGridRects();
    // Lay out the level name and score areas beside the logo.
    int infoX = GameView.screenWidth >> 4;
    int infoY = logoY;
    int infoWidth = (GameView.screenWidth >> 1) - (GameView.screenWidth >> 3);
    int infoHalf = bigFont.getLineHeight() >= smallFont.getLineHeight()
        ? bigFont.getLineHeight() >> 1 : smallFont.getLineHeight() >> 1;
    int bigHeight = bigFont.getLineHeight();
    infoRects[0] = new Rect(infoX, infoY + infoHalf - (bigHeight >> 1), infoWidth, bigHeight);
    int rightX = GameView.screenWidth - infoX - (infoX >> 1) - infoWidth;
    int smallHeight = smallFont.getLineHeight();
    infoRects[1] = new Rect(rightX, infoY + infoHalf - (smallHeight >> 1), infoWidth, smallHeight);
    infoTexts[0] = new WrappedText(bigFont);
    infoTexts[1] = new WrappedText(smallFont);
    arrowRects[0] = new Rect(0, GameView.screenHeight >> 1, arrowSprite.getWidth(), arrowSprite.getHeight());
    arrowRects[1] = new Rect(GameView.screenWidth - arrowSprite.getWidth(), GameView.screenHeight >> 1,
        arrowSprite.getWidth(), arrowSprite.getHeight());
  }

  /**
   * On screen 1 the arrows sit just outside the centred card, an eighth of an arrow width plus one
   * pixel away. On screens 7 and 14 they sit a quarter arrow width in from the edges. The right
   * arrow always mirrors the left.
   */
  private void layoutArrows() {
    int x = 0;
    int y = 0;
    switch (screen) {
      case 1:
        // Place the arrows beside the selected mode card.
        x = (GameView.screenWidth >> 1) - (modeSprite.getWidth() >> 1) - arrowSprite.getWidth()
            - (arrowSprite.getWidth() >> 3) - 1;
        y = modeRects[0].centerY() - (arrowSprite.getHeight() >> 1);
        break;
      case 7:
        // Place the arrows at the sides of the grid.
        x = arrowSprite.getWidth() >> 2;
        y = (GameView.screenHeight >> 1) - (arrowSprite.getHeight() >> 1);
        break;
      case 14:
        x = arrowSprite.getWidth() >> 2;
        y = statPageRects[0].centerY() - (arrowSprite.getHeight() >> 1);
        break;
      default:
        break;
    }
    arrowRects[0].x = x;
    arrowRects[1].x = GameView.screenWidth - x - arrowSprite.getWidth();
    for (int p = 0; p < 2; p++) {
      arrowRects[p].y = y;
    }
  }

  private void syncPage() {
    // Keep the selected level on the visible page.
    int pageOfLevel = level / 25;
    if (page != pageOfLevel) {
      page = pageOfLevel;
      pageSliding = true;
    }
  }

  /**
   * Every page uses the same 5 by 5 layout from gridX and gridY, shifted by its page's x. Cell 7
   * sits at column 2, row 1.
   */
  private void updateGridRects() {
    int w = levelSprite.getWidth();
    int h = levelSprite.getHeight();
    for (int p = 0; p < 25; p++) {
      int x = gridX + p % 5 * (levelSprite.getWidth() + cellGapX);
      int y = gridY + p / 5 * (levelSprite.getHeight() + cellGapY);
      for (int k = 0; k < pageCount; k++) {
        levelCells[p + k * 25] = new Rect(levelPages[k].x + x, y, w, h);
      }
    }
  }

  /**
   * Mode 2 leaves the score line as it was, since a medal is drawn there instead. Other modes show
   * "* " and the score, or an empty line when the score is 0.
   */
  private void refreshInfo() {
    infoTexts[0].setText(new StringBuffer().append(Resources.texts[0].getString(16)).append(" ")
        .append(level + 1).toString(), infoRects[0].width);
    if (mode != 2) {
      if (levelScores[level] > 0) {
        infoTexts[1].setText(new StringBuffer().append("* ").append(levelScores[level]).toString(),
            infoRects[1].width);
        return;
      }
      infoTexts[1].setText("", infoRects[1].width);
    }
  }

  private void activateSelected() {
    switch (screen) {
      case 0:
        // Button 0 opens the mode cards. Buttons 1 and 2 open screens 2 and 3 marked as coming
        // from screen 0, and button 3 opens screen 5.
        switch (selected) {
          case 0:
            nextScreen = 1;
            nextSelected = 0;
            break;
          case 1:
            fromMainMenu = true;
            nextScreen = 2;
            nextSelected = 0;
            break;
          case 2:
            fromMainMenu = true;
            nextScreen = 3;
            nextSelected = selected;
            break;
          case 3:
            nextScreen = 5;
            nextSelected = selected;
            break;
          default:
            break;
        }
        setLeaving();
        return;
      case 1:
        switch (selected) {
          // Modes 0, 2 and 3 rebuild the grid and load that mode's scores before opening the level
          // grid. Modes 1 and 4 discard any saved game first and start a game directly, mode 1 on
          // a random level.
          case 0:
            System.out.println("CHALLENGE MODE");
            mode = 0;
            initGrid();
            loadScores();
            nextScreen = 7;
            nextSelected = selected;
            break;
          case 1:
            System.out.println("SINGLE GAME");
            mode = 1;
            loadProgressFor(mode);
            level = RandomUtil.nextIndex(100);
            nextGameMode = mode;
            break;
          case 2:
            System.out.println("TIME ATTACK");
            mode = 2;
            initGrid();
            loadScores();
            nextScreen = 7;
            nextSelected = selected;
            break;
          case 3:
            System.out.println("HARDCORE");
            mode = 3;
            initGrid();
            loadScores();
            nextScreen = 7;
            nextSelected = selected;
            break;
          case 4:
            System.out.println("TUTORIAL");
            mode = 4;
            loadProgressFor(mode);
            nextGameMode = 4;
            break;
          case 5:
            System.out.println("ACHIEVEMENTS");
            computeGridRects();
            nextScreen = 13;
            nextSelected = 0;
            break;
          case 6:
            System.out.println("STATISTICS");
            nextScreen = 14;
            nextSelected = 0;
            break;
          default:
            break;
        }
        setLeaving();
        return;
      case 2:
        nextSelected = selected;
        switch (selected) {
          case 0:
            nextScreen = 9;
            break;
          case 1:
            nextScreen = 10;
            break;
          case 2:
            nextScreen = 11;
            break;
          case 3:
            nextScreen = 12;
            break;
          default:
            break;
        }
        setLeaving();
        return;
      case 4:
        openBuy();
        return;
      case 5:
        openShop();
        break;
      case 7:
        // Locked levels cannot be started.
        if (!levelLocked[level]) {
          loadProgressFor(mode);
          nextGameMode = mode;
          setLeaving();
          return;
        }
        break;
      case 8:
        switch (selected) {
          case 0:
            fromMainMenu = false;
            nextScreen = 2;
            nextSelected = 0;
            break;
          case 1:
            fromMainMenu = false;
            nextScreen = 3;
            nextSelected = selected;
            break;
          case 2:
            loadProgressFor(mode);
            nextScreen = 1;
            nextSelected = mode;
            break;
          default:
            break;
        }
        setLeaving();
        return;
      case 9:
        toggleSound();
        return;
      case 10:
        toggleBackground();
        return;
      case 11:
        toggleBlockedTiles();
        return;
      case 12:
        // Wipes every store, then goes back to the options list with this button selected.
        resetGameData();
        retractPanel();
        nextScreen = 2;
        nextSelected = 3;
        setLeaving();
        return;
      default:
        break;
    }
  }

  public final void pause() {
    GameView.sound.stopAll();
  }

  public final void resume() {
    if (!view.isHidden()) {
      GameView.sound.stopAll();
      if (!GameView.sound.play(0, -1)) {
        musicRetry = 20;
      }
    }
  }

  /**
   * Only turns sound on; turning it off is handled by the right toggle in press.
   */
  private static void toggleSound() {
    if (!SoundSettings.musicEnabled) {
      SoundSettings.musicEnabled = true;
      SoundSettings.soundEnabled = true;
      GameView.sound.setEnabled(true);
      GameView.sound.setPlaying(true);
      GameView.sound.play(0, -1);
    }
  }

  private static void toggleBackground() {
    if (!SoundSettings.seasonalBackground) {
      SoundSettings.seasonalBackground = true;
    }
  }

  private static void toggleBlockedTiles() {
    if (!SoundSettings.markBlockedTiles) {
      SoundSettings.markBlockedTiles = true;
    }
  }

  private void openBuy() {
    retractPanel();
    nextScreen = 6;
    nextSelected = selected;
    setLeaving();
  }

  private void openShop() {
    GameMidlet.instance.exitToUrl(buyUrl);
  }

  /**
   * Starts with every level locked and no scores or medals, then loads the mode's store when it
   * loads. Level 0 is always unlocked, and modes other than 1 and 4 select the highest unlocked
   * level. Mode 2 fills medals; the others fill scores.
   */
  private void loadScores() {
    busy++;
    for (int i = 0; i < 100; i++) {
      levelLocked[i] = true;
    }
    if (mode == 2) {
      levelMedals = new int[100];
      for (int i = 0; i < 100; i++) {
        levelMedals[i] = -1;
      }
    }
    else {
      levelScores = new int[100];
      for (int i = 0; i < 100; i++) {
        levelScores[i] = 0;
      }
    }
    switch (mode) {
      case 0:
        SaveRegistry.openSlot(7);
        if (!SaveRegistry.slots[7].storeExists()) {
          SaveRegistry.slots[7].recreate();
        }
        if (SaveRegistry.slots[7].load()) {
          for (int i = 0; i < 100; i++) {
            levelScores[i] = SaveRegistry.challengeScores.getValue(i);
            levelLocked[i] = SaveRegistry.challengeScores.isLocked(i);
          }
        }
        SaveRegistry.closeSlot(7);
        break;
      case 1:
        SaveRegistry.openSlot(8);
        if (!SaveRegistry.slots[8].storeExists()) {
          SaveRegistry.slots[8].recreate();
        }
        if (SaveRegistry.slots[8].load()) {
          for (int i = 0; i < 100; i++) {
            levelScores[i] = SaveRegistry.singleGameScores.getValue(i);
            levelLocked[i] = false;
          }
        }
        SaveRegistry.closeSlot(8);
        break;
      case 2:
        SaveRegistry.openSlot(9);
        if (!SaveRegistry.slots[9].storeExists()) {
          SaveRegistry.slots[9].recreate();
        }
        if (SaveRegistry.slots[9].load()) {
          for (int i = 0; i < 100; i++) {
            levelMedals[i] = SaveRegistry.timeAttackScores.getMedal(i);
            levelLocked[i] = SaveRegistry.timeAttackScores.isLocked(i);
          }
        }
        SaveRegistry.closeSlot(9);
        break;
      case 3:
        SaveRegistry.openSlot(10);
        if (!SaveRegistry.slots[10].storeExists()) {
          SaveRegistry.slots[10].recreate();
        }
        if (SaveRegistry.slots[10].load()) {
          for (int i = 0; i < 100; i++) {
            levelScores[i] = SaveRegistry.hardcoreScores.getValue(i);
            levelLocked[i] = SaveRegistry.hardcoreScores.isLocked(i);
          }
        }
        SaveRegistry.closeSlot(10);
        break;
      case 4:
        for (int i = 0; i < 100; i++) {
          levelLocked[i] = false;
        }
        break;
      default:
        break;
    }
    levelLocked[0] = false;
    // Select the last unlocked level.
    if (mode != 4 && mode != 1) {
      for (int i = 99; i >= 0; i--) {
        if (!levelLocked[i]) {
          level = i;
          break;
        }
      }
    }
    busy--;
  }

  /**
   * Discards the saved game of a mode, counting it as abandoned.
   */
  private void loadProgressFor(int gameMode) {
    // Modes 0 to 3 count a discarded game as abandoned only if the loaded slot holds one, and
    // delete the slot only if it loaded. Mode 4's slot is deleted without counting.
    busy++;
    switch (gameMode) {
      case 0:
        SaveRegistry.openSlot(1);
        if (SaveRegistry.slots[1].load()) {
          if (SaveRegistry.challengeStore.getSave() != null) {
            recordResult(gameMode);
          }
          SaveRegistry.slots[1].delete();
        }
        SaveRegistry.closeSlot(1);
        break;
      case 1:
        SaveRegistry.openSlot(2);
        if (SaveRegistry.slots[2].load()) {
          if (SaveRegistry.singleGameStore.getSave() != null) {
            recordResult(gameMode);
          }
          SaveRegistry.slots[2].delete();
        }
        SaveRegistry.closeSlot(2);
        break;
      case 2:
        SaveRegistry.openSlot(3);
        if (SaveRegistry.slots[3].load()) {
          if (SaveRegistry.timeAttackStore.getFirst() != null) {
            recordResult(gameMode);
          }
          SaveRegistry.slots[3].delete();
        }
        SaveRegistry.closeSlot(3);
        break;
      case 3:
        SaveRegistry.openSlot(4);
        if (SaveRegistry.slots[4].load()) {
          if (SaveRegistry.hardcoreStore.getFirst() != null) {
            recordResult(gameMode);
          }
          SaveRegistry.slots[4].delete();
        }
        SaveRegistry.closeSlot(4);
        break;
      case 4: {
        SaveRegistry.openSlot(5);
        SaveRegistry.slots[5].delete();
        SaveRegistry.closeSlot(5);
        break;
      }
      default:
        break;
    }
    busy--;
  }

  /**
   * Creates the record stores that do not exist yet.
   */
  private void loadSlots() {
    // Creates, resets and saves each of the score and statistic stores 6 to 10 that does not exist
    // yet, leaving existing ones untouched.
    busy++;
    SaveRegistry.openSlot(6);
    if (!SaveRegistry.slots[6].storeExists()) {
      SaveRegistry.slots[6].recreate();
      SaveRegistry.scoresStore.reset();
      SaveRegistry.slots[6].save();
    }
    SaveRegistry.closeSlot(6);
    SaveRegistry.openSlot(7);
    if (!SaveRegistry.slots[7].storeExists()) {
      SaveRegistry.slots[7].recreate();
      SaveRegistry.challengeScores.reset();
      SaveRegistry.slots[7].save();
    }
    SaveRegistry.closeSlot(7);
    SaveRegistry.openSlot(8);
    if (!SaveRegistry.slots[8].storeExists()) {
      SaveRegistry.slots[8].recreate();
      SaveRegistry.singleGameScores.reset();
      SaveRegistry.slots[8].save();
    }
    SaveRegistry.closeSlot(8);
    SaveRegistry.openSlot(9);
    if (!SaveRegistry.slots[9].storeExists()) {
      SaveRegistry.slots[9].recreate();
      SaveRegistry.timeAttackScores.reset();
      SaveRegistry.slots[9].save();
    }
    SaveRegistry.closeSlot(9);
    SaveRegistry.openSlot(10);
    if (!SaveRegistry.slots[10].storeExists()) {
      SaveRegistry.slots[10].recreate();
      SaveRegistry.hardcoreScores.reset();
      SaveRegistry.slots[10].save();
    }
    SaveRegistry.closeSlot(10);
    busy--;
  }

  /**
   * Discarding the saved games first counts them as abandoned, but the zeroing that follows clears
   * those counts in memory. The five stores are then deleted and recreated empty by loadSlots.
   */
  private void resetGameData() {
    loadProgressFor(0);
    loadProgressFor(1);
    loadProgressFor(2);
    loadProgressFor(3);
    loadProgressFor(4);
    for (int i = 0; i < 5; i++) {
      statTime[i] = 0;
      statFinished[i] = 0;
      statAbandoned[i] = 0;
      statGames[i] = 0;
      statAverage[i] = 0;
      statRecord[i] = 0;
    }
    for (int i = 0; i < 15; i++) {
      achievementUnlocked[i] = false;
    }
    busy++;
    SaveRegistry.openSlot(6);
    SaveRegistry.slots[6].delete();
    SaveRegistry.closeSlot(6);
    SaveRegistry.openSlot(7);
    SaveRegistry.slots[7].delete();
    SaveRegistry.closeSlot(7);
    SaveRegistry.openSlot(8);
    SaveRegistry.slots[8].delete();
    SaveRegistry.closeSlot(8);
    SaveRegistry.openSlot(9);
    SaveRegistry.slots[9].delete();
    SaveRegistry.closeSlot(9);
    SaveRegistry.openSlot(10);
    SaveRegistry.slots[10].delete();
    SaveRegistry.closeSlot(10);
    busy--;
    loadSlots();
    System.out.println("ALL SCORES AND SAVES DELETED!!!");
  }

  /**
   * Counts a discarded saved game as an abandoned game of its mode.
   */
  private void recordResult(int gameMode) {
    // Updates both the mode's counters and the totals in memory so the statistics screen matches
    // the store without a reload.
    busy++;
    statGames[gameMode]++;
    statGames[4]++;
    statAbandoned[gameMode]++;
    statAbandoned[4]++;
    SaveRegistry.openSlot(6);
    if (!SaveRegistry.slots[6].storeExists()) {
      SaveRegistry.slots[6].recreate();
    }
    if (SaveRegistry.slots[6].load()) {
      SaveRegistry.scoresStore.addAbandoned(gameMode);
      SaveRegistry.slots[6].save();
    }
    SaveRegistry.closeSlot(6);
    busy--;
  }
}
