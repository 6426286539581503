/*
 * Runs a fish-eating game on a full-screen canvas: a background thread requests a repaint about
 * every 50 ms while the canvas is shown, and paint both draws the frame and advances the game
 * according to state.mode, which steps through level intro, a blinking safe period, play, ouch,
 * level complete and game over. All game data lives in one GameState, which is written to a record
 * store when the player leaves for the menu and read back by resumeGame. The world wraps
 * horizontally and the player is always drawn at centerX, so fishScreenX turns world x values into
 * screen x for fish, bubbles, specks and the bonus item. Drawing is incremental: each drawn item
 * records its area in hitboxes, and the next drawBackground repaints only those areas unless
 * redrawAll asks for a full repaint. Play time is kept as state.playTime plus the running span
 * since playStartTime, so saves and pauses carry it over.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class FishGameCanvas extends FullCanvas implements GameConstants, Runnable
{
  /**
   * Single shared canvas, created on the first getInstance call and reused afterwards.
   */
  private static FishGameCanvas instance = null;

  /**
   * Record store name used by hasSave, deleteSave, loadGame and saveGame; the store is also
   * deleted when the game reaches game over.
   */
  public static final String RECORD_STORE_NAME = "GAME";

  // game state
  public static final int STATE_LEVEL_START = 1;
  public static final int STATE_LEVEL_DONE  = 2;
  public static final int STATE_SAFE        = 3; // the shark blinks, and nothing collides
  public static final int STATE_PLAY        = 4;
  public static final int STATE_OUCH        = 5;
  public static final int STATE_GAME_OVER   = 6;

  // Game
  public static final int EAT_THRESHOLD     = 50;
  /**
   * Eaten total that ends a level, checked only once the player is at the largest sprite size;
   * below that size eaten restarts at 0 on each growth.
   */
  public static final int EAT_LIMIT         = 200;
  public static final int SPRITE_STEP_X     = 5;
  public static final int SPRITE_STEP_Y     = 5;
  /**
   * Pixels moved per frame while a direction key is held; keyPressed passes it to setDirection
   * with the sign for the direction.
   */
  public static final int PLAYER_SPEED      = 5;
  public static final int DIVE_FRAMES       = 20;
  public static final int MAX_BUBBLES       = 4;
  public static final int MAX_SPECKS        = 4;
  public static final int BONUS_ONE_ID      = 1;
  public static final int BONUS_TWO_ID      = 1;
  public static final int BONUS_THREE_ID    = 1;
  public static final int BONUS_ONE_DELAY   = 1000;
  public static final int BONUS_TWO_DELAY   = 3000;
  public static final int LEVEL_END_TIME    = 3000;
  public static final int LEVEL_INTRO_TIME  = 1000;
  public static final int TIMEOUT_MS        = 1000;
  public static final int BUBBLE_COLOR      = 0xff60;

  // bonus
  public static final int BONUS_COUNT = 3;
  public static final int BONUS_START_INDEX = BONUS_ONE_ID;
  public static final int SPECK_COLOR = 0xffff;

  // How many players we can use
  public static final int MAX_BONUS_FISH  = 2;
  public static final int MAX_SPAWN_TYPES = 2;

  public static final int SCORE_LIMIT = 10000;

  /**
   * Canvas visibility flag set by showNotify and hideNotify; it gates both the repaint loop and
   * paint. It is separate from state.paused, which only stops the game updates inside paint.
   */
  private boolean paused = true;
  /**
   * Moment setState last ran; stateElapsed measures each screen's duration from it.
   */
  private long stateStartTime = Long.MIN_VALUE;
  /**
   * Set by checkTimeout when a key is pressed at least 750 ms into a state; the intro and
   * level-complete screens end early on it.
   */
  private boolean timedOut = false;
  /**
   * Set once the game-over score submission returns false, so paint stops calling submitScore.
   */
  private boolean deactivated = false;
  /**
   * Long.MIN_VALUE means the play timer is stopped; otherwise the wall-clock moment the current
   * run started.
   */
  private long playStartTime = Long.MIN_VALUE;
  /**
   * Long.MIN_VALUE while the timer runs; a real value freezes elapsedTime at that moment.
   */
  private long  pauseStartTime = Long.MIN_VALUE;
  /**
   * Counts frames for the blinking player in drawSafe and drawOuch; masked to a small range there.
   */
  private int frameCounter = 0; // animation
  /**
   * Play time at which the current bonus item appeared, Long.MIN_VALUE when none is shown;
   * clearBonuses sets it at each level start.
   */
  private long bonusShowTime;
  /**
   * Play time at which the bonus item last disappeared, Long.MIN_VALUE while an item is in the
   * water or none has gone yet; updateBonus waits 10 s from it before showing the next item.
   */
  private long bonusHideTime;

  /**
   * Indexed like state.bonusStartTimes; drawBonusTimers and updateBonus multiply by 1000 to
   * compare with play time in milliseconds.
   */
  public static long[] bonusDurations = {30, 10, 30}; // seconds
  /**
   * Countdown text colour for each active bonus, same index as bonusDurations.
   */
  private static int[] bonusColors = {0xffff00, 0x00ff00, 0x00ffff};
  /**
   * Indexed by the menu difficulty and copied into state.difficultyOffset by newGame;
   * randomizeFish also uses entries 1 and 2 as thresholds for vertical drift.
   */
  private static int[] difficultyOffsets = new int[]
    {0, 2, 4};

  // drawing
  private boolean redrawAll = true;  
  /**
   * Set by addScore so drawScoreText redraws the score on the next frame even without a full
   * repaint.
   */
  private boolean scoreChanged = false;
  /**
   * Number of entries in hitboxes filled since the last drawBackground; every drawing helper
   * appends one entry per item it draws.
   */
  private int hitboxCount = 0;
  /**
   * Preallocated rectangles, reused every frame, so drawing makes no new objects; drawBackground
   * repaints the areas in the first hitboxCount entries to erase last frame's items.
   */
  private final Rect[] hitboxes = new Rect[46];

  /**
   * Holds everything saved and loaded: mode, player position and size, fish table, bubbles,
   * specks, bonus state, score, hearts and play time.
   */
  private GameState state = new GameState();
  /**
   * Half the current player sprite height rounded up; it is not saved, so every change of
   * playerSize recomputes it for the vertical clamp in updatePlayer.
   */
  private int halfPlayerHeight = 1;

  /**
   * Builds the hitbox rectangles, then starts the animation thread; the thread idles until
   * showNotify clears paused.
   */
  public FishGameCanvas()
  {
    try
    {
      // hitboxes
      for (int i = 0; i < hitboxes.length; i++)
        hitboxes[i] = new Rect();

      new Thread(this).start(); // animation thread
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  /**
   * Lazy accessor; the first call builds the canvas and starts its thread.
   */
  public static FishGameCanvas getInstance()
  {
    if (instance == null)
      instance = new FishGameCanvas();

    return instance;
  }

  // ------------------------------------------------------------------------------------------------------------
  // animation thread
  // ------------------------------------------------------------------------------------------------------------

  public void run()
  {
    // Asks for a repaint about every 50 ms (about 20 frames a second). All game logic runs in
    // paint, so game speed follows frame rate.
    while (!Midlet.destroyed)
    {
      // While hidden the loop yields instead of sleeping, so it keeps checking Midlet.destroyed
      // until the canvas is shown again.
      if (paused)
      {
        Thread.yield();
      }
      else
      {
        // repaint only queues a request; paint runs later on the display thread and does both
        // drawing and game updates.
        repaint();

        try
        {
          Thread.sleep(50);
        }
        catch (InterruptedException ex)
        {
          Util.log(ex.toString());
          ex.printStackTrace();
        }
      }
    }
  }


  // ------------------------------------------------------------------------------------------------------------
  // menu control
  // ------------------------------------------------------------------------------------------------------------

  private void resetDrawState()
  {
    // The next frame paints the whole background, so the recorded areas would be redundant and are
    // dropped.
    redrawAll = true;
    hitboxCount = 0;
  }

  /**
   * True when the record store exists; used by the menu to offer a resume and by loadGame to
   * choose between loading and a new game.
   */
  public static boolean hasSave()
  {
    return Util.hasStore(RECORD_STORE_NAME);
  }

  // --------------------------------------------------

  public static void deleteSave()
  {
    Util.deleteStore(RECORD_STORE_NAME);
  }

  // --------------------------------------------------

  public void resumeGame()
  {
    // Without a save, loadGame falls back to newGame, and the steps below then run on the fresh
    // state.
    loadGame();

    // halfPlayerHeight is not saved, so it is rebuilt from the restored size. Example: height 15
    // gives 8.
    halfPlayerHeight = (sharkSprites[state.playerSize].frame.height() + 1) / 2;

    // Restarts the wall clock on top of the restored state.playTime, so the loaded play time keeps
    // growing from where it was saved.
    startTimer();
    resetDrawState();
    // Showing the canvas triggers showNotify, which starts the repaint loop.
    Midlet.getDisplay().setCurrent(this);
  }

  // --------------------------------------------------

  public void newGame()
  {
    // The reset comes before the difficulty is copied in and before setState, which reads
    // difficultyOffset through spawnWave.
    state.reset();

    // difficulty selected in the menu
    state.difficultyOffset = difficultyOffsets[SharkCanvas.getInstance().getDifficulty()];

    // Entering STATE_LEVEL_START adds a heart, spawns the first wave and clears all bonuses.
    setState(STATE_LEVEL_START);
    // Clears saved play time and restarts the clock from zero.
    resetPlayTime();

    Midlet.getDisplay().setCurrent(this);
  }

  // ------------------------------------------------------------------------------------------------------------
  // general bookkeeping (time, state, health, ...)
  // ------------------------------------------------------------------------------------------------------------

  private void addHeart()
  {
    // One more heart, capped at 10; called at every level start and by the heart bonus.
    state.hearts = Math.min(10, state.hearts+1);
  }

  /**
   * Starts play time from zero; used by newGame.
   */
  private final void resetPlayTime()
  {
    state.playTime = 0;
    startTimer();
  }

  private final void startTimer()
  {
    // Counts on top of state.playTime, so a loaded game continues from its saved play time.
    playStartTime = System.currentTimeMillis();
    // Clearing the freeze mark lets elapsedTime follow the wall clock again.
    pauseStartTime = Long.MIN_VALUE;
  }

  /**
   * Stops the play timer and folds the current run into state.playTime; called before saving.
   */
  private final void pauseTimer()
  {
    // Must read elapsedTime before clearing playStartTime; afterwards it would return only the old
    // playTime and the current run would be lost.
    state.playTime = elapsedTime();
    playStartTime = Long.MIN_VALUE;
    pauseStartTime = Long.MIN_VALUE;
  }

  private final void freezeTimer()
  {
    // Freezes elapsedTime at now without clearing playStartTime; game over uses it so the bonus
    // countdowns stop moving.
    pauseStartTime = System.currentTimeMillis();
  }

  // play time in milliseconds
  private final long elapsedTime()
  {
    // Play time is state.playTime plus the current run. playStartTime at Long.MIN_VALUE means
    // stopped, so only playTime counts. A set pauseStartTime means frozen at that moment. Example:
    // playTime 5000, started at 100000, now 102500 gives 7500 ms.
    if (playStartTime == Long.MIN_VALUE) // timer stopped
    {
      return state.playTime;
    }
    else if (pauseStartTime == Long.MIN_VALUE) // running
    {
      return System.currentTimeMillis() - playStartTime + state.playTime;
    }
    else // frozen
    {
      return pauseStartTime - playStartTime + state.playTime;
    }
  }

  /**
   * Changes the screen state and runs its entry actions, such as sounds, the save delete on game
   * over and the level setup.
   */
  private final void setState(int newState)
  {
    System.out.println("Game.setState(" + newState + ")");

    // state.mode holds the screen state; stateElapsed counts from this moment.
    state.mode = newState;
    // Restarting the state clock here is what the timed transitions in paint measure against.
    stateStartTime = System.currentTimeMillis();
    // Cleared so a key press or score submission from the previous state does not carry into the
    // new one.
    timedOut = false;
    deactivated = false;

    // Each new state repaints the whole screen on its first frame, which also redraws the header,
    // hearts and score.
    resetDrawState(); // animation

    switch (state.mode)
    {
      case STATE_LEVEL_START:
        System.gc();

        levelStartSound.play();

        // Clears the in-game pause flag that paint checks before moving anything.
        state.paused = false;
        addHeart();
    	  
        // The eaten count restarts because spawnWave drops the player back to size 1.
        state.eaten = 0;
        // spawnWave runs before clearBonuses; it resets the player size, position and step as well
        // as the fish table.
        spawnWave();
        clearBonuses();
        break;

      case STATE_LEVEL_DONE:
        System.gc();

        levelCompleteSound.play();

        // state.completedLevels counts finished levels, so the intro shows completedLevels+1.
        state.completedLevels++;
        break;

      case STATE_SAFE:
        stageStartSound.play();
        break;

      case STATE_PLAY:
        playSound.play();
        break;

      case STATE_OUCH:
        ouchSound.play();
        break;

      case STATE_GAME_OVER:
        System.gc();

        gameOverSound.play();
        try
        {
          // With the save gone, hasSave becomes false and a finished game cannot be resumed.
          Util.deleteStore(RECORD_STORE_NAME);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }

        // Freezes play time so bonus timers drawn on the game-over screen no longer count down.
        freezeTimer();
        break;
    }
  }

  private final long stateElapsed()
  {
    return System.currentTimeMillis() - stateStartTime;
  }

  private final void checkTimeout()
  {
    // Only key presses later than 750 ms into a state count, so a press in the first 750 ms of the
    // intro or level-complete screen does not end it.
    if (stateElapsed() > 750L)
      timedOut = true;
  }

  private final boolean isTimedOut()
  {
    return timedOut;
  }

  private final boolean isDeactivated()
  {
    return deactivated;
  }

  /**
   * Marks the game-over score submission as done; paint checks this before calling submitScore
   * again.
   */
  private final void deactivate()
  {
    System.out.println("Game.setStateDissactivated()");
    deactivated = true;
  }

  /**
   * Plays the growth sound, then advances to the next sprite size unless the player already has
   * the last one.
   */
  private final void growPlayer()
  {
    growSound.play();

    if (state.playerSize < (sharkSprites.length - 1)) // last level
    {
      state.playerSize++;

      halfPlayerHeight = (sharkSprites[state.playerSize].frame.height() + 1) / 2;
    }

    // The eaten count restarts for the next size; at the largest size it still restarts here,
    // though eatFish only calls this below that size.
    state.eaten = 0;
  }

  /**
   * Sets the player's step from a key; a horizontal step also sets the facing, flipped when moving
   * right, while a vertical step keeps the last facing.
   */
  private final void setDirection(int delta_x, int delta_y)
  {
    if (delta_x > 0)
      state.playerTransform = DirectGraphics.FLIP_HORIZONTAL; // mirrored
    else if (delta_x < 0)
      state.playerTransform = 0;

    // A new press replaces both steps, so movement is along one axis at a time.
    state.stepX = delta_x;
    state.stepY = delta_y;
  }

  // ------------------------------------------------------------------------------------------------------------
  // game data (save / load)
  // ------------------------------------------------------------------------------------------------------------

  private void loadGame()
  {
    // loadGame reads record 1, which is the only record saveGame writes into a freshly created
    // store.
    if (hasSave())
    {
      try
      {
        RecordStore record = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
        state.load(record.getRecord(1));
        record.closeRecordStore();
      }
      catch (RecordStoreException ex)
      {
        Util.log(ex.toString());
        ex.printStackTrace();
      }
    }
    else
    {
      // newGame also shows the canvas, and resumeGame then rebuilds the timer and draw state on
      // the new game.
      newGame();
    }
  }

  // --------------------------------------------------

  private void saveGame()
  {
    // The old store is deleted first so the new store holds one record whose id is 1, the id
    // loadGame reads.
    deleteSave();

    try
    {
      RecordStore record = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
      byte[] buffer = state.save();
      record.addRecord(buffer, 0, buffer.length);
      record.closeRecordStore();
    }
    catch (RecordStoreException ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  // ------------------------------------------------------------------------------------------------------------
  // KeyUp/KeyDown
  // ------------------------------------------------------------------------------------------------------------

  protected void keyPressed(int keyCode)
  {
    // Stays true only when the key mapped to a direction; other keys fall through to the raw key
    // code switch.
    boolean processed = true;

    // movement
    switch (Util.mapKey(keyCode, this))
    {
      // direction keys
      case Canvas.UP:
        // Screen y grows downward, so up is a negative step.
        setDirection(0, -PLAYER_SPEED);
        break;

      case Canvas.DOWN:
        setDirection(0, PLAYER_SPEED);
        break;

      case Canvas.LEFT:
        setDirection(-PLAYER_SPEED, 0);
        break;

      // RIGHT
      case Canvas.RIGHT:
        setDirection(PLAYER_SPEED, 0);
        break;

      default:
        processed = false;
        break;
    }

    if (!processed)
    {
      // Soft keys and the star key are matched on the raw code because they have no game action
      // mapping.
      switch(keyCode)
      {
        case Canvas.KEY_STAR: // *
          SharkCanvas.getInstance().toggleSound();
          break;

        case KEY_SOFTKEY2: // right soft key: save and go back to the menu
          // Pausing first folds the running time into state.playTime so the save includes it. A
          // finished game lost its save at game over and is not saved again.
          pauseTimer();
          if (state.mode != STATE_GAME_OVER)
            saveGame();

          SharkCanvas mainMenu = SharkCanvas.getInstance();
          mainMenu.setScene(SharkCanvas.SCENE_MENU);
          // Leaves the menu with its first entry selected.
          mainMenu.menuIndex = 0;
          Midlet.getDisplay().setCurrent(mainMenu);
          break;

        default:
          break;
      }
    }

    // Runs for every key press, including movement keys.
    checkTimeout();
  }

  /**
   * A release clears a step only if it still points in the released direction. Example: hold LEFT,
   * press RIGHT (stepX 5), release LEFT: stepX is positive, so it stays 5.
   */
  protected void keyReleased(int keyCode)
  {
    switch (Util.mapKey(keyCode, this))
    {
      case Canvas.UP:
        if (state.stepY < 0)
          state.stepY = 0;
        break;

      case Canvas.DOWN:
        if (state.stepY > 0)
          state.stepY = 0;
        break;

      case Canvas.LEFT:
        if (state.stepX < 0)
          state.stepX = 0;
        break;

      case Canvas.RIGHT:
        if (state.stepX > 0)
          state.stepX = 0;
        break;

      default:
        break;
    }
  }

  /**
   * Key repeat reissues the press, so setDirection and checkTimeout run again for a held key.
   */
  protected void keyRepeated(int keyCode)
  {
    // repeat like key_pressed
    keyPressed(keyCode);
  }

  // ------------------------------------------------------------------------------------------------------------
  // Repaint
  // ------------------------------------------------------------------------------------------------------------

  protected void showNotify()
  {
    // Showing the canvas restarts the repaint loop in run.
    super.showNotify();

    paused = false; // start animation
    // After the canvas was hidden the screen content may be gone, so the next frame repaints
    // everything.
    resetDrawState();
  }

  protected void hideNotify()
  {
    super.hideNotify();

    // The run loop stops requesting repaints, and paint returns at once if it is still called.
    paused = true; // stop animation
  }

  /**
   * Draws the frame for state.mode and then advances the game; each branch returns after its own
   * transition check, so one state runs per frame.
   */
  protected void paint(Graphics g)
  {
    // Paint requests that arrive while hidden do nothing, so no game time passes in updates.
    if (paused) return;

    try
    {
      switch (state.mode)
      {
        case STATE_LEVEL_START:
          drawLevelIntro(g);

          // The intro ends after LEVEL_INTRO_TIME or after a key press that came at least 750 ms
          // into it.
          if (stateElapsed() > LEVEL_INTRO_TIME || isTimedOut())
            setState(STATE_SAFE);
          return;

        case STATE_LEVEL_DONE:
          drawLevelComplete(g);

          // Level complete returns to STATE_LEVEL_START, which spawns the next wave with
          // completedLevels already raised.
          if (stateElapsed() > LEVEL_END_TIME || isTimedOut())
            setState(STATE_LEVEL_START);

          return;

        case STATE_SAFE:
          //------------------------------------ update values ------------------------------------
          drawSafe(g);

          // While state.paused is set the frame is drawn but nothing moves.
          if (!state.paused)
          {
            // do not move the player if it has bonus two
            if (!hasLock())
              updatePlayer();

            // fishes stand still with bonus three
            if (!hasFreeze())
              updateFishes();

            moveSpecks();
            moveBubbles();

            updateBonus(); // move + timeout
          }

          // After 3000 ms of play the state moves to STATE_PLAY, whose branch calls
          // checkCollisions.
          if (stateElapsed() > 3000L)
            setState(STATE_PLAY);
          return;

        case STATE_PLAY:
          drawPlaying(g);

          //------------------------------------ update values ------------------------------------
          if (!state.paused)
          {
            // do not move the player if it has bonus two
            if (!hasLock())
              updatePlayer();

            // fishes stand still with bonus three
            if (!hasFreeze())
              updateFishes();

            moveSpecks();
            moveBubbles();

            updateBonus(); // move + timeout
            checkCollisions(); // bonus catch, eating, being eaten
          }
          return;

        case STATE_OUCH:
          drawOuch(g);

          //------------------------------------ update values ------------------------------------
          if (!state.paused)
          {
            // do not move the player if it has bonus two
            if (!hasLock())
              updatePlayer();

            // fishes stand still with bonus three
            if (!hasFreeze())
              updateFishes();

            moveSpecks();
            moveBubbles();

            updateBonus(); // move + timeout
          }

          // STATE_OUCH lasts BONUS_ONE_DELAY (1000 ms) and then returns to STATE_SAFE, giving the
          // player another blinking spell.
          if (stateElapsed() > BONUS_ONE_DELAY)
            setState(STATE_SAFE);
          return;

        case STATE_GAME_OVER:
          drawGameOver(g);

          //------------------------------------ update values ------------------------------------
          if (!state.paused)
          {
            // do not move the player if it has bonus two
            if (!hasLock())
              updatePlayer();

            // In this state fish move even while the freeze bonus is active, since hasFreeze is
            // not checked here.
            updateFishes();
            moveSpecks();
            moveBubbles();
          }

          // Submission waits 1000 ms into game over; only a false result from submitScore marks
          // the state deactivated, which stops further calls.
          if (!isDeactivated() && stateElapsed() >= BONUS_ONE_DELAY)
          {
            if (SharkCanvas.getInstance().submitScore(state.score))
              break;

            deactivate();
          }
          return;
      }

    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  // ------------------------------------------------------------------------------------------------------------
  // Drawing
  // ------------------------------------------------------------------------------------------------------------

  private void drawBackground(Graphics g)
  {
    // A full repaint fills three horizontal bands: sky above playArea.y1, water between y1 and y2,
    // ground below y2.
    if (redrawAll)
    {
      Util.resetClip(g);

      // draw background once
      g.setColor(0x90a0); // sky
      g.fillRect(0, 0, screenWidth, state.playArea.y1);

      g.setColor(128); // water
      g.fillRect(0, state.playArea.y1, screenWidth, state.playArea.height());

      g.setColor(0x404060);
      g.fillRect(0, state.playArea.y2, screenWidth, screenHeight - state.playArea.y2); // ground
    }
    else
    {
      g.setColor(128);
      Util.resetClip(g);

      // clear previous areas
      for (int i = 0; i < hitboxCount; i++)
      {
        Util.setClip(g, hitboxes[i]);

        g.setColor(0x90a0); // sky
        g.fillRect(0, 0, screenWidth, state.playArea.y1);

        g.setColor(128); // water
        g.fillRect(0, state.playArea.y1, screenWidth, state.playArea.height());

        g.setColor(0x404060);
        g.fillRect(0, state.playArea.y2, screenWidth, screenHeight - state.playArea.y2); // ground
      }

      // The areas are consumed; items drawn in this frame record fresh ones for the next.
      hitboxCount = 0;
    }
  }

  // --------------------------------------------------------------------------------------

  private void drawLevelIntro(Graphics g)
  {
    // The title is drawn once per state, since redrawAll is cleared afterwards and only the
    // background areas are refreshed.
    drawBackground(g);

    if (redrawAll) // static texts
    {
      Util.resetClip(g);
      // completedLevels counts finished levels, so the first intro reads Level 1.
      Util.drawCenterTitle("Level " + (state.completedLevels + 1), g);
      Util.drawHeaderRight("MENU", g);

      redrawAll = false;
    }
  }

  // --------------------------------------------------------------------------------------

  private void drawLevelComplete(Graphics g)
  {
    drawBackground(g);

    if (redrawAll)
    {
      Util.resetClip(g);
      // setState already raised completedLevels, so this shows the number of the level just
      // finished.
      Util.drawCenterTitle("Level " + state.completedLevels + " completed", g);
      Util.drawHeaderRight("MENU", g);

      redrawAll = false;
    }
  }

  // --------------------------------------------------------------------------------------

  private void drawSafe(Graphics g)
  {
    // Order matters: background first erases the last frame, then items are drawn over it and
    // record their areas.
    drawBackground(g);

    drawBubbles(g);
    drawFishes(g);

    // animate fish
    frameCounter = (frameCounter + 1) & 0x03;

    // With the mask of 3 the counter runs 0 to 3, so the player appears on one frame in four and
    // is erased on the others, which makes it blink.
    if (frameCounter == 0)
      drawPlayerFish(g);

    drawSpecks(g);
    drawBonusItem(g);
    drawHearts(g);
    drawScoreText(g);
    drawBonusTimers(g);

    if (redrawAll)
    {
      Util.resetClip(g);
      Util.drawHeaderRight("MENU", g);

      redrawAll = false;
    }
  }

  // --------------------------------------------------------------------------------------

  private void drawPlaying(Graphics g)
  {
    drawBackground(g);

    drawBubbles(g);
    drawFishes(g);
    drawPlayerFish(g);
    drawSpecks(g);

    drawBonusItem(g);
    drawHearts(g);
    drawScoreText(g);
    drawBonusTimers(g);

    if (redrawAll)
    {
      Util.resetClip(g);
      Util.drawHeaderRight("MENU", g);

      redrawAll = false;
    }
  }

  // --------------------------------------------------------------------------------------

  private void drawOuch(Graphics g)
  {
    drawBackground(g);

    drawBubbles(g);
    drawFishes(g);

    // animate fish
    frameCounter = (frameCounter + 1) & 0x07;

    // The mask of 7 gives a slower blink than drawSafe: one visible frame in eight.
    if (frameCounter == 0)
      drawPlayerFish(g);

    drawSpecks(g);

    drawBonusItem(g);
    drawHearts(g);
    drawScoreText(g);
    drawBonusTimers(g);

    Util.resetClip(g);
    // Drawn every frame because the background refresh can erase parts of the title where items
    // passed under it.
    Util.drawCenterTitle("Ouch!", g);

    if (redrawAll) // static texts
    {
      Util.drawHeaderRight("MENU", g);

      redrawAll = false;
    }
  }

  // --------------------------------------------------------------------------------------

  private void drawGameOver(Graphics g)
  {
    drawBackground(g);

    drawBubbles(g);
    drawFishes(g);
    drawPlayerFish(g);
    drawSpecks(g);

    drawHearts(g);
    drawScoreText(g);

    Util.resetClip(g);
    Util.drawCenterTitle("Game Over", g);

    if (redrawAll) // static texts
    {
      Util.drawHeaderRight("MENU", g);

      redrawAll = false;
    }
  }

 // --------------------------------------------------------------------------------------

  private void drawHearts(Graphics g)
  {
    if (redrawAll) // static texts
    {
      // Drawn only on full repaints, so a heart count change shows once the next setState or
      // showNotify requests one.
      heartSprite.draw(g, 1, 1, 0, 0, screenRect); // heart
      Util.resetClip(g);
      g.setFont(fontMediumBold);
      // The heart count is state.hearts, drawn only on full repaints.
      Util.drawShadowedText("" + state.hearts, g, heartSprite.frame.width() + 6, 1, 0, 0xffa0a0);
    }
  }

  // --------------------------------------------------------------------------------------

  private void addScore(int points)
  {
    // Also records the area of the new score text as a hitbox, so the next drawBackground clears
    // it before drawScoreText redraws the number there.
    state.score += points;
    String text = "" + state.score;
    int fontWidth = fontMediumBold.stringWidth(text);
    int fontHeight = fontMediumBold.getHeight();
    hitboxes[hitboxCount].setPositionAndSize(centerX - fontWidth / 2, 1, fontWidth, fontHeight);
    hitboxCount++;

    scoreChanged = true;
  }

  private void drawScoreText(Graphics g)
  {
    // Redrawn on full repaints or after addScore; otherwise the score text is left as drawn.
    if (redrawAll || scoreChanged)
    {
      Util.resetClip(g);
      String text = "" + state.score;
      g.setFont(fontMediumBold);
      Util.drawShadowedText(text, g, centerX, 1, Graphics.HCENTER, 0xffffff);

      scoreChanged = false;
    }
  }

  // --------------------------------------------------------------------------------------

  private void drawPlayerFish(Graphics g)
  {
    try
    {
      // The player's sprite is chosen by its size, and it stays at centerX while the world scrolls
      // around it.
      Sprite sprite = sharkSprites[state.playerSize];
      int x = centerX;
      int y = state.moveY;

      // The bounds go into the next hitbox before drawing, so the next frame can erase the sprite.
      sprite.computeBounds(x, y, 5, hitboxes[hitboxCount]);
      hitboxCount++;
      sprite.draw(g, x, y, 5, state.playerTransform, screenRect);
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  /**
   * Moves the player by its step, wrapping x around the world and clamping y inside the water.
   */
  private void updatePlayer()
  {
    try
    {
      // move horizontally
      state.moveX += state.stepX;

      // horizontal wrapping
      if (state.moveX < 0)
      {
        // x wraps within 0 to playArea.x2 - 1. Example: x2 240, moveX -3 becomes 239; moveX 240
        // becomes 0.
        state.moveX = state.playArea.x2 - 1;
      }
      else if (state.moveX >= state.playArea.x2)
      {
        state.moveX = 0;
      }

      // move vertically
      state.moveY += state.stepY;

      // halfPlayerHeight is half the player height rounded up, which keeps the sprite in the water.
      // Reaching an edge also stops vertical motion.
      if (state.moveY < state.playArea.y1 + halfPlayerHeight)
      {
        // Example: playArea.y1 20 and halfPlayerHeight 8 keep moveY at 28 or more.
        state.moveY = state.playArea.y1 + halfPlayerHeight;
        state.stepY = 0;
      }
      else if (state.moveY >= state.playArea.y2 - halfPlayerHeight)
      {
        state.moveY = state.playArea.y2 - 1 - halfPlayerHeight;
        state.stepY = 0;
      }
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  // --------------------------------------------------------------------------------------

  private void drawFishes(Graphics g)
  {
    try
    {
      for (int i = 0; i < state.objectCount; i++)
      {
        // objects is a flat int array with 7 ints per fish; the GameState.OBJECT_ constants are
        // offsets within each group of 7.
        int slot = i * 7;
        int spriteIndex = state.objects[slot+GameState.OBJECT_SPRITE];
        Sprite sprite = sharkSprites[spriteIndex];
        int width = sharkSprites[spriteIndex].frame.width();

        int x = fishScreenX(state.objects[slot+GameState.OBJECT_X], width);

        // fishScreenX returns Integer.MIN_VALUE for fish too far from the player; those are
        // neither drawn nor recorded.
        if (x != Integer.MIN_VALUE)
        {
          int y = state.objects[slot+GameState.OBJECT_Y];
          int transform = state.objects[slot+GameState.OBJECT_TRANSFORM];

          sprite.computeBounds(x, y, 5, hitboxes[hitboxCount]);
          hitboxCount++;
          sprite.draw(g, x, y, 5, transform, screenRect);
        }
      }
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  /**
   * Gives a fish a new velocity: small fish move faster, big fish by one pixel a frame, and
   * vertical drift starts only once the difficulty sum is high enough.
   */
  private void randomizeFish(int slot)
  {
    // Vertical drift depends on difficultyOffset plus completedLevels. Small fish get it from a sum
    // of 2, big fish from 4.
    int diff = state.difficultyOffset+state.completedLevels;

    if (state.objects[slot+GameState.OBJECT_TYPE] == 0) // small fish
    {
      int dx = Util.randomInt(8) - 4;
      // A zero horizontal speed is replaced by +1, so a fish always drifts sideways after this
      // call.
      if (dx == 0) dx = +1;

      int dy;
      // Below difficultyOffsets[1] small fish swim level; big fish below use difficultyOffsets[2].
      if (diff < difficultyOffsets[1])
        dy = 0;
      else
        dy = Util.randomInt(8) - 4;

      state.objects[slot+GameState.OBJECT_DX] = dx;
      state.objects[slot+GameState.OBJECT_DY] = dy;
    }
    else  // big fish
    {
      int dx = Util.randomInt(2) - 1;
      if (dx == 0) dx = +1;

      int dy;
      if (diff < difficultyOffsets[2])
        dy = 0;
      else
        dy = Util.randomInt(2) - 1;

      state.objects[slot+GameState.OBJECT_DX] = dx;
      state.objects[slot+GameState.OBJECT_DY] = dy;
    }
  }

  /**
   * Places a fish half the world width away from the player, picks its sprite by type and player
   * size, then gives it a velocity.
   */
  private void spawnFish(int slot)
  {
    int level = state.playerSize;
    int width = state.playArea.width();
    // Example: play width 240 and moveX 200 give (200 + 120) % 240 = 80, the far side of the
    // wrapped world.
    int x = (state.moveX + width / 2) % width;

    // Big fish, while the player is below the largest size, get a sprite index from the player's
    // size upward; small fish, and every fish once the player is at the largest size, take the
    // other branch.
    if (level < sharkSprites.length - 1
        && state.objects[slot+GameState.OBJECT_TYPE] !=
	    0  // big fish: at least the player's size
    )
      state.objects[slot+GameState.OBJECT_SPRITE] = level + Util.randomInt(sharkSprites.length - 1 - level);
    else
      state.objects[slot+GameState.OBJECT_SPRITE] = Util.randomInt(level - 1);

    int spriteIndex = state.objects[slot+GameState.OBJECT_SPRITE];
    int height = sharkSprites[spriteIndex].frame.height();
    state.objects[slot+GameState.OBJECT_X] = x; // opposite side of the player
    // The y starts half a sprite height below playArea.y1 plus a random offset within the water
    // height minus the sprite height.
    state.objects[slot+GameState.OBJECT_Y] = state.playArea.y1 + height
        / 2 + Util.randomInt(state.playArea.height() - 1 - height);

    randomizeFish(slot);
  }

  private void updateFishes()
  {
    try
    {
      // On a rare random hit, one fish chosen by Util.randomInt gets a new velocity through
      // randomizeFish.
      if (Util.randomInt(7) == 7)
      {
        // give a random fish a new direction
        randomizeFish(Util.randomInt(state.objectCount - 1)
            * 7);
      }

      for (int i = 0; i < state.objectCount; i++)
      {
        int slot = i * 7;
        int spriteIndex = state.objects[slot+GameState.OBJECT_SPRITE];
        // Half the sprite height rounded up, used to keep the fish inside the water like the
        // player clamp.
        int height = (sharkSprites[spriteIndex].frame.height() + 1) / 2;
        int deltaX = state.objects[slot+GameState.OBJECT_DX];

        // move horizontal
        state.objects[slot+GameState.OBJECT_X] += deltaX;

        // mirror
        if (deltaX < 0)
          state.objects[slot+GameState.OBJECT_TRANSFORM] = 0;
        else if (deltaX > 0)
          state.objects[slot+GameState.OBJECT_TRANSFORM] = DirectGraphics.FLIP_HORIZONTAL;

        // horizontal wrap
        if (state.objects[slot+GameState.OBJECT_X] < 0)
          state.objects[slot+GameState.OBJECT_X] = state.playArea.x2 - 1;
        else if (state.objects[slot+GameState.OBJECT_X] >= state.playArea.x2)
          state.objects[slot+GameState.OBJECT_X] = 0;

        // move vertical
        state.objects[slot+GameState.OBJECT_Y] += state.objects[slot+GameState.OBJECT_DY];

        // clamp
        if (state.objects[slot+GameState.OBJECT_Y] < state.playArea.y1 + height)
        {
          state.objects[slot+GameState.OBJECT_Y] = state.playArea.y1 + height;
          // Hitting the top or bottom stops vertical drift until randomizeFish gives the fish a
          // new dy.
          state.objects[slot+GameState.OBJECT_DY] = 0;
        }
        else if (state.objects[slot+GameState.OBJECT_Y] >= state.playArea.y2 - height)
        {
          state.objects[slot+GameState.OBJECT_Y] = state.playArea.y2 - 1 - height;
          state.objects[slot+GameState.OBJECT_DY] = 0;
        }
      }
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  private int getPlayerX()
  {
    return state.moveX;
  }

  // returns Integer.MIN_VALUE, if the fish is out of the screen
  private int fishScreenX(int fishX, int width)
  {
    int x = Integer.MIN_VALUE;
    int playerX = getPlayerX();
    int deltaX = playerX - fishX;
    int halfWidth = (width+1)/2;
    // An object is visible while its distance from the player is under half the screen plus half
    // its own width.
    int extraWidth = centerX + halfWidth; // half screen + half object

    if (deltaX >= 0)
    {
      if (deltaX < extraWidth)
        x = centerX - deltaX;
      else
      {
        // Subtracting the world width tries the copy of the fish one wrap away.
        deltaX -= state.playArea.width();

        if (Math.abs(deltaX) < extraWidth)
          x = centerX - deltaX;
          // otherwise, the fish is too far to display
      }
    }
    else if (deltaX < 0)
    {
      if (-deltaX < extraWidth)
        x = centerX - deltaX;
      else
      {
        deltaX += state.playArea.width();

        if (Math.abs(deltaX) < extraWidth)
          x = centerX - deltaX;
        // otherwise, the fish is too far to display
      }
    }

    return x;
  }

  // --------------------------------------------------------------------------------------

  private void drawBubbles(Graphics g)
  {
    try
    {
      Util.resetClip(g);
      g.setColor(BUBBLE_COLOR);

      for (int i = 0; i < state.bubbleCount; i++)
      {
        int slot = 2 * i;
        // 6 is the width used only for the visibility test.
        int x = fishScreenX(state.bubblePositions[slot], 6);
        int y = state.bubblePositions[slot + 1];

        if (x != Integer.MIN_VALUE)
        {
          // drawRect covers one pixel more than its size in each direction, so a 3 by 1 rectangle
          // fills 4 by 2 pixels, which the hitbox matches.
          g.drawRect(x, y, 3, 1);

          hitboxes[hitboxCount].setPositionAndSize(x, y, 4, 2);
          hitboxCount++;
        }
      }
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  private void moveBubbles()
  {
    for (int i = 0; i < state.bubbleCount; i++)
    {
      int slot = 2 * i;

      // random drift
      state.bubblePositions[slot] += Util.randomInt(2) - 1;
      // Bubble x wraps within playArea.x1 to x2 - 1.
      if (state.bubblePositions[slot] < state.playArea.x1)
      {
        state.bubblePositions[slot] = state.playArea.x2 - 1;
      }
      else if (state.bubblePositions[slot] >= state.playArea.x2)
      {
        state.bubblePositions[slot] = state.playArea.x1;
      }

      state.bubblePositions[slot + 1] += Util.randomInt(2) - 1;
      // Bubble y jitters between playArea.y1 + 2 and playArea.y2 - 4, so a bubble never leaves the
      // water.
      if (state.bubblePositions[slot + 1] <= state.playArea.y1 + 1)
      {
        state.bubblePositions[slot + 1] = state.playArea.y1 + 2;
      }
      else if (state.bubblePositions[slot + 1] >= state.playArea.y2 - 2 - 1)
      {
        state.bubblePositions[slot + 1] = state.playArea.y2 - 3 - 1;
      }
    }
  }

  // --------------------------------------------------------------------------------------

  private void drawSpecks(Graphics g)
  {
    try
    {
      Util.resetClip(g);
      g.setColor(SPECK_COLOR);

      for (int i = 0; i < state.speckCount; i++)
      {
        int slot = 2 * i;
        int x = fishScreenX(state.speckPositions[slot], 4);
        int y = state.speckPositions[slot + 1];

        if (y > 0 && x != Integer.MIN_VALUE) // hidden unless y > 0
        {
          // A 2 by 2 rectangle fills 3 by 3 pixels, which is the recorded hitbox.
          g.drawRect(x, y, 2, 2);

          hitboxes[hitboxCount].setPositionAndSize(x, y, 3, 3);
          hitboxCount++;
        }
      }
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  private void moveSpecks()
  {
    for (int i = 0; i < state.speckCount; i++)
    {
      int slot = 2 * i;

      // Specks rise one pixel a frame with sideways drift until they reach playArea.y1 + 2.
      if (state.speckPositions[slot + 1] > state.playArea.y1 + 2)
      {
        state.speckPositions[slot] += Util.randomInt(4) - 2; // random drift
        state.speckPositions[slot + 1]--;
      }
      else
      {
        // At the top a speck restarts at a random x near the bottom of the water.
        state.speckPositions[slot] = state.playArea.x1
            + Util.randomInt(state.playArea.width() - 1);
        state.speckPositions[slot + 1] = state.playArea.y2 - 1 - 2;
      }
    }
  }

  // --------------------------------------------------------------------------------------

  private void drawBonusItem(Graphics g)
  {
    try
    {
      // bonus item inside the water
      if (state.bonusY > state.playArea.y1)
      {
        // bonusType is the item's frame index. A y at or above playArea.y1 means no item.
        Sprite sprite = bonusFrames[state.bonusType];
        // The item is drawn from its top left, so twice its width is passed to the visibility
        // test.
        int width = sprite.frame.width();

        int x = fishScreenX(state.bonusX, width * 2);
        // Anchor 0 draws from the top left, which checkCollisions accounts for when it finds the
        // item's centre.
        sprite.computeBounds(x, state.bonusY, 0, hitboxes[hitboxCount]);
        hitboxCount++;
        sprite.draw(g, x, state.bonusY, 0, 0, screenRect);
      }
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  // --------------------------------------------------------------------------------------

  // icons and remaining seconds of the active bonuses
  private void drawBonusTimers(Graphics g)
  {
    try
    {
      // Icons stack downward from (5, 20), moving down by each icon's height plus 5.
      int x = 5;
      int y = 20;

      for (int i = 0; i < state.bonusStartTimes.length; i ++)
      {
        // display only active bonuses
        if (state.bonusStartTimes[i] != Long.MIN_VALUE)
        {
          // bonusStartTimes[i] holds the play time when bonus i was caught, Long.MIN_VALUE when
          // inactive. Example: a 30 s bonus caught at 12000, now 20500: 30000 - 8500 = 21500 ms
          // left.
          long leftMillis = bonusDurations[i] * 1000 - (elapsedTime() - state.bonusStartTimes[i]);

          if (leftMillis > 0)
          {
            // Bonus i uses frame i + 1, matching applyBonus, where item types 1 to 3 start bonus
            // timers 0 to 2.
            Sprite sprite = bonusFrames[i + 1];
            sprite.draw(g, x, y, 0, 0, screenRect);

            Util.resetClip(g);
            g.setFont(fontMedium);
            // Seconds left round up: 21500 ms shows 22, and 1 ms still shows 1.
            Util.drawShadowedText("" + ((leftMillis + 999) / 1000), g, x + 5 + sprite.frame.width(), y, 0, bonusColors[i]);
            // The 35 pixel wide hitbox covers the icon and the digits, so the next frame erases
            // the old countdown.
            hitboxes[hitboxCount].setPositionAndSize(x, y, 35, sprite.frame.height());
            hitboxCount++;

            y += sprite.frame.height() + 5;
          }
        }
      }
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  /**
   * Expires bonus timers, makes a visible item rise, and shows a new item 10 s of play time after
   * the last one left.
   */
  private void updateBonus()
  {
    try
    {
      // screenRect.width() is used below as the spread of random x offsets for a new item.
      int halfScreen = screenRect.width();
      long now = elapsedTime();

      // expire bonuses, durations are in seconds
      for (int i = 0; i < state.bonusStartTimes.length; i ++)
      {
        // A bonus is cleared once its duration has passed, as its icon and countdown stop. A 10 s
        // bonus is therefore cleared once 10000 ms have passed.
        if (state.bonusStartTimes[i] > 0 && bonusDurations[i] * 1000 - (elapsedTime() - state.bonusStartTimes[i]) <= 0)
          state.bonusStartTimes[i] = Long.MIN_VALUE;
      }

      // bonus item rises
      if (state.bonusY > state.playArea.y1)
      {
        state.bonusX += Util.randomInt(4) - 2; // drift sideways while rising
        // The item rises one pixel per frame; once it reaches playArea.y1 it leaves the water
        // without being caught.
        state.bonusY--;
      }
      else
      {
        // A bonusY of -1 marks that no item is in the water; drawBonusItem and checkCollisions
        // skip it.
        state.bonusY = -1;

        // bonus off
        if (bonusHideTime == Long.MIN_VALUE)
        {
          bonusHideTime = now;
        }

        if (bonusShowTime != Long.MIN_VALUE)
        {
          System.out.println("Game.update_bonus [HIDE]");
          bonusShowTime = Long.MIN_VALUE;
        }

        // bonus on
        if (now - bonusHideTime >= 10000L)
        {
          System.out.println("Game.update_bonus [SHOW]");
          bonusHideTime = Long.MIN_VALUE;
          bonusShowTime = now;

          bonusShowSound.play();

          state.bonusType = Util.randomInt(bonusFrames.length - 1);
          // The new item starts near the player: moveX plus a random offset spread around zero
          // across the screen width.
          state.bonusX = state.moveX + Util.randomInt(halfScreen) - halfScreen / 2;

          Sprite sprite = bonusFrames[state.bonusType];
          // It starts at the bottom of the water, its top one sprite height above playArea.y2.
          state.bonusY = state.playArea.y2 - sprite.frame.height();
        }
      }
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  // --------------------------------------------------------------------------------------

  private boolean hasPiranha()
  {
    // Bonus one is active: fish of any size can be eaten.
    return state.bonusStartTimes[0] != Long.MIN_VALUE;
  }

  private boolean hasLock()
  {
    // Bonus two is active: paint skips updatePlayer, so the player cannot move.
    return state.bonusStartTimes[1] != Long.MIN_VALUE;
  }

  private boolean hasFreeze()
  {
    // Bonus three is active: paint skips updateFishes in the safe, play and ouch states.
    return state.bonusStartTimes[2] != Long.MIN_VALUE;
  }

  /**
   * Starts a level: player back to size 1 in the middle of the water at x 0, then fills the fish
   * table with small fish first and big fish after.
   */
  private void spawnWave()
  {
    Util.log("generateFishes()");

    try
    {
      state.playerSize = 1; // player size
      halfPlayerHeight = (sharkSprites[state.playerSize].frame.height() + 1) / 2;
      state.moveX = 0;
      state.moveY = state.playArea.y1 + state.playArea.height() / 2;

      state.stepX = 0;
      state.stepY = 0;
      state.objectCount = 0;
      // Fish numbers rise with completedLevels plus difficultyOffset. Example: a sum of 4 gives 9 in
      // total, 9-1-2 = 6 small and 3 big; a sum of 0 gives 5, with 4 small and 1 big. The total is
      // capped at 20, so objects must hold at least 140 ints.
      int categoryCount = state.completedLevels + state.difficultyOffset;
      int totalFish = Math.min(categoryCount + 5, 20);
      int smallFishCount = Math.max(1, totalFish - 1 - (categoryCount / 2));
      int bigFishCount = Math.max(0, totalFish - smallFishCount);
      Util.log("SMALL_FISH_COUNT="+smallFishCount+" BIG_FISH_COUNT="+bigFishCount);

      for (int i = 0; i < smallFishCount; i++)
      {
        // The slot is taken before objectCount grows, so each fish fills the next group of 7 ints.
        int slot = state.objectCount * 7;

        state.objects[slot+GameState.OBJECT_TRANSFORM] = 0; // transform
        state.objects[slot+GameState.OBJECT_TYPE] = 0; // type: small
        state.objectCount++;

        spawnFish(slot);
      }

      for (int i = 0; i < bigFishCount; i++)
      {
        int slot = state.objectCount * 7;

        state.objects[slot+GameState.OBJECT_TRANSFORM] = 0; // transform
        state.objects[slot+GameState.OBJECT_TYPE] = 1; // type: big
        state.objectCount++;

        spawnFish(slot);
      }
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  /**
   * Applies a caught item by its type: 0 adds a heart, 1 to 3 start the matching bonus timer at
   * the current play time, 4 picks another effect; the item is then removed.
   */
  private void applyBonus(int bonus)
  {
    try
    {
      System.out.println("Game.bonus_catch(" + bonus + ")");

      // negative values come from the random bonus and play no sound
      if (bonus < 0)
      {
        bonus = -bonus;
      }
      else
      {
        bonusCatchSound.play();
      }

      switch (bonus)
      {
        case 0:
          addHeart();
          break;

        case 1:
          state.bonusStartTimes[0] = elapsedTime();
          break;

        case 2:
          state.bonusStartTimes[1] = elapsedTime();

          // The lock bonus also clears the player's step, so the player stays where it was caught.
          state.stepX = 0;
          state.stepY = 0;
          break;

        case 3:
          state.bonusStartTimes[2] = elapsedTime();
          break;

        case 4:
        {
          int rand = Util.randomInt(4);

          if (rand < 4) // one of the other bonuses
          {
            // The negated value marks the nested call as coming from the random bonus.
            applyBonus(-rand);
            break;
          }
          addScore(250);
          break;
        }

        default:
          break;
      }

      // reset bonus pick
      state.bonusX = 0;
      state.bonusY = -1;
      state.bonusType = 0;
      bonusHideTime = Long.MIN_VALUE;
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  /**
   * Marks all three bonus timers inactive and removes any item; with both times unset, the next
   * updateBonus starts a new 10 s wait.
   */
  private void clearBonuses()
  {
    try
    {
      for (int i = 0; i < state.bonusStartTimes.length; i ++)
        state.bonusStartTimes[i] = Long.MIN_VALUE;

      state.bonusX = 0;
      state.bonusY = -1;
      state.bonusType = 0;

      bonusShowTime = Long.MIN_VALUE;
      bonusHideTime = Long.MIN_VALUE;
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  // collisions
  private void checkCollisions()
  {
    try
    {
      Sprite playerSprite = sharkSprites[state.playerSize];
      int playerWidth = playerSprite.frame.width();
      int playerHeight = playerSprite.frame.height();
      int playerHalfW = (playerWidth+1)/2;
      int playerHalfH = (playerHeight+1)/2;

      // Collisions are measured in screen coordinates, where the player is always at centerX.
      int playerX = centerX;
      int playerY = state.moveY;

      if (state.bonusY > state.playArea.y1) // bonus item is in the water
      {
        Sprite bonusSprite = bonusFrames[state.bonusType];
        int bonusWidth = bonusSprite.frame.width();
        int bonusHeight = bonusSprite.frame.height();
        int bonusLeft = state.bonusX;
        int bonusTop = state.bonusY;
        int bonusHalfW = (bonusWidth+1)/2;
        int bonusHalfH = (bonusHeight+1)/2;

        int hitW = bonusHalfW + playerHalfW;
        int hitH = bonusHalfH + playerHalfH;

        // The item is drawn from its top left, so its centre is half its size further on.
        int otherX = fishScreenX(bonusLeft + bonusHalfW, bonusHalfW);
        int otherY = bonusTop + bonusHalfH;

        int diffX = Math.abs(otherX-playerX);
        int diffY = Math.abs(otherY-playerY);

        // bonus catch
        boolean collision = diffX < hitW;
        if (collision) collision = diffY < hitH;

        if (collision)
        {
          // bonusType doubles as the effect number passed to applyBonus.
          applyBonus(state.bonusType);
        }
      }

      for (int i = 0; i < state.objectCount; i++)
      {
        int slot = i * 7;
        int spriteIndex = state.objects[slot+GameState.OBJECT_SPRITE];
        int otherX = state.objects[slot+GameState.OBJECT_X];
        int otherY = state.objects[slot+GameState.OBJECT_Y];

        Sprite otherSprite = sharkSprites[spriteIndex];
        int otherWidth = otherSprite.frame.width();
        int otherHeight = otherSprite.frame.height();
        int otherHalfW = (otherWidth+1)/2;
        int otherHalfH = (otherHeight+1)/2;

        int hitW = otherHalfW + playerHalfW;
        int hitH = otherHalfH + playerHalfH;

        // Fish x goes through fishScreenX so fish across the wrap are compared in screen space
        // like the player.
        otherX = fishScreenX(otherX, otherHalfW);

        int diffX = Math.abs(otherX-playerX);
        int diffY = Math.abs(otherY-playerY);

        boolean collision = diffX < hitW;
        if (collision) collision = diffY < hitH;

        if (collision)
        {
          // Touching a fish at least the player's size costs one heart (state.hearts) unless bonus
          // one is active; at zero the game is over. Anything smaller is eaten.
          if (!hasPiranha() && spriteIndex >= state.playerSize) // fish at least the player's size
          {
            // Losing a heart switches to STATE_OUCH, which leads back to STATE_SAFE where nothing
            // collides.
            state.hearts--;
            if (state.hearts > 0)
              setState(STATE_OUCH);
            else
              setState(STATE_GAME_OVER);
          }
          else
          {
            // A fish is eaten when the piranha bonus is active or its sprite is smaller than the
            // player's.
            eatFish(slot);

            if (state.playerSize == (sharkSprites.length - 1))
            {
              // The level ends only at the largest player size, once eaten passes EAT_LIMIT.
              if (state.eaten > EAT_LIMIT)
                setState(STATE_LEVEL_DONE);
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      Util.log(ex.toString());
      ex.printStackTrace();
    }
  }

  /**
   * Scores an eaten fish, respawns its slot on the far side so the fish count stays the same, and
   * grows the player when enough was eaten.
   */
  private void eatFish(int slot)
  {
    int spriteIndex = state.objects[slot+GameState.OBJECT_SPRITE];
    int width = sharkSprites[spriteIndex].frame.width();
    addScore(width);
    // Score and eaten grow by the eaten sprite's width, so bigger prey counts more.
    state.eaten += width;

    // The slot is reused at once, so state.objectCount does not change.
    spawnFish(slot);

    // sound
    eatSound.play();

    // grow the player before the level is complete
    if (state.playerSize < (sharkSprites.length - 1))
    {
      // Grows the player once eaten passes EAT_THRESHOLD; eaten restarts at 0 for the next size.
      if (state.eaten > EAT_THRESHOLD)
      {
        // Example: eaten 45 plus a fish of width 10 gives 55, above 50, so the player grows and
        // eaten restarts at 0.
        growPlayer();
        state.eaten = 0;
      }
    }
  }
}
