/*
 * Runs the bowling game screen. Each paint call first advances a numeric state machine by one step
 * in update, then draws the lane, pins, thrower, aimer, gauge, obstacles and any overlay text for
 * the current state. keyPressed and keyReleased turn raw key codes into the static keyAction and
 * keyHeld values, or move through the pause menu while paused is set. loadResources must run
 * before play: it reads sounds and sprite tables from global.bin, and palette, aimer and gauge
 * data from rle.bin. createObstacles then loads the level backdrop from maps2.bin and builds that
 * level's Mascot list, while level progress, score targets and the sound flag are read from and
 * written to static fields of Bowling.
 */
package bowling;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * FullCanvas takes the whole display; every draw call in this class passes the fixed 96x65 screen
 * size rather than querying the canvas.
 */
public class GameCanvas extends FullCanvas {

    /**
     * When true, paint's end-of-game branch shows the unlock image whatever the score was.
     */
    boolean allUnlocked;
    /**
     * When true, a score that reached the target without newly unlocking the next level falls
     * through to the "Too Bad" box instead of leaving straight for the menu.
     */
    boolean skipUnlock;
    /**
     * Level index 0 to 9; selects the obstacle set, the header entry in maps2.bin and the
     * Bowling.frameThresholds entry.
     */
    public int level;
    public boolean busy;
    public boolean visible;
    public boolean active;
    /**
     * Set at the start of paint and cleared when drawing finishes.
     */
    public boolean painting;
    public byte mode;
    /**
     * Set at the end of loadResources even when reading a resource threw, because the catch block
     * is empty.
     */
    public boolean loaded;
    /**
     * Set only when createObstacles gets through without an exception.
     */
    public boolean levelReady;
    /**
     * Decoded from the tail of global.bin by loadLevelData, which stores it through
     * Bowling.gameCanvas.
     */
    public Image splash;
    /**
     * Thrower launched with the gauge and aimer values in states 14 and 101; its states 2, 3 and 5
     * decide what state 16 does on each step.
     */
    private Throw hero;
    /**
     * Ten pins in rack order; checkPinHits relies on this order when a falling pin knocks over two
     * pins further back.
     */
    private Pin[] pins;
    /**
     * Aimer whose state drives the gauge in states 14 and 101 and picks the tutorial hint drawn in
     * state 101.
     */
    private Aimer shooter;
    /**
     * Gauge whose powerValue sets the aim line and the launch power; reaching state 4 triggers the
     * throw.
     */
    private PowerGauge meter;
    /**
     * Scoreboard holding per-frame results; frameScores[9] is read as the game total at the end of
     * a game.
     */
    private ScoreBoard ball;
    /**
     * Rebuilt per level by createObstacles; startLevel replaces it with an empty array so the
     * tutorial has no obstacles.
     */
    private Mascot obstacles[];
    /**
     * Current game step. Normal flow: 1 leads to 21, 103 or 5; 21 leads to 103 or 5; 5 leads to 8,
     * 8 to 11, 11 to 14, 14 to 16, 16 to 12; 12 loops to 11 or 8, or finishes at 6; a key on 6
     * leads to 4, which returns to the menu. The tutorial enters at 101 and then joins the same
     * path at 16.
     */
    private byte state;
    /**
     * Per-state step counter, reset to 0 when entering states 6, 12, 21 and 103.
     */
    private int timer;
    /**
     * Countdown checked at the top of update; while it is still positive after the decrement, the
     * whole step is skipped.
     */
    private int delay;
    /**
     * Level backdrop decoded from maps2.bin; paint draws it twice, the second copy mirrored at x
     * 48.
     */
    private Image background;
    /**
     * Extra image loaded from maps2.bin only for level 1 and drawn below the lane at y 48.
     */
    private Image overlay;
    private Image menuImage;
    private short scratchX;
    private short scratchY;
    /**
     * Best stored score for the level, read from Bowling; a new total is written back only when it
     * is higher.
     */
    private int frameScore;
    /**
     * True for the first throw of a frame and false for the second; state 8 sets it, and state 12
     * clears it before the second throw.
     */
    private boolean throwPending;
    /**
     * Frame number, raised by one in state 8 before each frame and passed to the scoreboard when a
     * throw is recorded.
     */
    private int turns;
    /**
     * Pins found not in state 4 when a throw is scored; ten or more ends the frame after the first
     * throw.
     */
    private int knockedPins;
    /**
     * Scoreboard is drawn only from the moment a throw is scored until the next throw is set up.
     */
    private boolean ballVisible;
    /**
     * View offset subtracted from every sprite position; resetScroll puts scrollY at 28, and state
     * 12 scrolls it back to 0.
     */
    private int scrollX;
    private int scrollY;
    private int screenWidth;
    private int screenHeight;
    /**
     * paint draws the game only while this is true; pausing and exitToMenu clear it.
     */
    public boolean running;
    /**
     * True only for the tutorial started by startLevel; it forces scoreComputed in state 12, so
     * the tutorial finishes after its first scored throw and state 6 shows "Good luck!".
     */
    private boolean replay;
    /**
     * X position of the scrolling tutorial hint; it moves left 2 pixels per paint and jumps back
     * to 20 once below -180.
     */
    private int textOffset;
    /**
     * Aimer state seen on the previous tutorial step, used to restart the hint scroll when the
     * step changes.
     */
    private byte lastTutorialState;
    /**
     * Arrow colour per bgIndex; bgIndex comes from the maps2.bin header, so header values must
     * stay within 0 to 5.
     */
    public static final int bgColors[] = {
        0, 0x9100, 0xffffaa, 0xffff00, 0x984a2c, 0x1157de
    };
    /**
     * Seven (x, y) lane positions where paint draws drawArrow's small triangles, shifted up by
     * scrollY.
     */
    public static final byte markerPositions[][] = {
        {
            13, 67
        }, {
            26, 63
        }, {
            36, 61
        }, {
            45, 59
        }, {
            54, 61
        }, {
            64, 63
        }, {
            77, 67
        }
    };
    /**
     * Index of the backdrop among the images in maps2.bin; it also selects the arrow colour from
     * bgColors.
     */
    private byte bgIndex;
    /**
     * When true, paint draws only the pause panel and skips update, so the game holds still; keys
     * then move menuIndex.
     */
    boolean paused;
    /**
     * Maps the four visible pause rows to setGameState actions. Slot 2 is swapped by
     * updateSoundMenu: 2 while sound is off, which turns it on, and 3 while it is on, which turns
     * it off.
     */
    private byte menuActions[] = {
        0, 1, 3, 4
    };
    /**
     * Selected pause row, wrapping within 0 to 3.
     */
    byte menuIndex;
    /**
     * Five labels listed in the same order as setGameState's actions 0 to 4.
     */
    static String menuItems[] = {
        "Resume", "Main Menu", "Sound is Off", "Sound is On", "Exit"
    };
    /**
     * Direction code from the last key event: 4 for keys 1 and 4, 8 for keys 3 and 6, and on press
     * 1 for keys 2, 5, -1 and -2.
     */
    public static int keyAction;
    public static int tick;
    /**
     * True from a key press until its release; also cleared at each throw setup.
     */
    public static boolean keyHeld;
    /**
     * Tone sequences read from global.bin by loadSounds, indexed by playSound's first argument.
     */
    private static byte sounds[][];
    private static int soundCount;
    /**
     * One Sound object reused for every tone; later tones stop it and re-init it with new data
     * instead of creating another.
     */
    private static Sound currentSound = null;
    /**
     * Number of sprite-table entries in global.bin, stored in the file as one more than this
     * value.
     */
    public byte levelCount;
    public byte frameCounts[];
    public byte levelTypes[];
    public byte levelCols[];
    public byte levelRows[];
    /**
     * Per entry, the byte length of each frame; the frame and mask arrays for a frame both use
     * this length.
     */
    public byte sizes[][];
    public byte frames[][][];
    public byte masks[][][];
    public Image levelImages[];
    public byte unusedData[][];
    /**
     * True only when advanceFrame at the end of this game turned level + 1 from pending into not
     * pending.
     */
    public boolean won;

    /**
     * Builds the play objects but reads no resources; loadResources must run before the first
     * paint.
     */
    public GameCanvas() {
        allUnlocked = false;
        skipUnlock = false;
        active = false;
        painting = false;
        mode = 2;
        loaded = false;
        levelReady = false;
        splash = null;
        delay = 0;
        background = null;
        overlay = null;
        ballVisible = false;
        replay = false;
        textOffset = 20;
        lastTutorialState = 1;
        paused = false;
        menuIndex = 0;
        hero = new Throw();
        shooter = new Aimer();
        meter = new PowerGauge();
        pins = new Pin[10];
        for (int i = 0; i < 10; i++) {
            pins[i] = new Pin();
        }
        ball = new ScoreBoard();
        active = true;
        running = false;
    }

    /**
     * Both streams are read strictly in sequence, so the call order must follow the file layout.
     * global.bin holds the sound table, then the sprite tables and the splash; rle.bin holds the
     * palette, then aimer data, then gauge data. An exception abandons the remaining reads without
     * notice, but the scoreboard setup below still runs.
     */
    public void loadResources() {
        try {
            System.gc();
            InputStream inputstream = getClass().getResourceAsStream("/res/global.bin");
            loadSounds(inputstream);
            loadLevelData(inputstream);
            inputstream.close();
            InputStream inputstream1 = getClass().getResourceAsStream("/res/rle.bin");
            Sprite.loadPalette(inputstream1);
            // The screen size is fixed here rather than queried from the canvas.
            screenWidth = 96;
            screenHeight = 65;
            scrollX = 0;
            scrollY = 0;
            // Counts down so that pins[i - 1] receives i: pins[0] gets level 1 and pins[9] gets
            // level 10.
            for (int i = 10; i > 0; i--) {
                pins[i - 1].setLevel((byte) i);
            }

            shooter.loadResource(inputstream1);
            hero.load();
            meter.loadResource(inputstream1);
            inputstream1.close();
        } catch (Exception exception) {
        }
        // Runs even if resource loading failed, so the scoreboard exists in either case.
        ball.initialize();
        // All ten scoreboard frames get hidden set to false.
        for (int j = 0; j < 10; j++) {
            ball.frames[j].hidden = false;
        }

        loaded = true;
    }

    /**
     * Loads the level images first, then builds the obstacle list for the current level, each case
     * choosing how many Mascots it has and their starting state. Level 0 gets an empty array; a
     * level outside 0 to 9 leaves the previous array in place. Setting state to 1 makes the next
     * update run the level-start step, but an exception skips both flags.
     */
    public void createObstacles() {
        try {
            loadLevelImages();
            switch (level) {
                case 0:
                    obstacles = new Mascot[0];
                    break;

                case 1:
                    obstacles = new Mascot[1];
                    obstacles[0] = new Mascot();
                    obstacles[0].setState((byte) 0);
                    break;

                case 2:
                    obstacles = new Mascot[2];
                    obstacles[0] = new Mascot();
                    obstacles[0].setState((byte) 1);
                    obstacles[1] = new Mascot();
                    obstacles[1].setState((byte) 1);
                    break;

                case 3:
                    obstacles = new Mascot[1];
                    obstacles[0] = new Mascot();
                    obstacles[0].setState((byte) 3);
                    break;

                case 4:
                    obstacles = new Mascot[1];
                    obstacles[0] = new Mascot();
                    obstacles[0].setState((byte) 2);
                    break;

                case 5:
                    obstacles = new Mascot[1];
                    obstacles[0] = new Mascot();
                    obstacles[0].setState((byte) 4);
                    break;

                case 6:
                    obstacles = new Mascot[1];
                    obstacles[0] = new Mascot();
                    obstacles[0].setState((byte) 8);
                    break;

                case 7:
                    obstacles = new Mascot[1];
                    obstacles[0] = new Mascot();
                    obstacles[0].setState((byte) 7);
                    break;

                case 8:
                    obstacles = new Mascot[3];
                    for (int i = 0; i < 3; i++) {
                        obstacles[i] = new Mascot();
                        obstacles[i].setState((byte) 5);
                    }

                    break;

                case 9:
                    obstacles = new Mascot[1];
                    // Same single-obstacle setup as the levels above, written as a loop of one.
                    for (int j = 0; j < 1; j++) {
                        obstacles[j] = new Mascot();
                        obstacles[j].setState((byte) 6);
                    }

                    break;
            }
            levelReady = true;
            state = 1;
        } catch (Exception exception) {
        }
    }

    /**
     * Called from state 11 before each throw; per level it requests each obstacle's throw-time
     * state and sets sprite.hidden. Because paint draws a sprite only when hidden is true, setting
     * it true here makes the obstacle visible during the throw. Level 8 keeps its middle obstacle
     * undrawn, and level 7 changes no flag.
     */
    private void showObstacles() {
        switch (level) {
            case 1:
                obstacles[0].sprite.hidden = true;
                obstacles[0].requestState((byte) 6);
                break;

            case 2:
                // round numbers the obstacles 0, 1, ...; on level 7 paint draws obstacles[0].round
                // as a digit.
                obstacles[0].round = 0;
                obstacles[0].sprite.hidden = true;
                obstacles[0].requestState((byte) 4);
                obstacles[1].round = 1;
                obstacles[1].sprite.hidden = true;
                obstacles[1].requestState((byte) 4);
                break;

            case 3:
                obstacles[0].sprite.hidden = true;
                obstacles[0].requestState((byte) 8);
                break;

            case 4:
                obstacles[0].sprite.hidden = true;
                obstacles[0].requestState((byte) 10);
                break;

            case 5:
                obstacles[0].sprite.hidden = true;
                obstacles[0].requestState((byte) 12);
                break;

            case 6:
                obstacles[0].sprite.hidden = true;
                obstacles[0].requestState((byte) 25);
                break;

            case 7:
                obstacles[0].requestState((byte) 23);
                break;

            case 8:
                obstacles[0].round = 0;
                obstacles[0].sprite.hidden = true;
                obstacles[0].requestState((byte) 18);
                obstacles[1].round = 1;
                obstacles[1].sprite.hidden = false;
                obstacles[1].requestState((byte) 20);
                obstacles[2].round = 2;
                obstacles[2].sprite.hidden = true;
                obstacles[2].requestState((byte) 19);
                break;

            case 9:
                obstacles[0].sprite.hidden = true;
                obstacles[0].requestState((byte) 21);
                break;
        }
    }

    /**
     * Called when state 12 scores a throw; it clears hidden so paint stops drawing the obstacles
     * and requests their after-throw states. Levels 6, 8 and 9 all return to state 0, and level 7
     * only changes state.
     */
    private void hideObstacles() {
        switch (level) {
            case 1:
                obstacles[0].sprite.hidden = false;
                obstacles[0].requestState((byte) 7);
                break;

            case 2:
                obstacles[0].round = 0;
                obstacles[0].sprite.hidden = false;
                obstacles[0].requestState((byte) 5);
                obstacles[1].round = 1;
                obstacles[1].sprite.hidden = false;
                obstacles[1].requestState((byte) 5);
                break;

            case 3:
                obstacles[0].sprite.hidden = false;
                obstacles[0].requestState((byte) 9);
                break;

            case 4:
                obstacles[0].sprite.hidden = false;
                obstacles[0].requestState((byte) 11);
                break;

            case 5:
                obstacles[0].sprite.hidden = false;
                obstacles[0].requestState((byte) 13);
                break;

            case 6:
                obstacles[0].sprite.hidden = false;
                obstacles[0].requestState((byte) 0);
                break;

            case 7:
                obstacles[0].requestState((byte) 24);
                break;

            case 8:
                obstacles[0].sprite.hidden = false;
                obstacles[0].requestState((byte) 0);
                obstacles[1].sprite.hidden = false;
                obstacles[1].requestState((byte) 0);
                obstacles[2].sprite.hidden = false;
                obstacles[2].requestState((byte) 0);
                break;

            case 9:
                obstacles[0].sprite.hidden = false;
                obstacles[0].requestState((byte) 0);
                break;
        }
    }

    /**
     * maps2.bin layout: a count byte n, then 2n header bytes with two per level, then an image
     * count, then each image as a 2-byte little-endian size followed by its encoded data. Only the
     * image named by this level's header byte is decoded; the rest are skipped. Level 1 then reads
     * one more sized image as the overlay. Failures are swallowed and leave the images null.
     */
    public void loadLevelImages() {
        try {
            // Old images are dropped and collected before decoding new ones, so two backdrops are
            // not held in memory at once.
            background = null;
            overlay = null;
            System.gc();
        } catch (Exception exception) {
        }
        try {
            // Holds at most 15 level entries of two bytes each.
            byte header[] = new byte[30];
            InputStream inputstream = getClass().getResourceAsStream("/res/maps2.bin");
            // The first byte is the number of two-byte entries, so it is doubled to get the byte
            // count read into header.
            inputstream.read(header, 0, inputstream.read() * 2);
            // For example level 3 reads header[6] as the backdrop index; the paired byte header[7]
            // is read but not used in this method.
            bgIndex = header[level * 2];
            byte secondEntry = header[level * 2 + 1];
            byte sizeBytes[] = new byte[2];
            Object released = null;
            System.gc();
            int imageCount = inputstream.read();
            // each image is preceded by its 16-bit little-endian size; only the level's one is decoded
            for (byte imageIndex = 0; imageIndex < imageCount; imageIndex++) {
                inputstream.read(sizeBytes);
                // Combines two unsigned bytes, low byte first: {0x34, 0x12} gives 0x1234 = 4660.
                // The result is a short, so sizes must stay below 32768 to remain positive.
                short imageSize = (short) (0xff & (sizeBytes[0] >= 0 ? (int) sizeBytes[0] : sizeBytes[0] + 256) | (0xff & (sizeBytes[1] >= 0 ? (int) sizeBytes[1] : sizeBytes[1] + 256)) << 8);
                if (imageIndex == bgIndex) {
                    byte imageData[] = new byte[imageSize];
                    inputstream.read(imageData, 0, imageSize);
                    background = Image.createImage(imageData, 0, imageSize);
                } else {
                    inputstream.skip(imageSize);
                }
            }

            // The overlay is stored right after the last image, so it can only be read once the
            // loop has passed every image.
            if (level == 1) {
                inputstream.read(sizeBytes);
                short overlaySize = (short) (0xff & (sizeBytes[0] >= 0 ? (int) sizeBytes[0] : sizeBytes[0] + 256) | (0xff & (sizeBytes[1] >= 0 ? (int) sizeBytes[1] : sizeBytes[1] + 256)) << 8);
                byte overlayData[] = new byte[overlaySize];
                inputstream.read(overlayData, 0, overlaySize);
                overlay = Image.createImage(overlayData, 0, overlaySize);
            }
            inputstream.close();
            inputstream = null;
            Object releasedData = null;
            System.gc();
        } catch (Exception exception1) {
        }
    }

    /**
     * Starts the tutorial game. level is set to 0 for createObstacles so level 0's backdrop is
     * loaded, then restored. Frame state is reset, the thrower, gauge, aimer and pins get their
     * starting states, and state 101 with replay set runs the guided throw. This overrides the
     * state 1 that createObstacles set.
     */
    public void startLevel() {
        int i = level;
        level = 0;
        createObstacles();
        level = i;
        resetScroll();
        ball.reset();
        turns = 0;
        throwPending = true;
        keyHeld = false;
        knockedPins = 0;
        ballVisible = false;
        hero.requestState((byte) 1);
        hero.tick();
        for (int j = 0; j < 10; j++) {
            pins[j].tick();
        }

        meter.requestState((byte) 1);
        meter.tick();
        shooter.requestState((byte) 1);
        shooter.tick();
        for (int k = 0; k < 10; k++) {
            pins[k].requestState((byte) 4);
            // hidden true makes paint draw the pin, so all ten start standing and visible.
            pins[k].sprite.hidden = true;
        }

        shooter.sprite.hidden = false;
        meter.sprite.hidden = true;
        hero.sprite.hidden = false;
        // Discards the level-0 obstacles so the tutorial throw meets none.
        obstacles = new Mascot[0];
        // Tutorial play counts as frame 1, matching what state 8 does before a normal frame.
        turns++;
        state = 101;
        running = true;
        replay = true;
    }

    /**
     * The view starts 28 pixels down the lane; state 12 scrolls it back to the top after a throw.
     */
    private void resetScroll() {
        scrollX = 0;
        scrollY = 28;
    }

    /**
     * One game step per paint. It runs the case for the current state, which may choose the state
     * for the next call. It then ticks every object in a fixed order: thrower, aimer, gauge, the
     * ten pins, obstacles and scoreboard. It reads obstacles.length without a null check, so
     * createObstacles or startLevel must have run first.
     */
    private void update() {
        delay--;
        if (delay > 0) {
            return;
        }
        delay = 0;
        int i;
        switch (state) {
            // End of game: every object is reset, the saved-game flag is cleared and control
            // returns to the menu.
            case 4:
                MainMenu.hasSavedGame = false;
                meter.requestState((byte) 0);
                hero.requestState((byte) 0);
                shooter.requestState((byte) 0);
                ball.requestState((byte) 0);
                for (i = 0; i < 10; i++) {
                    pins[i].requestState((byte) 0);
                }

                for (i = 0; i < obstacles.length; i++) {
                    obstacles[i].requestState((byte) 0);
                }

                state = 0;
                exitToMenu();
                break;

            // Level start: the stored progress picks the intro. An unmarked level goes to 21.
            // Otherwise the stored best score is loaded, and if level + 1 is still pending the
            // target message in 103 is shown; if not, play starts at 5.
            case 1:
                resetScroll();
                meter.requestState((byte) 0);
                hero.requestState((byte) 0);
                shooter.requestState((byte) 0);
                ball.requestState((byte) 0);
                for (i = 0; i < 10; i++) {
                    pins[i].requestState((byte) 0);
                    pins[i].sprite.hidden = false;
                }

                if (!Bowling.isSpareMarked(level)) {
                    state = 21;
                    timer = 0;
                } else {
                    frameScore = Bowling.getFrameScore(level);
                    if (Bowling.isRollPending(level + 1)) {
                        state = 103;
                        timer = 0;
                    } else {
                        state = 5;
                    }
                }
                running = true;
                replay = false;
                break;

            // New game: frame counter and scoreboard are reset before the first frame in state 8.
            case 5:
                resetScroll();
                turns = 0;
                ball.reset();
                hero.requestState((byte) 1);
                state = 8;
                break;

            // End screen: timer counts steps so paint plays its tone only at 0 and keyPressed
            // ignores keys until it passes 20.
            case 6:
                timer++;
                break;

            // New frame: every pin is requested back to standing state 4, and the first throw is
            // flagged.
            case 8:
                resetScroll();
                for (i = 0; i < 10; i++) {
                    pins[i].requestState((byte) 4);
                }

                turns++;
                throwPending = true;
                state = 11;
                break;

            case 9:
                hero.requestState((byte) 0);
                break;

            // Throw setup: obstacles take their throw-time states, and only pins in state 4 are
            // made drawable, so pins knocked by the first throw stay off screen for the second.
            case 11:
                resetScroll();
                showObstacles();
                keyHeld = false;
                knockedPins = 0;
                ballVisible = false;
                hero.requestState((byte) 1);
                meter.requestState((byte) 1);
                shooter.requestState((byte) 1);
                for (i = 0; i < 10; i++) {
                    if (pins[i].state == 4) {
                        pins[i].sprite.hidden = true;
                    }
                }

                shooter.sprite.hidden = false;
                meter.sprite.hidden = true;
                hero.sprite.hidden = false;
                state = 14;
                break;

            // Scoring waits 5 steps. On step 5 exactly, pins are counted and the throw recorded
            // once. While the scoreboard is in state 3 the view scrolls up 3 pixels per step: 28,
            // 25, ... , 1, then clamped to 0, taking 10 steps. The gauge is shown at 0. Scoreboard
            // state 2 decides what follows.
            case 12:
                timer++;
                if (timer >= 5) {
                    if (timer == 5) {
                        for (i = 0; i < 10; i++) {
                            if (pins[i].state != 4) {
                                pins[i].requestState((byte) 6);
                                pins[i].sprite.hidden = true;
                                knockedPins++;
                            }
                        }

                        ball.setFrame(turns, throwPending);
                        ball.recordThrow(turns, throwPending, knockedPins);
                        ball.requestState((byte) 1);
                        ballVisible = true;
                        hideObstacles();
                    }
                    if (ball.state == 3) {
                        if (scrollY > 0) {
                            scrollY -= 3;
                            if (scrollY < 0) {
                                scrollY = 0;
                            }
                        }
                        if (scrollY == 0) {
                            meter.sprite.hidden = false;
                        }
                    } else if (ball.state == 2) {
                        timer = 0;
                        if (replay) {
                            ball.scoreComputed = true;
                        }
                        if (ball.scoreComputed) {
                            // won becomes true only if level + 1 was pending before advanceFrame
                            // and is no longer pending after it.
                            won = Bowling.isRollPending(level + 1);
                            Bowling.advanceFrame(level, ball.frameScores[9]);
                            if (won && !Bowling.isRollPending(level + 1)) {
                                won = true;
                            } else {
                                won = false;
                            }
                            if (ball.frameScores[9] > frameScore) {
                                Bowling.setFrameScore(level, ball.frameScores[9]);
                            }
                            state = 6;
                            timer = 0;
                        } else if (!throwPending || knockedPins >= 10) {
                            state = 8;
                        } else {
                            state = 11;
                            throwPending = false;
                        }
                        // Pins not knocked in this throw go back to state 4, and all are undrawn
                        // until the next state 11 redraws the standing ones.
                        for (i = 0; i < 10; i++) {
                            if (pins[i].state != (byte) 6) {
                                pins[i].requestState((byte) 4);
                            }
                            pins[i].sprite.hidden = false;
                        }

                        ballVisible = false;
                        resetScroll();
                    }
                }
                break;

            // Aiming: aimer states 2 and 3 start the gauge running, state 1 ties the aim line to
            // the gauge value plus 48, and state 4 hides the aimer and moves the gauge to state 3.
            // When the gauge reaches state 4, the thrower is launched with the gauge value and
            // aimer offsets, and the step moves to 16.
            case 14: {
                byte aimState = shooter.state;
                if (aimState == 3 || aimState == 2) {
                    meter.requestState((byte) 2);
                }
                if (aimState == 1) {
                    shooter.lineEndX = meter.powerValue + 48;
                }
                if (aimState == 4 && shooter.sprite.hidden) {
                    shooter.sprite.hidden = false;
                    meter.requestState((byte) 3);
                }
                if (meter.state == 4) {
                    hero.requestState((byte) 2);
                    hero.launch(meter.powerValue, shooter.aimOffset, shooter.swingOffset, shooter.powerLevel);
                    hero.sprite.hidden = true;
                    for (i = 0; i < 10; i++) {
                        if (pins[i].state == 1) {
                            pins[i].requestState((byte) 4);
                        }
                    }

                    shooter.requestState((byte) 0);
                    // Plays tone 3 with a loop count of 20; state 16 stops it with playSound(-1,
                    // 1) when the ball finishes.
                    playSound(3, 20);
                    state = 16;
                }
                // On level 7 the thrower is placed at the gauge position during aiming; if the
                // obstacle catches it, the gauge goes to state 5, the aimer returns to state 4,
                // and the step jumps to 16 without a launch.
                if (level == 7) {
                    hero.anchorX = meter.spriteX + 8;
                    hero.anchorY = 79;
                    if (obstacles[0].handleCollision(hero)) {
                        meter.requestState((byte) 5);
                        shooter.sprite.hidden = false;
                        shooter.requestState((byte) 4);
                        state = 16;
                    }
                }
                break;
            }

            // Ball in flight: thrower state 3 tests pins, state 2 tests obstacles, and state 5
            // ends the roll and hands over to scoring.
            case 16:
                if (hero.state == 3) {
                    checkPinHits();
                }
                if (hero.state == 2) {
                    updateObstacles();
                }
                if (hero.state == 5) {
                    hero.requestState((byte) 1);
                    hero.sprite.hidden = false;
                    timer = 0;
                    state = 12;
                    playSound(-1, 1);
                }
                break;

            // First visit to a level: the stored best score is read and the level is marked. Level
            // 9 skips the target message and starts play at once.
            case 21:
                frameScore = Bowling.getFrameScore(level);
                if (level != 9) {
                    state = 103;
                } else {
                    state = 5;
                }
                Bowling.markSpare(level);
                break;

            case 100:
                state = 101;
                break;

            // Tutorial version of state 14: the same aimer and gauge handling, but no launch sound
            // and no level-7 check.
            case 101: {
                byte aimState = shooter.state;
                if (aimState == 3 || aimState == 2) {
                    meter.requestState((byte) 2);
                }
                if (aimState == 1) {
                    shooter.lineEndX = meter.powerValue + 48;
                }
                if (aimState == 4 && shooter.sprite.hidden) {
                    shooter.sprite.hidden = false;
                    meter.requestState((byte) 3);
                }
                if (meter.state == 4) {
                    hero.requestState((byte) 2);
                    hero.launch(meter.powerValue, shooter.aimOffset, shooter.swingOffset, shooter.powerLevel);
                    hero.sprite.hidden = true;
                    for (i = 0; i < 10; i++) {
                        if (pins[i].state == 1) {
                            pins[i].requestState((byte) 4);
                        }
                    }

                    shooter.requestState((byte) 0);
                    state = 16;
                }
                // restart the scrolling hint whenever the tutorial step changes
                if (lastTutorialState != aimState) {
                    textOffset = 20;
                }
                lastTutorialState = aimState;
                break;
            }

            // The target message stays for 61 steps (timer above 60) unless a key press skips it
            // first.
            case 103:
                timer++;
                if (timer > 60) {
                    state = 5;
                    timer = 0;
                }
                break;

            default:
                break;
        }
        hero.tick();
        shooter.tick();
        meter.tick();
        for (i = 0; i < 10; i++) {
            pins[i].tick();
        }

        for (i = 0; i < obstacles.length; i++) {
            obstacles[i].tick();
        }

        ball.tick();
    }

    /**
     * Each obstacle tests the flying ball; the return value is ignored here, unlike the level-7
     * check during aiming.
     */
    private void updateObstacles() {
        for (int i = 0; i < obstacles.length; i++) {
            obstacles[i].handleCollision(hero);
        }

    }

    /**
     * Standing pins (state 4) are tested against the ball, and a hit places the spare sprite 17
     * pixels left of and 12 above the ball anchor and makes it drawable. Falling pins (state 2)
     * push into the two pins behind them. Pins 6 to 9 have no pins behind and push into none.
     * fallTimer is reset on every step a pin is falling.
     */
    private void checkPinHits() {
        for (int i = 0; i < 10; i++) {
            byte pinState = pins[i].state;
            if (pinState == 4) {
                if (Bowling.collideBallPin(hero, pins[i], shooter.powerLevel, shooter.swingOffset)) {
                    hero.spareSprite.setSequence((byte) 1);
                    hero.spareSprite.posX = (short) (hero.anchorX - 12 - 5);
                    hero.spareSprite.posY = (short) (hero.anchorY - 12);
                    hero.spareSprite.hidden = true;
                }
            } else if (pinState == 2) {
                // a falling pin may knock over the two pins behind it
                switch (i) {
                    // Rack pairs: pin 0 hits 1 and 2, pin 1 hits 3 and 4, pin 2 hits 4 and 5, and
                    // so on; the true flag goes with the first pin of each pair.
                    case 0:
                        Bowling.reactToCollision(pins[0], pins[1], true, shooter.powerLevel, shooter.swingOffset);
                        Bowling.reactToCollision(pins[0], pins[2], false, shooter.powerLevel, shooter.swingOffset);
                        break;

                    case 1:
                        Bowling.reactToCollision(pins[1], pins[3], true, shooter.powerLevel, shooter.swingOffset);
                        Bowling.reactToCollision(pins[1], pins[4], false, shooter.powerLevel, shooter.swingOffset);
                        break;

                    case 2:
                        Bowling.reactToCollision(pins[2], pins[4], true, shooter.powerLevel, shooter.swingOffset);
                        Bowling.reactToCollision(pins[2], pins[5], false, shooter.powerLevel, shooter.swingOffset);
                        break;

                    case 3:
                        Bowling.reactToCollision(pins[3], pins[6], true, shooter.powerLevel, shooter.swingOffset);
                        Bowling.reactToCollision(pins[3], pins[7], false, shooter.powerLevel, shooter.swingOffset);
                        break;

                    case 4:
                        Bowling.reactToCollision(pins[4], pins[7], true, shooter.powerLevel, shooter.swingOffset);
                        Bowling.reactToCollision(pins[4], pins[8], false, shooter.powerLevel, shooter.swingOffset);
                        break;

                    case 5:
                        Bowling.reactToCollision(pins[5], pins[8], true, shooter.powerLevel, shooter.swingOffset);
                        Bowling.reactToCollision(pins[5], pins[9], false, shooter.powerLevel, shooter.swingOffset);
                        break;
                }

                pins[i].fallTimer = 0;
            }
        }

    }

    /**
     * Performs the pause-menu action chosen through menuActions: 0 resumes, 1 saves the level for
     * the menu and leaves, 2 and 3 switch sound on and off, and 4 saves records and stops the main
     * loop through Bowling.running.
     */
    void setGameState(byte action) {
        switch (action) {
            case 0:
                paused = false;
                running = true;
                return;

            case 1:
                paused = false;
                MainMenu.hasSavedGame = true;
                MainMenu.lastScore = level;
                exitToMenu();
                menuIndex = 0;
                return;

            case 2:
                Bowling.gameFlags[0] = 1;
                updateSoundMenu();
                // The confirmation tone plays only because the flag was just set; playSound
                // returns at once while it is 0.
                playSound(18, 1);
                return;

            case 3:
                Bowling.gameFlags[0] = 0;
                updateSoundMenu();
                return;

            case 4:
                Bowling.saveRecords();
                Bowling.running = false;
                return;
        }
    }

    /**
     * Keeps pause slot 2 offering the opposite of the current sound setting.
     */
    public void updateSoundMenu() {
        if (Bowling.gameFlags[0] == 0) {
            menuActions[2] = 2;
        } else {
            menuActions[2] = 3;
        }
    }

    /**
     * Draws one frame and, by calling update first, advances the game one step, so game speed
     * follows the repaint rate. States 6 and 4 and the pause panel draw their own screens and
     * return early. Otherwise the lane is drawn back to front, then the state's overlay text.
     * Exceptions are swallowed so a failed draw does not end the game.
     */
    public void paint(Graphics g) {
        if (Bowling.menuCanvas.panelOpen) {
            Bowling.menuCanvas.panelOpen = false;
        }
        painting = true;
        try {
            if (paused) {
                MainMenu.drawMenuPanel(g, "Paused", menuIndex, 3, menuItems, menuActions);
                return;
            }
            update();
            if (!running) {
                return;
            }
            if (state == 4) {
                return;
            }
            if (state == 6) {
                if (!replay) {
                    try {
                        // Unlock screen when the target was met and level + 1 was newly unlocked,
                        // on level 9, or when allUnlocked is set. For example a target of 100 with
                        // a total of 120 and won true shows levelunlock.png. The image is decoded
                        // from its resource on every paint while this screen is up.
                        if (ball.frameScores[9] >= Bowling.frameThresholds[level] && won || level == 9 || allUnlocked) {
                            background = null;
                            System.gc();
                            if (timer == 0) {
                                playSound(20, 1);
                            }
                            Object obj = null;
                            Image image = null;
                            if (level == 9) {
                                image = Image.createImage("/res/finalend.png");
                            } else {
                                image = Image.createImage("/res/levelunlock.png");
                            }
                            g.drawImage(image, 0, 0, 0);
                        } else if (ball.frameScores[9] >= Bowling.frameThresholds[level] && !skipUnlock) {
                            if ((ball.frameScores[9] >= Bowling.frameThresholds[level] || level == 9) && !won) {
                                state = 4;
                            }
                        } else {
                            if (timer == 0) {
                                playSound(19, 1);
                            }
                            g.setColor(0);
                            g.drawRect(4, 2, 87, 45);
                            g.setColor(0xffffff);
                            g.fillRect(5, 3, 86, 44);
                            g.setColor(0);
                            g.drawRect(6, 4, 83, 41);
                            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            g.drawString(String.valueOf(String.valueOf((new StringBuffer("Points:")).append(ball.frameScores[9]).append("/").append(Bowling.frameThresholds[level]))), 49, 12, 17);
                            g.drawString("Too Bad !", 49, 22, 17);
                            g.drawString("Start again !", 49, 32, 17);
                        }
                    } catch (Exception exception) {
                    }
                } else {
                    // End of the tutorial: backdrop, the strike animation advanced one frame per
                    // paint, and a clipped "Good luck!" caption.
                    if (background != null) {
                        g.drawImage(background, 0, 0, 0);
                    }
                    ball.strikeBackdrop.draw(g, -25, -5, 96, 65);
                    ball.strikeLeft.draw(g, 0, -5, 96, 65);
                    ball.strikeLeft.advance();
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                    g.setClip(19, 50, 74, 15);
                    g.drawString("Good luck!", 19, 50, 20);
                }
                painting = false;
                return;
            }
            // State 21 skips the lane backdrop and arrows; otherwise the backdrop is drawn twice,
            // the second copy through DirectGraphics with FLIP_HORIZONTAL (8192) at x 48.
            if (state != 21) {
                g.drawImage(background, 0, -scrollY, 0);
                DirectUtils.getDirectGraphics(g).drawImage(background, 48, -scrollY, 0, 8192);
                g.setColor(bgColors[bgIndex]);
                for (int i = 0; i < 7; i++) {
                    drawArrow(g, markerPositions[i][0], markerPositions[i][1]);
                }

                if (level == 1 && overlay != null) {
                    g.drawImage(overlay, 0, 48 - scrollY, 20);
                }
            }
            // Levels 1 to 3 draw obstacles behind the pins; level 1 draws its obstacle whatever
            // its hidden flag.
            if (level == 1 || level == 2 || level == 3) {
                for (int j = 0; j < obstacles.length; j++) {
                    if (obstacles[j].sprite.hidden || level == 1) {
                        obstacles[j].sprite.draw(g, scrollX, scrollY, 96, 65);
                    }
                }

            }
            // Pins are drawn from the back of the rack (9) to the front (0) so nearer pins overlap
            // farther ones.
            for (int k = 9; k >= 0; k--) {
                if (pins[k].sprite.hidden) {
                    pins[k].sprite.draw(g, scrollX, scrollY, 96, 65);
                }
                // Pins whose last sequence is not 0 get a small cross at their rack spot, drawn
                // even when the pin itself is not.
                if (pins[k].sprite.lastSequence != 0) {
                    drawMarker(g, scrollX, scrollY, Pin.pinSpotsRack[k][0], Pin.pinSpotsRack[k][1]);
                }
            }

            g.setColor(0);
            // Levels 4, 5, 6, 8 and 9 draw obstacles in front of the pins.
            if (level == 4 || level == 5 || level == 6 || level == 8 || level == 9) {
                for (int l = 0; l < obstacles.length; l++) {
                    if (obstacles[l].sprite.hidden) {
                        obstacles[l].sprite.draw(g, scrollX, scrollY, 96, 65);
                    }
                }

            }
            // Aimer state 6 draws the aiming guide instead of the aimer sprite.
            if (shooter.state != 6) {
                if (shooter.sprite.hidden) {
                    shooter.sprite.draw(g, scrollX, scrollY, 96, 65);
                }
            } else {
                shooter.paintAim(g, scrollX, scrollY, 96, 65);
            }
            if (hero.sprite.hidden) {
                hero.sprite.draw(g, scrollX, scrollY, 96, 65);
            }
            hero.paint(g, scrollX, scrollY, 96, 65);
            if (meter.sprite.hidden) {
                meter.sprite.draw(g, scrollX, scrollY, 96, 65);
            }
            if (level == 7) {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                // Draws the round as a digit: '0' (48) plus round, so round 2 draws '2'.
                g.drawChar((char) (48 + obstacles[0].round), 86, 52, 20);
            }
            if (ballVisible) {
                ball.paint(g, scrollX, scrollY, 96, 65);
            }
            // Tutorial hint for the current aimer step. The longer hints scroll through a clipped
            // strip: starting at 20 and moving 2 per paint, the text wraps back after 101 paints,
            // when it first drops below -180.
            if (state == 101) {
                byte aimState = shooter.state;
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                switch (aimState) {
                    case 1:
                        g.drawRect(1, 2, 94, 36);
                        g.setColor(255, 255, 255);
                        g.fillRect(2, 3, 93, 35);
                        g.setColor(0, 0, 0);
                        g.drawString("Welcome! Try to", 9, 4, 20);
                        g.drawString("move rayman with", 3, 12, 20);
                        g.drawString("the 4 and 6 key,", 7, 20, 20);
                        g.drawString("press 5 to confirm", 3, 28, 20);
                        break;

                    case 2:
                        g.drawRect(0, 52, 95, 12);
                        g.setColor(255, 255, 255);
                        g.fillRect(2, 53, 92, 11);
                        g.setColor(0, 0, 0);
                        g.setClip(2, 53, 92, 11);
                        g.drawString("Then, choose spin effect, press 5 to confirm.", textOffset, 54, 20);
                        textOffset -= 2;
                        if (textOffset < -180) {
                            textOffset = 20;
                        }
                        break;

                    case 3:
                        g.drawRect(1, 52, 94, 12);
                        g.setColor(255, 255, 255);
                        g.fillRect(2, 53, 93, 11);
                        g.setColor(0, 0, 0);
                        g.setClip(2, 53, 92, 11);
                        g.drawString("Finally, choose the power, press 5 to laucher the ball.", textOffset, 54, 20);
                        textOffset -= 2;
                        if (textOffset < -180) {
                            textOffset = 20;
                        }
                        break;

                    case 6:
                        g.drawRect(1, 52, 94, 12);
                        g.setColor(255, 255, 255);
                        g.fillRect(2, 53, 93, 11);
                        g.setColor(0, 0, 0);
                        g.setClip(2, 53, 92, 11);
                        g.drawString("Launch in your direction, press 5 to confirm.", textOffset, 54, 20);
                        textOffset -= 2;
                        if (textOffset < -180) {
                            textOffset = 20;
                        }
                        break;
                }
            } else if (state == 103 || state == 21) {
                if (state != 21) {
                    g.setClip(0, 0, 96, 65);
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.drawRect(1, 29, 94, 29);
                    g.setColor(255, 255, 255);
                    g.fillRect(2, 30, 93, 28);
                    g.setColor(0, 0, 0);
                    g.drawString("Welcome! Try to", 8, 31, 20);
                    g.drawString(String.valueOf(String.valueOf((new StringBuffer("get ")).append(Bowling.frameThresholds[level]).append(" pts to"))), 12, 40, 20);
                    g.drawString("unlock next level!", 6, 48, 20);
                }
            }
        } catch (Exception ex) {
        }
        painting = false;
    }

    /**
     * Draws a white plus sign 3 pixels across at rack point (k, l), offset by the scroll (i, j);
     * setColor(-1) keeps the low 24 bits, white. The clip is reset first because tutorial text
     * narrows it.
     */
    void drawMarker(Graphics graphics, int i, int j, int k, int l) {
        graphics.setClip(0, 0, 96, 65);
        graphics.setColor(-1);
        graphics.drawLine((k - 1) - i, l - j, (k + 1) - i, l - j);
        graphics.drawLine(k - i, (l - 1) - j, k - i, (l + 1) - j);
    }

    /**
     * Draws a small triangle in the current colour: a 1-pixel tip at (i + 2, j), widening to 5
     * pixels two rows below, shifted up by scrollY.
     */
    void drawArrow(Graphics graphics, int i, int j) {
        graphics.drawLine(i + 2, j - scrollY, i + 2, j - scrollY);
        graphics.drawLine(i + 1, (j + 1) - scrollY, i + 3, (j + 1) - scrollY);
        graphics.drawLine(i, (j + 2) - scrollY, i + 4, (j + 2) - scrollY);
    }

    /**
     * While paused, Canvas UP (1) and DOWN (6) move the selection with wraparound and the two soft
     * keys (-6, -7) run the selected action. Otherwise a key skips the target message, leaves the
     * end screen once timer passes 20, or is mapped to keyAction. Soft keys pause only while a
     * backdrop is loaded.
     */
    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (paused) {
            switch (action) {
                case 1:
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 3;
                    }

                    playSound(12, 1);
                    break;

                case 6:
                    menuIndex++;
                    if (menuIndex > 3) {
                        menuIndex = 0;
                    }

                    playSound(12, 1);
                    break;

                default:
                    if (keyCode == -7 || keyCode == -6) {
                        playSound(18, 1);
                        setGameState(menuActions[menuIndex]);
                    }
                    break;
            }
            return;
        }
        // Any key skips the target message and starts play at once.
        if (state == 103) {
            state = 5;
            timer = 0;
            return;
        }
        if (state == 6) {
            if (timer > 20) {
                state = 4;
            }
            return;
        }
        keyAction = 0;
        switch (keyCode) {
            case -7:
            case -6:
                if (!paused && background != null) {
                    running = false;
                    paused = true;
                }
                break;

            case 49: // '1'
            case 52: // '4'
                keyAction = 4;
                break;

            case 51: // '3'
            case 54: // '6'
                keyAction = 8;
                break;

            case -2:
            case -1:
            case 50: // '2'
            case 53: // '5'
                keyAction = 1;
                break;
        }
        // Set for every key, including ones with no mapping.
        keyHeld = true;
    }

    /**
     * Release mapping differs from press: releasing 2 or 5 reports 4, not 1, and releasing 1, 4, 2
     * or 5 reports nothing during the tutorial step 101, while 3 and 6 always report 8. Any
     * vibration is stopped on every release.
     */
    protected void keyReleased(int keyCode) {
        DeviceControl.stopVibra();
        keyAction = 0;
        switch (keyCode) {
            case 49: // '1'
            case 52: // '4'
                if (state != 101) {
                    keyAction = 4;
                }
                break;

            case 51: // '3'
            case 54: // '6'
                keyAction = 8;
                break;

            case -2:
            case -1:
            case 50: // '2'
            case 53: // '5'
                if (state != 101) {
                    keyAction = 4;
                }
                break;
        }
        keyHeld = false;
    }

    /**
     * Frees this screen's images before the menu canvas loads its own, then switches Bowling to
     * the menu screen and stops game drawing.
     */
    public void exitToMenu() {
        menuImage = null;
        background = null;
        System.gc();
        Bowling.menuCanvas.loadImages(1);
        Bowling.screenChanged = true;
        Bowling.menuCanvas.active = true;
        Bowling.currentScreen = Bowling.MENU_SCREEN;
        running = false;
    }

    /**
     * Layout: a count byte, then per tone a 2-byte length, low byte first, followed by that many
     * bytes. A read failure leaves the remaining entries null, which playSound checks for.
     */
    static void loadSounds(InputStream ins) {
        byte sizeBytes[] = new byte[2];
        try {
            soundCount = ins.read();
            sounds = new byte[soundCount][];
            for (int i = 0; i < soundCount; i++) {
                ins.read(sizeBytes);
                int j = 0;
                j = sizeBytes[0];
                if (j < 0) {
                    j += 256;
                }
                // The low byte is made unsigned above; for example {0x10, 0x02} gives 16 + 2 * 256
                // = 528, and {-56, 1} gives 200 + 256 = 456.
                int l = j + sizeBytes[1] * 256;
                sounds[i] = new byte[l];
                ins.read(sounds[i]);
            }

        } catch (Exception exception) {
        }
    }

    /**
     * Plays tone i with loop count j through the single shared Sound. It does nothing while the
     * sound flag is 0 or when i is past the table. -1 stops whatever is playing. Any Sound error
     * is swallowed.
     */
    static void playSound(int i, int j) {
        if (Bowling.gameFlags[0] == 0) {
            return;
        }
        if (i >= soundCount) {
            return;
        }
        if (i == -1) {
            if (currentSound != null && currentSound.getState() == (byte) Sound.SOUND_PLAYING) {
                currentSound.stop();
            }
            return;
        }
        if (sounds == null || sounds[i] == null) {
            return;
        }
        try {
            if (currentSound == null) {
                currentSound = new Sound(sounds[i], Sound.FORMAT_TONE);
                currentSound.play(j);
            } else {
                if (currentSound.getState() == (byte) Sound.SOUND_PLAYING) {
                    currentSound.stop();
                }
                currentSound.init(sounds[i], Sound.FORMAT_TONE);
                currentSound.play(j);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Reads the sprite tables that follow the sounds in global.bin. The count byte is stored one
     * higher than the entry count, so a stored 5 yields 4 entries. Each entry holds type, columns,
     * rows, frame count, one size byte per frame, the frame data, masks of the same sizes, one
     * unused byte, then a sized image. Images for entries 0 and 2 are read past but not decoded.
     * The splash image comes last.
     */
    public void loadLevelData(InputStream ins) {
        try {
            levelCount = (byte) ins.read();
            levelCount--;
            frameCounts = new byte[levelCount];
            levelTypes = new byte[levelCount];
            levelCols = new byte[levelCount];
            levelRows = new byte[levelCount];
            sizes = new byte[levelCount][];
            frames = new byte[levelCount][][];
            masks = new byte[levelCount][][];
            levelImages = new Image[levelCount];

            for (byte index = 0; index < levelCount; index++) {
                levelTypes[index] = (byte) ins.read();
                levelCols[index] = (byte) ins.read();
                levelRows[index] = (byte) ins.read();
                frameCounts[index] = (byte) ins.read();

                sizes[index] = new byte[frameCounts[index]];
                ins.read(sizes[index], 0, frameCounts[index]);

                frames[index] = new byte[frameCounts[index]][];
                for (byte frame = 0; frame < frameCounts[index]; frame++) {
                    frames[index][frame] = new byte[sizes[index][frame]];
                    ins.read(frames[index][frame], 0, sizes[index][frame]);
                }

                masks[index] = new byte[frameCounts[index]][];
                for (byte frame = 0; frame < frameCounts[index]; frame++) {
                    masks[index][frame] = new byte[sizes[index][frame]];
                    ins.read(masks[index][frame], 0, sizes[index][frame]);
                }

                // Read only to move the stream past this byte.
                byte skipped = (byte) ins.read();
                byte sizeByte;
                sizeByte = (byte) ins.read();

                // image size is stored as two unsigned bytes, low byte first
                int lowSize = 0;
                if (sizeByte < 0) {
                    lowSize = sizeByte + 256;
                } else {
                    lowSize = sizeByte;
                }

                sizeByte = (byte) ins.read();

                int imageSize = 0;
                if (sizeByte < 0) {
                    // For example a low byte of 0x20 and a high byte of 0x01 give 32 + 256 = 288.
                    imageSize = lowSize + ((sizeByte + 256) << 8);
                } else {
                    imageSize = lowSize + (sizeByte << 8);
                }

                byte imageData[] = new byte[imageSize];
                ins.read(imageData, 0, imageSize);
                try {
                    // The data is read for every entry, so the stream stays aligned even when no
                    // image is built.
                    if (index != 0 && index != 2) {
                        levelImages[index] = Image.createImage(imageData, 0, imageSize);
                    }
                } catch (Exception exception) {
                }
            }

            byte sizeBytes[] = new byte[2];
            ins.read(sizeBytes);
            // Same little-endian two-byte size as in loadLevelImages, limited to values below
            // 32768 by the short.
            short splashSize = (short) (0xff & (sizeBytes[0] >= 0 ? (int) sizeBytes[0] : sizeBytes[0] + 256) | (0xff & (sizeBytes[1] >= 0 ? (int) sizeBytes[1] : sizeBytes[1] + 256)) << 8);
            byte splashData[] = new byte[splashSize];
            ins.read(splashData);
            Bowling.gameCanvas.splash = Image.createImage(splashData, 0, splashSize);
        } catch (Exception exception1) {
        }
    }

}
