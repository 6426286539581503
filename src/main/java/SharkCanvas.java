/*
 * Runs the menu-side screens of a MIDP game on one full-screen canvas: a timed logo, the main
 * menu, game-over name entry, a five-entry high-score table, settings, paged help and an about
 * screen. A background thread shows the logo for two seconds, switches to the menu, then calls
 * repaint continuously while the canvas is visible, and paint draws whichever scene currentScene
 * names. Key handlers move cursor fields and remember the previous position, so paint either
 * redraws everything when needsRepaint is set or touches only the rows that changed. setScene is
 * the one place currentScene changes: it saves dirty high scores or settings when leaving those
 * scenes and loads them lazily on entry, each kept as a single record in its own RecordStore. A
 * finished game hands its score in through submitScore, which leads through name entry to
 * addHighScore and then to the high-score scene.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reached through getInstance; FullCanvas gives it the whole screen and the raw soft-key codes,
 * and Runnable supplies the repaint loop that the constructor starts on its own thread.
 */
public class SharkCanvas extends FullCanvas implements GameConstants, Runnable {

    // Singleton instance
    private static SharkCanvas instance = null;
    
    /**
     * Scene ids used as switch cases in setScene, the key handlers and paint; SCENE_NONE draws the
     * logo sprite.
     */
    public static final int SCENE_NONE = -1;         // before the Main Menu
    public static final int SCENE_MENU = 0;          // MAIN MENU
    public static final int SCENE_NAME_ENTRY = 1;    // HIGH SCORES - Name Entry
    public static final int SCENE_HIGH_SCORES = 2;   // HIGH SCORES
    public static final int SCENE_SETTINGS = 3;      // SETTINGS
    public static final int SCENE_HELP = 4;          // HELP
    public static final int SCENE_ABOUT = 5;         // ABOUT
    public static final int SCENE_EXIT = 6;
    /**
     * Changed only by setScene, which first runs the exit step for the old value and then the
     * entry step for the new one.
     */
    private int currentScene = SCENE_NONE;           // start with the logo scene
    /**
     * Lets the first switch to the menu skip starting the music, since entering SCENE_NONE has
     * just started it; later returns to the menu start it again.
     */
    private boolean firstMenuEntry = true;
    /**
     * Set until showNotify runs; while true, paint returns at once and the run loop only yields
     * instead of requesting repaints.
     */
    private boolean hidden = true;
    /**
     * When true, the next paint clears the screen and draws the whole scene; when false, the menu,
     * name-entry and settings scenes redraw only the rows that changed. Cleared at the end of a
     * paint that finishes without an exception.
     */
    private boolean needsRepaint = true;
    
    /**
     * Item ids equal positions in MENU_LABELS; select turns the highlighted row into one of these
     * by adding menuOffset to menuIndex.
     */
    public static final int MENU_ITEM_NONE = -1;
    public static final int MENU_ITEM_CONTINUE = 0;
    public static final int MENU_ITEM_NEW_GAME = 1;
    public static final int MENU_ITEM_HIGH_SCORES = 2;
    public static final int MENU_ITEM_SETTINGS = 3;
    public static final int MENU_ITEM_HELP = 4;
    public static final int MENU_ITEM_ABOUT = 5;
    public static final int MENU_ITEM_EXIT = 6;    
    private static String MENU_LABELS[] = {"Continue", "New Game", "High Scores", "Settings", "Help", "About", "Exit"};
    /**
     * 0 when a saved game exists so "Continue" is row 0, otherwise 1 so the list starts at "New
     * Game" and menuCount drops to six.
     */
    private int menuOffset = 0;
    private int menuCount = 0;
    /**
     * Row highlighted before the last move, used by the partial menu repaint to restore that row's
     * plain color and erase its focus box.
     */
    private int prevMenuIndex = 0;
    /**
     * Position among the visible rows, not an item id; with menuOffset 1, row 0 is item 1 (New
     * Game).
     */
    public int menuIndex = 0;

    public static final String HIGH_SCORES_STORE = "HIGHSCORES";
    /**
     * Set only after a successful read, so a missing store or a failed read leads to another load
     * attempt on the next entry or submission.
     */
    private boolean highScoresLoaded = false;
    /**
     * Set when addHighScore changes the table; setScene saves the table when the high-score scene
     * is left while this is set.
     */
    private boolean highScoresDirty = false;    
    public static final int HIGH_SCORE_COUNT = 5;
    /**
     * Kept in descending order, index 0 being the best score; both arrays are static but filled by
     * the constructor with empty names and zero values before any load.
     */
    private static String highScoreNames[] = new String[HIGH_SCORE_COUNT];
    private static int highScoreValues[] = new int[HIGH_SCORE_COUNT];
    /**
     * -1 means no row is highlighted; submitScore and leaving the high-score scene both reset it.
     */
    private int newScoreIndex = -1; // highscore index of last submitted score, highlighted in the list.
    /**
     * Holds a qualifying score from submitScore until name entry finishes and addHighScore inserts
     * it.
     */
    private int score = 0;
    
    private static String SETTINGS_STORE_NAME = "SETTINGS";
    private boolean settingsLoaded = false;
    private boolean settingsDirty = false;
    /**
     * 0, 1 or 2, matching the first three rows of the settings list; stored with the sound flag by
     * saveSettings.
     */
    private int difficulty = 0;
    private int prevSettingsIndex = 0;
    private int settingsIndex = 0;
    /**
     * Previous difficulty row whose checkbox must be redrawn after the difficulty changes, or -1
     * when nothing is pending; the partial settings repaint consumes and clears it.
     */
    private int pendingRedrawIndex = -1;
    /**
     * Vertical slot of each settings row in units of the line height; the sound row sits in slot
     * 4, leaving slot 3 empty as a gap below the three difficulty rows.
     */
    private static int SETTINGS_ROW_SLOTS[] = {0, 1, 2, 4};    
    private static String SETTINGS_LABELS[] = {"Easy", "Medium", "Hard", "Sound"};

    /**
     * Region that help text is clipped to; its top-left corner is where each help page starts
     * drawing.
     */
    private static Rect helpPanel = new Rect(5, 33, rightX - 1, bottomY - 16);
    private static int HELP_PAGE_COUNT = 4;
    private int helpPage = 0;
    
    private String gameOverMessage = "";

    private static final String  INPUT_NAME = "InputName";
    /**
     * Twenty-eight characters laid out as four rows of seven; the last cell, column 6 of row 3 at
     * index 27, is the '<' that select treats as delete instead of appending.
     */
    private static final String CHAR_SET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ <";
    /**
     * Grid cursor column 0..6 and row 0..3; the prev pair records the cell before the last move so
     * the partial repaint can erase its cursor box.
     */
    private int nameCol = 0;
    private int nameRow = 0;
    private int prevNameCol = 0;
    private int prevNameRow = 0;
    /**
     * Pixel positions of the typed name and of the first grid cell; grid cells are spaced 14
     * pixels apart in both directions.
     */
    private final int nameTextX = 18;
    private final int nameTextY = 45;
    private final int nameGridX = 20;
    private final int nameGridY = 67;
    /**
     * Committed letters of the name; every append path checks maxNameLength first, so it never
     * exceeds eight characters.
     */
    private final StringBuffer playerName = new StringBuffer("");
    private final int maxNameLength = 8;
    /**
     * Multi-tap letters indexed by digit key: key 0 gives a space, key 1 gives nothing, keys 2 to
     * 9 cycle through their letters.
     */
    private static final String[] KEYPAD_LETTERS = new String[] {
        " ", "", "ABC", "DEF", "GHI",
        "JKL", "MNO", "PQRS", "TUV", "WXYZ"
    };
    /**
     * Digit whose letter is still cycling, or -1 when none is pending; pendingLetter is the
     * position within that digit's letters.
     */
    private int pendingKey = -1;
    private int pendingLetter = -1;
    /**
     * Time of the last digit press; paint commits a pending letter once more than 500 ms have
     * passed since then.
     */
    private long lastKeyTime = Long.MIN_VALUE;
    /**
     * Reused buffer holding the committed name plus any pending letter, so each frame shows the
     * letter being cycled before it is committed.
     */
    final StringBuffer nameDisplay = new StringBuffer();
    
    /**
     * Builds the singleton state: empty score table, the repaint thread, stored settings, and the
     * logo scene. Exceptions are logged rather than thrown, so a failure leaves a partly set up
     * canvas.
     */
    public SharkCanvas() {
        super();
        try {
            // Gives every row a non-null name and a zero value, so the table can be drawn,
            // compared and written even when no store exists yet.
            for (int i = 0; i < HIGH_SCORE_COUNT; i++) {
                highScoreNames[i] = "";
                highScoreValues[i] = 0;
            }
            (new Thread(this)).start();
            // Stored settings are read at start, so the sound flag and difficulty hold from here.
            loadSettings();
            // Entering SCENE_NONE starts the level music; the run thread sleeps two seconds before
            // switching to the menu, which keeps the logo on screen for that time.
            setScene(SCENE_NONE);
        }
        catch (Exception e) {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Creates the canvas on the first call; later calls return the same object.
     */
    public static SharkCanvas getInstance() {
        if (instance == null)
            instance = new SharkCanvas();
        return instance;
    }    

    /**
     * Runs the exit step for the current scene, then the entry step for the new one, then marks
     * the screen for a full redraw. Calling it with the scene already current still runs both
     * steps, as addHighScore does when going from name entry to high scores.
     */
    public void setScene(int scene) {
        // exit current scene
        switch (currentScene) {
            // Leaving the high-score table writes it out only if it changed, and drops the
            // highlight so the new entry is not marked on the next visit.
            case SCENE_HIGH_SCORES:
                if (highScoresDirty)
                    saveHighScores();
                newScoreIndex = -1;
                break;
            case SCENE_SETTINGS:
                if (settingsDirty)
                    saveSettings();
                break;
        }
        // set next scene
        switch (scene) {
            case SCENE_NONE:
                levelMusic.play();
                break;
            // The visible item count depends on whether a saved game exists; with no save,
            // menuOffset 1 hides "Continue" and leaves six rows.
            case SCENE_MENU:
                if (FishGameCanvas.hasSave()) {
                    menuOffset = 0;
                    menuCount = MENU_LABELS.length;
                }
                else {
                    menuOffset = 1;
                    menuCount = MENU_LABELS.length - 1;   
                }
                if (!firstMenuEntry)
                    levelMusic.play();
                else
                    firstMenuEntry = false;                
                break;
            case SCENE_HIGH_SCORES:
                // Loaded lazily the first time the table is shown; a missing store leaves the
                // constructor's empty rows in place.
                if (!highScoresLoaded)
                    loadHighScores();
                break;
            case SCENE_SETTINGS:
                if (!settingsLoaded)
                    loadSettings();
            break;                
        }
        // Assigned after the exit step above, which has to see the scene being left.
        currentScene = scene;
        needsRepaint = true;
    }
    
    /**
     * Name entry reads raw FullCanvas codes so digit keys can type letters; other scenes map the
     * code to a game action and fall back to '*' for sound and the right soft key for going back.
     */
    protected void keyPressed(int keyCode) {
        if (currentScene == SCENE_NAME_ENTRY) {
            Util.log("Imp keyPressed");
            switch (keyCode) {
                // '*' toggles sound in name entry as in every other scene.
                case KEY_STAR:
                    toggleSound();
                    break;
                // '#' removes the last committed character; a letter still cycling is not
                // affected.
                case KEY_POUND:
                    if (playerName.length() > 0)
                        playerName.deleteCharAt(playerName.length()-1);
                    break;
                // The left soft key picks the grid cell under the cursor, like FIRE does in other
                // scenes.
                case KEY_SOFTKEY1:
                    select();
                    break;
                case KEY_SOFTKEY2:
                    goBack();
                    break;
                case KEY_UP_ARROW:
                    moveUp();
                    break;
                case KEY_DOWN_ARROW:
                    moveDown();
                    break;
                case KEY_LEFT_ARROW:
                    moveLeft();
                    break;
                case KEY_RIGHT_ARROW:
                    moveRight();
                    break;
            }
            // Digit keys are ignored once the name holds eight characters.
            if (playerName.length() < maxNameLength && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                // A different digit commits the pending letter and starts its own.
                if (pendingKey != keyCode - KEY_NUM0)
                    commitPendingLetter();
                // No letter is pending at this point, either because none was or because a
                // different digit has just committed it.
                if (pendingKey == -1) {
                    int key = keyCode - KEY_NUM0;
                    // Key 0 has one letter and commits its space at once; key 1 has none, and its
                    // commit call does nothing since no letter is pending.
                    int letterCount = KEYPAD_LETTERS[key].length();
                    if (letterCount > 0) {
                        pendingKey = key;
                        pendingLetter = 0;
                        if (letterCount == 1)
                            commitPendingLetter();
                    }
                    else {
                        commitPendingLetter();
                    }
                } else {
                    // Same digit pressed again: advance to its next letter, wrapping to the first.
                    // Example: key 2 pressed three times shows A, then B, then C; a fourth press
                    // shows A again.
                    int letterCount = KEYPAD_LETTERS[keyCode - KEY_NUM0].length();
                    if (letterCount > 0) {
                        if (pendingLetter == letterCount-1)
                            pendingLetter = 0;
                        else
                            pendingLetter++;
                    }
                }
                // Every accepted digit restarts the 500 ms window after which paint commits the
                // pending letter.
                lastKeyTime = System.currentTimeMillis();
            }            
        }
        else {
            boolean handled = true;        
            // The mapped value is compared with Canvas game actions; anything else falls through
            // to the raw-code checks below.
            switch (Util.mapKey(keyCode, this)) {
                case Canvas.UP:
                    moveUp();
                    break;
                case Canvas.DOWN:
                    moveDown();
                    break;
                case Canvas.FIRE:
                    select();
                    break;
                default:
                    handled = false;
                    break;
            }
            // '*' and the right soft key are checked only when the code did not map to UP, DOWN or
            // FIRE.
            if (!handled) {
                switch (keyCode) {
                    case KEY_STAR:
                        toggleSound();
                        break;
                    case KEY_SOFTKEY2:
                        goBack();
                        break;
                }
            }
        }
    }
    
    /**
     * Appends the pending letter to the name if there is room and clears the pending state; does
     * nothing when no letter is pending. Called on a different digit, on DONE, and from paint
     * after the timeout.
     */
    private void commitPendingLetter() {
        if (pendingKey != -1) {
            if (playerName.length() < maxNameLength) {
                playerName.append(KEYPAD_LETTERS[pendingKey].charAt(pendingLetter));
            }
            pendingKey = -1;
        }
    }
        
    /**
     * Held keys repeat the press, so holding a digit keeps cycling its letters and holding an
     * arrow keeps moving the cursor.
     */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }
    
    /**
     * Moves the name cursor one column left, wrapping from column 0 to 6; other scenes ignore left
     * and right.
     */
    private void moveLeft() {
        switch (currentScene) {
            case SCENE_NAME_ENTRY:
                prevNameCol = nameCol;
                prevNameRow = nameRow;
                if (nameCol <= 0)
                    nameCol = 6;
                else
                    nameCol--;
                menuMoveSound.play();
                break;
        }
    }
    
    private void moveRight() {
        switch (currentScene) {
            case SCENE_NAME_ENTRY:
                prevNameCol = nameCol;
                prevNameRow = nameRow;
                if (nameCol == 6)
                    nameCol = 0;
                else
                    nameCol++;
                menuMoveSound.play();
                break;
        }
    }

    /**
     * Moves the highlight up with wrap-around in the menu, grid and settings list; in help it
     * turns to the previous page, stopping at page 0.
     */
    private void moveUp() {
        switch (currentScene) {
            case SCENE_MENU:
                prevMenuIndex = menuIndex;
                if (menuIndex > 0)
                    menuIndex--;
                else
                    menuIndex = menuCount - 1;
                menuMoveSound.play();
                break;                
            case SCENE_NAME_ENTRY:
                prevNameCol = nameCol;
                prevNameRow = nameRow;
                // 28 / 7 - 1 gives 3, so moving up from row 0 wraps to the bottom row.
                if (nameRow <= 0)
                    nameRow = CHAR_SET.length() / 7 - 1;
                else
                    nameRow--;
                menuMoveSound.play();
                break;
            case SCENE_SETTINGS:
                prevSettingsIndex = settingsIndex;
                // Four settings rows, 0..3, wrap from the top to the sound row.
                if (settingsIndex <= 0)
                    settingsIndex = 3;
                else
                    settingsIndex--;
                menuMoveSound.play();
                break; 
            case SCENE_HELP:
                // Help pages are drawn over each other, so a page change needs the full redraw
                // that clears the old page first.
                needsRepaint = true;
                helpPage = Math.max(0, helpPage - 1);
                break;
        }
    }

    /**
     * Mirror of moveUp: wraps downward in the menu, grid and settings list, and in help turns to
     * the next page, stopping at the last one.
     */
    private void moveDown() {
        // different behavior depending on scene
        switch (currentScene) {
            case SCENE_MENU:
                prevMenuIndex = menuIndex;
                if (menuIndex < menuCount - 1)
                    menuIndex++;
                else
                    menuIndex = 0;
                menuMoveSound.play();
                break;                
            case SCENE_NAME_ENTRY:
                prevNameCol = nameCol;
                prevNameRow = nameRow;
                // Row 3 (28 / 7 - 1) wraps back to row 0.
                if (nameRow == CHAR_SET.length() / 7 - 1)
                    nameRow = 0;
                else
                    nameRow++;
                menuMoveSound.play();
                break;
            case SCENE_SETTINGS:
                prevSettingsIndex = settingsIndex;
                if (settingsIndex == 3)
                    settingsIndex = 0;
                else
                    settingsIndex++;
                menuMoveSound.play();
                break;                        
           case SCENE_HELP:
                needsRepaint = true;
                helpPage = Math.min(HELP_PAGE_COUNT - 1, helpPage + 1);
                break;
        }
    }

    /**
     * Acts on the highlighted entry of the current scene: runs a menu item, types or deletes a
     * grid character, or sets a difficulty or the sound flag.
     */
    private void select() {
        switch (currentScene) {
            case SCENE_MENU:
                hitSound.play();                
                // Adds the offset so visible rows map to fixed item ids; with no save, row 1 gives
                // 2, the high scores.
                switch (menuOffset + menuIndex) {
                    case MENU_ITEM_CONTINUE:
                        FishGameCanvas.getInstance().resumeGame();
                        break;
                    case MENU_ITEM_NEW_GAME:
                        FishGameCanvas.getInstance().newGame();
                        break;
                    case MENU_ITEM_HIGH_SCORES:
                        setScene(SCENE_HIGH_SCORES);
                        break;
                    case MENU_ITEM_SETTINGS:
                        setScene(SCENE_SETTINGS);                         
                        break;
                    case MENU_ITEM_HELP:
                        setScene(SCENE_HELP);
                        break;
                    case MENU_ITEM_ABOUT:
                        setScene(SCENE_ABOUT);
                        break;
                    case MENU_ITEM_EXIT:
                        try {
                            // Exit does not go through setScene, so settings changed in this
                            // session, such as sound toggled with '*', are written here before the
                            // app is destroyed.
                            if (settingsDirty)
                                saveSettings();
                            Midlet.getInstance().destroyApp(true);
                        } catch (MIDletStateChangeException e) {
                            Util.log(e.toString());
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            case SCENE_NAME_ENTRY:
                // Column 6 of row 3 is the '<' cell; it deletes instead of appending.
                if (nameCol == 6 && nameRow == 3) {
                    // if Delete is selected, delete the last character in the name string.
                    if (playerName.length() > 0)
                        playerName.deleteCharAt(playerName.length()-1);
                }
                else if (playerName.length() < maxNameLength)
                    playerName.append(CHAR_SET.charAt(nameCol + nameRow * 7));      
                hitSound.play();
                break;
            case SCENE_SETTINGS:
                // Cleared first so only a real difficulty change leaves a row for paint to redraw.
                pendingRedrawIndex = -1;
                if (settingsIndex < 3) {
                    // Rows 0..2 are the difficulty choices; choosing the current one changes
                    // nothing and saves nothing.
                    if (difficulty != settingsIndex) {
                        pendingRedrawIndex = difficulty;
                        difficulty = settingsIndex;
                        settingsDirty = true;
                    }
                }
                else {
                    // Row 3 toggles sound; toggleSound also sets needsRepaint, so the whole
                    // settings screen is redrawn with the new checkbox.
                    toggleSound();
                    settingsDirty = true;
                }
                hitSound.play();
                break;
        }
    }
   
    /**
     * Marks settings dirty so the new sound state is saved when the settings scene is left or the
     * app exits from the menu, and requests a full redraw at once.
     */
    public void toggleSound() {
        SoundPlayer.toggleSound();
        settingsDirty = true;
        needsRepaint = true;
        repaint();
    }
    
    public int getDifficulty() {
        return difficulty;
    }
    
    /**
     * Reads record 1 of the settings store: a boolean sound flag, then the difficulty as an int,
     * the same order saveSettings writes. Any failure is printed and leaves the current values and
     * settingsLoaded as they were.
     */
    private void loadSettings() {
        try {
            if (Util.hasStore(SETTINGS_STORE_NAME)) {
                RecordStore rs = RecordStore.openRecordStore(SETTINGS_STORE_NAME, false);
                ByteArrayInputStream baInStr = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream inStr = new DataInputStream(baInStr);
                SoundPlayer.setSoundEnabled(inStr.readBoolean());
                difficulty = inStr.readInt();
                rs.closeRecordStore();
                settingsLoaded = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces the settings store with a fresh one holding a single record, so loadSettings can
     * always read record 1. The dirty flag is cleared only when every step succeeds.
     */
    private void saveSettings() {
        try {
            try {
                // Deleting first means the new record is the first one added to an empty store,
                // which MIDP numbers as record 1.
                if (Util.hasStore(SETTINGS_STORE_NAME))
                    RecordStore.deleteRecordStore(SETTINGS_STORE_NAME);
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
            RecordStore rs = RecordStore.openRecordStore(SETTINGS_STORE_NAME, true);
            ByteArrayOutputStream baOutStr = new ByteArrayOutputStream(20);
            DataOutputStream outStr = new DataOutputStream(baOutStr);
            outStr.writeBoolean(SoundPlayer.isSoundEnabled());
            outStr.writeInt(difficulty);
            rs.addRecord(baOutStr.toByteArray(), 0, baOutStr.size());
            rs.closeRecordStore();            
            settingsDirty = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    

    /**
     * The right soft key: in name entry it finishes the name, in the other sub-screens it returns
     * to the menu; in the menu and logo scenes it does nothing.
     */
    private void goBack() {
        switch (currentScene) {
            case SCENE_NAME_ENTRY:
                hitSound.play();        
                // A letter still cycling is committed first so the name that is saved matches what
                // is shown.
                commitPendingLetter();
                addHighScore(playerName.toString());
                break;
            case SCENE_HIGH_SCORES:
            case SCENE_SETTINGS:
            case SCENE_HELP:
            case SCENE_ABOUT:
                setScene(SCENE_MENU);
                break;
        }
    }

    /**
     * Inserts the name with the stored score into the descending table and shows the table with
     * that row highlighted. Example: values 500, 400, 300, 200, 100 and score 450 give index 1;
     * rows 1..3 shift down to 2..4, the old 100 is dropped, and 450 goes into row 1.
     */
    public void addHighScore(String name) {
        // Takes the first row the score strictly beats, so an equal score is placed below the
        // existing one.
        for (int i = 0; i < HIGH_SCORE_COUNT; i++) {
            if (score > highScoreValues[i]) {
                newScoreIndex = i;
                break;
            }
        }
        // Shifts from the bottom up so each row is copied before it is overwritten; the last row
        // falls off the table.
        for (int i = HIGH_SCORE_COUNT - 1; i > newScoreIndex; i--) {
            highScoreNames[i] = highScoreNames[i-1];
            highScoreValues[i] = highScoreValues[i-1];
        }
        highScoreNames[newScoreIndex] = name;
        highScoreValues[newScoreIndex] = score;
        highScoresDirty = true;
        setScene(SCENE_HIGH_SCORES);
    }
    
    /**
     * Offers a finished game's score to the table: only a score strictly above the fifth entry
     * qualifies, and it leads to name entry. Returns whether it qualified.
     */
    public boolean submitScore(int score) {
        boolean submitted = false;
        if (!highScoresLoaded)
            loadHighScores();
        newScoreIndex = -1;
        // With the constructor's zero rows and no store, any positive score qualifies.
        if (score > highScoreValues[HIGH_SCORE_COUNT - 1]) {
            this.score = score;
            gameOverMessage = "your score is " + score;
            setScene(SCENE_NAME_ENTRY);
            // Puts this canvas on the display so name entry is seen.
            Midlet.getDisplay().setCurrent(this);
            submitted = true;
        }
        return submitted;
    }
    
    /**
     * Clears the hidden flag so paint and the run loop resume, and forces a full redraw since
     * partial repaints assume the screen still shows this scene.
     */
    protected void showNotify() {
        super.showNotify();
        hidden = false;
        needsRepaint = true;
    }
    
    /**
     * Stops drawing and makes the run loop only yield until the canvas is shown again.
     */
    protected void hideNotify() {
        super.hideNotify();
        hidden = true;
    }    
    
    /**
     * Reads record 1 of the score store as five pairs of UTF name and int score, the layout
     * saveHighScores writes. Returns quietly when the store does not exist, leaving
     * highScoresLoaded false.
     */
    private void loadHighScores() {
        Util.log("load_highscores()");
        if (!Util.hasStore(HIGH_SCORES_STORE)) return;
        try {
            RecordStore rs = RecordStore.openRecordStore(HIGH_SCORES_STORE, false);
            ByteArrayInputStream baInStr = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream inStr = new DataInputStream(baInStr);
            for (int i = 0; i < HIGH_SCORE_COUNT; i++) {
                highScoreNames[i] = inStr.readUTF();
                highScoreValues[i] = inStr.readInt();
            }
            rs.closeRecordStore();
            highScoresLoaded = true;
        } catch (Exception e) {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Rewrites the whole table as one record in a recreated store, so it is again record 1 for
     * loadHighScores; the dirty flag clears only if the write finishes.
     */
    private void saveHighScores() {
        Util.log("save_highscores()");
        Util.deleteStore(HIGH_SCORES_STORE);
        try {
            RecordStore rs = RecordStore.openRecordStore(HIGH_SCORES_STORE, true);
            ByteArrayOutputStream baOutStr = new ByteArrayOutputStream(200);
            DataOutputStream outStr = new DataOutputStream(baOutStr);
            for (int i = 0; i < HIGH_SCORE_COUNT; i++) {
                outStr.writeUTF(highScoreNames[i]);
                outStr.writeInt(highScoreValues[i]);
            }
            rs.addRecord(baOutStr.toByteArray(), 0, baOutStr.size());
            rs.closeRecordStore();
            highScoresDirty = false;
        } catch (Exception e) {
            Util.log(e.toString());
            e.printStackTrace();
        }        
    }

    /**
     * Draws the current scene. With needsRepaint set it clears the screen to the background color
     * and draws everything; otherwise the menu, name-entry and settings scenes repaint only their
     * changed rows, while high scores, help and about are drawn in full every frame over what is
     * already there.
     */
    protected void paint(Graphics g) {
        // Nothing is drawn while another displayable is in front.
        if (hidden) return;
        try {
            Util.resetClip(g);            
            if (needsRepaint) {
                g.setColor(0x000080);
                g.fillRect(0, 0, screenWidth, screenHeight);                
                Util.log("full repaint");
            }
            switch (currentScene) {
                case SCENE_NONE:
                    if (needsRepaint)
                        logoSprite.draw(g, 0, 0, 0, 0, screenRect);
                    break;
                // Menu rows start at y 30 and step by the font height plus 4; the highlighted row
                // is yellow and framed by a box.
                case SCENE_MENU:
                    if (needsRepaint) {
                        Util.drawTitle("Shark Evolution", g);                        
                        g.setFont(fontMediumBold);
                        int y = 30;
                        int lineHeight = g.getFont().getHeight() + 4;
                        for (int i = 0; i < menuCount; i++) {
                            int color;
                            if (i == menuIndex) {
                                color = 0xFFFF00;
                            }
                            else {
                                color = 0xB0B0FF;
                            }
                            Util.drawShadowedText(MENU_LABELS[menuOffset + i], g, centerX, y + i * lineHeight, Graphics.HCENTER, color);
                        }                    
                        // The box starts 3 pixels above the row's text; it is drawn twice, black
                        // one pixel lower and right as a shadow, then yellow on top.
                        y = 30 - 3 + menuIndex * lineHeight;                        
                        g.setColor(0x000000);
                        g.drawRect(21, y + 1, screenWidth - 40, lineHeight);
                        g.setColor(0xFFFF00);
                        g.drawRect(20, y, screenWidth - 40, lineHeight);
                    }     
                    else {
                        // Partial update after a move: repaint the old row in the plain color and
                        // the new one highlighted, erase the old box by drawing it in the
                        // background color, then draw the new box.
                        if (prevMenuIndex != menuIndex) {
                            int y = 30;
                            
                            g.setFont(fontMediumBold);
                            int lineHeight = g.getFont().getHeight() + 4;
                            Util.drawShadowedText(MENU_LABELS[menuOffset + prevMenuIndex], g, centerX, y + prevMenuIndex * lineHeight, Graphics.HCENTER, 0xB0B0FF);
                            Util.drawShadowedText(MENU_LABELS[menuOffset + menuIndex], g, centerX, y + menuIndex * lineHeight, Graphics.HCENTER, 0xFFFF00);
                            y = 30 - 3 + prevMenuIndex * lineHeight;                        
                            g.setColor(0x000080);
                            g.drawRect(21, y + 1, screenWidth - 40, lineHeight);
                            g.drawRect(20, y, screenWidth - 40, lineHeight);
                            y = 30 - 3 + menuIndex * lineHeight;                        
                            g.setColor(0x000000);
                            g.drawRect(21, y + 1, screenWidth - 40, lineHeight);
                            g.setColor(0xFFFF00);
                            g.drawRect(20, y, screenWidth - 40, lineHeight);
                        }
                    }
                    break;
                // Name entry: a full draw lays out the title, score message, name field and letter
                // grid; a partial draw refreshes only the name field and moves the cursor box.
                case SCENE_NAME_ENTRY:
                    try {
                    if (needsRepaint) {
                        Util.resetClip(g);
                        Util.drawTitle("GAME OVER", g);
                        if (gameOverMessage != null) {
                            g.setFont(fontMedium);
                            Util.drawShadowedText(gameOverMessage, g, centerX, 19, Graphics.HCENTER, 0xFFFFFF);                            
                        }
                        g.setColor(0x404060);
                        g.fillRect(5, 57, screenWidth - 10, screenHeight - 57 - 12);
                        g.setFont(fontMediumBold);
                        Util.drawShadowedText("Player name", g, centerX, 31, Graphics.HCENTER, 0xFFFFFF);
                        g.setColor(0x000000);
                        g.fillRect(15, 42, screenWidth - 30, 14);
                        g.setFont(fontMediumBold);
                        try {
                            // paint runs on every loop pass, so this is where a pending letter is
                            // committed once 500 ms pass without a digit press.
                            if (pendingKey != -1 && (System.currentTimeMillis() - lastKeyTime) > 500)
                                commitPendingLetter();
                        }
                        catch (Exception e) {
                            Util.log(e.toString() + "1");
                            e.printStackTrace();
                        }
                        // Shows the committed name followed by the letter still cycling, which has
                        // not yet been added to playerName.
                        nameDisplay.setLength(0);
                        nameDisplay.append(playerName);
                        try {
                            if (pendingKey != -1)
                                nameDisplay.append(KEYPAD_LETTERS[pendingKey].charAt(pendingLetter));
                        }
                        catch (Exception e) {
                            Util.log(e.toString() + "2");
                            e.printStackTrace();
                        }
                        Util.drawShadowedText(nameDisplay.toString(), g, nameTextX, nameTextY, 0, 0xFFFFFF);
                        
                        // Walks CHAR_SET in row-major order, drawing each character at the centre
                        // of its 14-pixel cell.
                        int charIndex = 0;
                        for (int row = 0; row < CHAR_SET.length() / 7; row++) {
                            for (int col = 0; col < 7; col++) {
                                String letter = CHAR_SET.substring(charIndex, charIndex + 1);
                                charIndex++;
                                Util.drawShadowedText(letter, g, nameGridX + col * 14, nameGridY + row * 14, 5, 0xFFFFFF);
                            }
                        }
                        Util.drawShadowedText("-", g, nameGridX + 87, nameGridY + 42, 5, 0xFFFFFF);
                        // The cursor box is a 13 by 14 rounded rectangle around the cell centre,
                        // with a black copy one pixel lower and right as a shadow.
                        int x = nameGridX + nameCol * 14;
                        int y = nameGridY + nameRow * 14 - 2;
                        g.setColor(0x000000);
                        g.drawRoundRect(x + 1 - 7, y + 1 - 6, 13, 14, 4, 4);
                        g.setColor(0xFFFFFF);
                        g.drawRoundRect(x - 7, y - 6, 13, 14, 4, 4);

                        Util.drawTitle("GAME OVER", g);
                        Util.drawHeaderLeft("SELECT", g);
                        Util.drawHeaderRight("DONE", g);                        
                    }
                    else {
                        // The name field is cleared to black on every partial frame so deleted or
                        // replaced letters disappear.
                        g.setColor(0x000000);
                        g.fillRect(15, 42, screenWidth - 30, 14);
                        g.setFont(fontMediumBold);
                        try {
                            if (pendingKey != -1 && (System.currentTimeMillis() - lastKeyTime) > 500)
                                commitPendingLetter();
                        }
                        catch (Exception e) {
                            Util.log(e.toString() + "_1");
                            e.printStackTrace();
                        }
                        nameDisplay.setLength(0);
                        nameDisplay.append(playerName);
                        try {
                            if (pendingKey != -1)
                                nameDisplay.append(KEYPAD_LETTERS[pendingKey].charAt(pendingLetter));
                        }
                        catch (Exception e) {
                            Util.log(e.toString() + "_2");
                            e.printStackTrace();
                        }
                        Util.drawShadowedText(nameDisplay.toString(), g, nameTextX, nameTextY, 0, 0xFFFFFF);
                        int x1 = nameGridX + prevNameCol * 14;
                        int y1 = nameGridY + prevNameRow * 14 - 2;
                        // Erases the previous cursor box by redrawing it and its shadow in the
                        // panel fill color used at the full draw.
                        g.setColor(0x404060);
                        g.drawRoundRect(x1 + 1 - 7, y1 + 1 - 6, 13, 14, 4, 4);
                        g.drawRoundRect(x1 - 7, y1 - 6, 13, 14, 4, 4);                        
                        int x = nameGridX + nameCol * 14;
                        int y = nameGridY + nameRow * 14 - 2;
                        g.setColor(0x000000);
                        g.drawRoundRect(x + 1 - 7, y + 1 - 6, 13, 14, 4, 4);
                        g.setColor(0xFFFFFF);
                        g.drawRoundRect(x - 7, y - 6, 13, 14, 4, 4);
                    }
                    }
                    catch (Exception e) {
                        Util.log(e.toString());
                        e.printStackTrace();                    
                    }
                    break;
                // The table is redrawn every frame; only the first frame after entry clears the
                // background.
                case SCENE_HIGH_SCORES:
                    Util.drawTitle("HIGH SCORES", g);
                    Util.drawHeaderRight("MENU", g);                    
                    g.setFont(fontMediumBold);
                    int h = g.getFont().getHeight();
                    // Row y is 33 + 15 per row; the rank is drawn ending at x 20, the name from x
                    // 25, and the score ending at rightX - 6, highlighted when it is the newly
                    // added row.
                    for (int i = 0; i < HIGH_SCORE_COUNT; i++) {
                        int y = 33 + i * 15;
                        String s2 = String.valueOf(highScoreValues[i]);
                        String s3 = highScoreNames[i];
                        int x1 = 20;
                        int x2 = rightX - 6;
                        int x3 = 25;
                        
                        int color = (i == newScoreIndex) ? 0xFFFF00 : 0xB0B0FF;
                        Util.drawShadowedText(String.valueOf(i+1), g, x1, y, ALIGN_END, color);
                        Util.drawShadowedText(s3, g, x3, y, 0, color);
                        Util.drawShadowedText(s2, g, x2, y, ALIGN_END, color);
                        
                        // The dotted leader runs from 4 pixels after the name to 4 pixels before
                        // the score, near the text baseline. Example: a 30-pixel name moves x3
                        // from 25 to 59.
                        x3 += fontMediumBold.stringWidth(s3) + 4;
                        x2 -= fontMediumBold.stringWidth(s2) + 4;
                        
                        g.setStrokeStyle(Graphics.DOTTED);
                        y = y + h - 3;
                        g.drawLine(x3, y, x2, y);
                    }
                    break;
                // Settings list: three difficulty rows and the sound row, each with a checkbox
                // sprite, a label and, on the focused row, a box.
                case SCENE_SETTINGS:
                    if (needsRepaint) {
                        Util.drawTitle("SETTINGS", g);                        
                        Util.drawHeaderRight("MENU", g);                    
                        
                        g.setFont(fontMediumBold);
                        // Rows step by the font height plus 8; a row's y is 22 plus its slot from
                        // SETTINGS_ROW_SLOTS times that step.
                        int lineHeight = g.getFont().getHeight() + 8;
                        for (int i = 0; i < SETTINGS_ROW_SLOTS.length; i++) {
                            int y = 22 + SETTINGS_ROW_SLOTS[i] * lineHeight;
                            int color = (i == settingsIndex ? 0xFFFF00 : 0xB0B0FF);
                            int cs;
                            // Sprite index 1 marks the chosen difficulty or enabled sound;
                            // otherwise the sound row uses index 0 and the other difficulty rows
                            // index 2.
                            if (i < 3 && i == difficulty)
                                cs = 1;
                            else if (i == 3 && SoundPlayer.isSoundEnabled())
                                cs = 1;
                            else
                                cs = (i == 3 ? 0 : 2);
                            checkboxSprites[cs].draw(g, 30, y, 0, 0, screenRect);
                            Util.resetClip(g);
                            Util.drawShadowedText(SETTINGS_LABELS[i], g, 30 + checkboxSprites[cs].frame.width() + 10, y + 3, 0, color);
                        }
                        // Same slot rule as SETTINGS_ROW_SLOTS: row 3 is placed in slot 4.
                        int y = 22 + (settingsIndex + (settingsIndex == 3 ? 1 : 0)) * lineHeight;
                        int w = screenWidth - 40;
                        g.setColor(0x000000);
                        g.drawRect(21, y - 1, w, lineHeight);
                        g.setColor(0xFFFF00);
                        g.drawRect(20, y - 2, w, lineHeight);
                    }
                    else {
                        // Partial update, done when the focus moved or a difficulty change left a
                        // checkbox to redraw.
                        if (settingsIndex != prevSettingsIndex || pendingRedrawIndex != -1) {
                            g.setFont(fontMediumBold);
                            int lineHeight = g.getFont().getHeight() + 8;
                            int lastY = 22 + SETTINGS_ROW_SLOTS[prevSettingsIndex] * lineHeight;
                            // The previous row's label keeps the highlight color only when focus
                            // has not actually moved, as after selecting a difficulty in place.
                            int prevColor = (prevSettingsIndex == settingsIndex ? 0xFFFF00 : 0xB0B0FF);
                            int cs;
                            if (prevSettingsIndex < 3 && prevSettingsIndex == difficulty)
                                cs = 1;
                            else if (prevSettingsIndex == 3 && SoundPlayer.isSoundEnabled())
                                cs = 1;
                            else
                                cs = (prevSettingsIndex == 3 ? 0 : 2);
                            Util.drawShadowedText(SETTINGS_LABELS[prevSettingsIndex], g, 30 + checkboxSprites[cs].frame.width() + 10, lastY + 3, 0, prevColor);
                            
                            // The old difficulty's checkbox is cleared to the background and
                            // redrawn with the unchecked difficulty sprite.
                            if (pendingRedrawIndex != -1) {
                                int pendingY = 22 + SETTINGS_ROW_SLOTS[pendingRedrawIndex] * lineHeight;
                                Sprite sprite = checkboxSprites[2];
                                Util.resetClip(g);
                                g.setColor(0x000080);
                                g.fillRect(30, pendingY, sprite.frame.width(), sprite.frame.height());                                
                                sprite.draw(g, 30, pendingY, 0, 0, screenRect);
                            }

                            int y = 22 + SETTINGS_ROW_SLOTS[settingsIndex] * lineHeight;
                            if (settingsIndex < 3 && settingsIndex == difficulty)
                                cs = 1;
                            else if (settingsIndex == 3 && SoundPlayer.isSoundEnabled())
                                cs = 1;
                            else
                                cs = (settingsIndex == 3 ? 0 : 2);
                            Sprite sprite = checkboxSprites[cs];
                            // The focused row's checkbox is redrawn only after a difficulty
                            // change; on a plain move the sprite is used only to place the label.
                            if (pendingRedrawIndex != -1) {
                                Util.resetClip(g);
                                g.setColor(0x000080);
                                g.fillRect(30, y, sprite.frame.width(), sprite.frame.height());
                                sprite.draw(g, 30, y, 0, 0, screenRect);
                            }
                            Util.resetClip(g);
                            Util.drawShadowedText(SETTINGS_LABELS[settingsIndex], g, 30 + sprite.frame.width() + 10, y + 3, 0, 0xFFFF00);                            
                            
                            // Erases the old focus box in the background color before drawing the
                            // box at the focused row.
                            int linePained = 22 + SETTINGS_ROW_SLOTS[prevSettingsIndex] * lineHeight;
                            int w = screenWidth - 40;
                            g.setColor(0x000080);
                            g.drawRect(21, linePained - 1, w, lineHeight);
                            g.drawRect(20, linePained - 2, w, lineHeight);

                            int focusY = 22 + SETTINGS_ROW_SLOTS[settingsIndex] * lineHeight;
                            w = screenWidth - 40;
                            g.setColor(0x000000);
                            g.drawRect(21, focusY - 1, w, lineHeight);
                            g.setColor(0xFFFF00);
                            g.drawRect(20, focusY - 2, w, lineHeight);
                            // Consumed, so later partial frames do not redraw the checkboxes
                            // again.
                            pendingRedrawIndex = -1;
                        }
                    }
                    break;
                // Shows one of four help pages inside helpPanel, with "prev page" and "next page"
                // hints only where another page exists in that direction.
                case SCENE_HELP:
                    Util.drawTitle("HELP", g);
                    Util.drawHeaderRight("MENU", g);                    
                    if (helpPage > 0) {
                        Util.resetClip(g);
                        g.setFont(fontMediumBold);
                        Util.drawShadowedText("prev page", g, centerX, 20, Graphics.HCENTER, 0xFFFF00);
                    }
                    if (helpPage < HELP_PAGE_COUNT - 1) {
                        Util.resetClip(g);
                        g.setFont(fontMediumBold);
                        Util.drawShadowedText("next page", g, centerX, bottomY - 10, Graphics.HCENTER, 0xFFFF00);
                    }                    
                    // Page text is clipped to the panel; the hints above are drawn with the clip
                    // reset so they fall outside it.
                    Util.setClip(g, helpPanel);
                    int panelX = helpPanel.x1;
                    int panelY = helpPanel.y1;
                    switch (helpPage) {
                        case 0:
                            g.setFont(fontMediumBold);                            
                            Util.drawShadowedText("CONTROLS", g, centerX, panelY, Graphics.HCENTER, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 5;
                            g.setFont(fontMedium);
                            Util.drawShadowedText("  LEFT - key left, 4", g, panelX, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 2;
                            Util.drawShadowedText(" RIGHT - key right, 6", g, panelX, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 2;
                            Util.drawShadowedText("    UP - key up, 2", g, panelX, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 2;
                            Util.drawShadowedText("DOWN - key down, 8", g, panelX, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 10;
                            break;
                        case 1:
                            g.setFont(fontMedium);
                            Util.drawShadowedText("ERASE SYMBOL - #", g, panelX, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 10;
                            g.setFont(fontMediumBold);
                            Util.drawShadowedText("HOT KEYS", g, centerX, panelY, Graphics.HCENTER, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 5;
                            g.setFont(fontMedium);
                            Util.drawShadowedText("SOUND ON/OFF - *", g, panelX, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 10;
                            break;
                        case 2:
                            g.setFont(fontMediumBold);                            
                            Util.drawShadowedText("BONUSES", g, centerX, panelY, Graphics.HCENTER, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 5;
                            g.setFont(fontMedium);
                            int bi = 0;
                            // Each bonus sprite is drawn with helpPanel as its clip, then the
                            // panel clip is set again before the text placed to its right.
                            bonusFrames[bi].draw(g, panelX, panelY, 0, 0, helpPanel);
                            Util.setClip(g, helpPanel);
                            Util.drawShadowedText("LIFE: adds one life", g, panelX + bonusFrames[bi].frame.width() + 5, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 7;
                            bi = 1;
                            bonusFrames[bi].draw(g, panelX, panelY, 0, 0, helpPanel);
                            Util.setClip(g, helpPanel);
                            int px = panelX + bonusFrames[bi].frame.width() + 5;
                            // Durations are looked up one below the sprite index, so sprite 1
                            // shows bonusDurations[0].
                            Util.drawShadowedText("PIRANHA limit:" + FishGameCanvas.bonusDurations[bi-1] + " sec", g, px, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 2;
                            Util.drawShadowedText("eatting bigger fishes", g, px, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 5;
                            bi = 2;
                            bonusFrames[bi].draw(g, panelX, panelY, 0, 0, helpPanel);
                            Util.setClip(g, helpPanel);
                            px = panelX + bonusFrames[bi].frame.width() + 5;
                            Util.drawShadowedText("LOCK limit: " + FishGameCanvas.bonusDurations[bi-1] + " sec", g, px, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 2;
                            Util.drawShadowedText("lock your shark", g, px, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 5;
                            break;
                        case 3:
                            g.setFont(fontMediumBold);                            
                            Util.drawShadowedText("BONUSES", g, centerX, panelY, Graphics.HCENTER, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 5;
                            g.setFont(fontMedium);
                            int bi2 = 3;
                            bonusFrames[bi2].draw(g, panelX, panelY, 0, 0, helpPanel);
                            Util.setClip(g, helpPanel);                            
                            px = panelX + bonusFrames[bi2].frame.width() + 5;
                            Util.drawShadowedText("FREEZE limit: " + FishGameCanvas.bonusDurations[bi2-1] + " sec", g, px, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 2;
                            Util.drawShadowedText("all fish will stop", g, px, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 6;
                            bi2 = 4;
                            bonusFrames[bi2].draw(g, panelX, panelY, 0, 0, helpPanel);
                            Util.setClip(g, helpPanel);                            
                            px = panelX + bonusFrames[bi2].frame.width() + 5;
                            Util.drawShadowedText("RANDOMIZE", g, px, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 2;
                            Util.drawShadowedText("any bonus or score", g, px, panelY, 0, 0xB0B0FF);
                            panelY += g.getFont().getHeight() + 6;
                            break;
                    }
                    break;                    
                // Draws either a four-line credit block or a single line, depending on
                // Midlet.resourceFound.
                case SCENE_ABOUT:
                    Util.drawTitle("ABOUT", g);
                    Util.drawHeaderRight("MENU", g);                    
                    g.setFont(fontMediumBold);
                    if (Midlet.resourceFound) {
                        Util.drawShadowedText("(c) Developer:", g, centerX, centerY - 30, 5, 0xB0B0FF);
                        Util.drawShadowedText("devstudio.example", g, centerX, centerY - 15, 5, 0xB0B0FF);
                        Util.drawShadowedText("(c) Publisher:", g, centerX, centerY + 15, 5, 0xB0B0FF);
                        Util.drawShadowedText("publisher.example", g, centerX, centerY + 30, 5, 0xB0B0FF);
                    }
                    else
                    {
                        Util.drawShadowedText("(c) by Devstudio (TM)", g, centerX, centerY, 5, 0xB0B0FF);
                    }
                    break;                    
            }
            // Reached only when drawing finished; an exception above leaves needsRepaint set, so
            // the next frame tries a full redraw again.
            needsRepaint = false;
        }
        catch (Exception e) {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Keeps the logo up for two seconds, switches to the menu, then loops until Midlet.destroyed
     * is set, requesting a repaint on each pass while the canvas is visible.
     */
    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Util.log(e.toString());
            e.printStackTrace();
        }
        // Entering the menu for the first time does not start the music again, as firstMenuEntry
        // is still set.
        setScene(SCENE_MENU);            // goto main menu
        Util.log("set scene main menu");
        for (;;) {
            if (Midlet.destroyed) break;
            // While hidden the loop keeps running but only yields, so it resumes repainting as
            // soon as showNotify clears the flag.
            if (hidden) {
                Thread.yield();
                continue;
            }
            // paint relies on being called continuously: it commits timed-out multi-tap letters
            // and redraws the always-drawn scenes.
            repaint();
            Thread.yield();
        }
    }    
    
}
