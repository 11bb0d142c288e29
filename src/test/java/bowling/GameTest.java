/*
 * Plays the game as a player would, through Player's key presses, soft-key labels and waits on the
 * canvas state. The tests use these canvas states: 0 logo, 1 title, 2 main menu, 3 about, 4 high
 * scores, 5 level select, 101 tutorial, 106 a result screen, 114 a level in play and 125 exit.
 * Saved data is read back from the "rec" record store, where record 1 holds a byte per unlocked
 * level, record 2 holds best scores and record 3 starts with the sound setting. Private fields and
 * methods are reached by reflection.
 */
package bowling;

import static bowling.Player.awaitState;
import static bowling.Player.bowl;
import static bowling.Player.call;
import static bowling.Player.canvas;
import static bowling.Player.frames;
import static bowling.Player.get;
import static bowling.Player.press;
import static bowling.Player.set;
import static bowling.Player.softKey;
import static bowling.Player.startStage;
import static bowling.Player.state;
import static bowling.Player.text;
import static bowling.Player.toMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** One test for each thing a player does with the game, played through its keys and soft keys. */
@RunWith(Phone.class)
public class GameTest {
    private static String[] menu() {
        // menuStates holds indexes into TextData.menuLabels, and only the first menuLength of them
        // are on screen.
        byte[] entries = (byte[]) get(canvas(), "menuStates");
        String[] labels = new String[(Integer) get(canvas(), "menuLength")];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = TextData.menuLabels[entries[i]];
        }
        return labels;
    }

    private static int menuCursor() {
        return (Integer) get(canvas(), "menuCursor");
    }

    private static byte[] record(int id) throws Exception {
        // false means the store is not created here, so this fails unless the game has already
        // saved. The finally block closes the store even when the record is missing.
        RecordStore store = RecordStore.openRecordStore("rec", false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    private static Thread gameThread() {
        return (Thread) get(BowlingCanvas.class, "gameThread");
    }

    @Test
    public void startsWithTheLogoThenTheTitleAndAKeyOpensTheMenu() {
        assertEquals(0, state());
        awaitState(1);
        press('1');
        awaitState(2);
    }

    @Test
    public void mainMenuCyclesThroughItsEntriesAndSelects() {
        toMenu();
        assertEquals(Arrays.asList("New Game", "High Scores", "Sound is On", "About", "Exit"), Arrays.asList(menu()));
        // '8' moves down and wraps after the fifth entry, giving cursors 1, 2, 3, 4 and then 0.
        // From 0, '2' wraps up to 4, and two presses of '6' from there give 1. Then '5' opens High
        // Scores.
        for (int i = 1; i <= 5; i++) {
            press('8');
            assertEquals(i % 5, menuCursor());
        }
        press('2');
        assertEquals(4, menuCursor());
        press('6');
        press('6');
        assertEquals(1, menuCursor());
        press('5');
        awaitState(4);
    }

    @Test
    public void aLevelWaitingForThePlayerDrawsAFrameEvery80Milliseconds() {
        toMenu();
        startStage(1);
        set(BowlingCanvas.class, "frameTime", Player.frameTime);
        frames(1);
        long start = System.currentTimeMillis();
        frames(10);
        // Both clocks read whole milliseconds, so one frame is left as margin.
        assertTrue(System.currentTimeMillis() - start >= 9 * 80);
    }

    @Test
    public void levelSelectBrowsesElevenLevelsAndKeepsLockedOnesShut() {
        toMenu();
        softKey("Select");
        awaitState(5);
        assertEquals(0, BowlingCanvas.currentStage);
        // The cursor stops at the last of eleven levels instead of wrapping, so twelve presses
        // leave it at 10. Eight presses of '2' then bring it to 2.
        for (int i = 0; i < 12; i++) {
            press('8');
        }
        assertEquals(10, BowlingCanvas.currentStage);
        for (int i = 0; i < 8; i++) {
            press('2');
        }
        assertEquals(2, BowlingCanvas.currentStage);
        assertTrue(text().contains("Bridge"));
        // Bridge is still locked, so after ten frames the game is still in Select Level.
        softKey("Start");
        frames(10);
        assertEquals(5, state());
        softKey("Back");
        awaitState(2);
    }

    @Test
    public void tutorialPlaysOneBallToGoodLuckAndReturnsToSelectLevel() {
        toMenu();
        startStage(0);
        assertTrue((Boolean) get(canvas(), "practiceMode"));
        bowl();
        awaitState(106);
        assertTrue(text().contains("Good Luck!"));
        press('5');
        awaitState(5);
    }

    @Test
    public void aLevelIsPlayedThroughTenScoredFrames() {
        toMenu();
        startStage(1);
        TenthFrame bowler = (TenthFrame) get(canvas(), "bowler");
        // '6' moves the bowler right of the screen centre at 64, and '4' moves it back left.
        press('6');
        int right = bowler.x;
        assertTrue(right > 64);
        press('4');
        assertTrue(bowler.x < right);
        bowl();
        assertTrue("the first ball knocked no pin", ((int[]) get(get(canvas(), "scorer"), "rollValues"))[0] != 0);
        // State 114 lasts while frames are left to bowl, so this loop plays out the rest of the
        // level.
        while (state() == 114) {
            bowl();
        }
        ScoreBoard scores = (ScoreBoard) get(canvas(), "scorer");
        for (int frame = 1; frame < 10; frame++) {
            // frameTotals are running totals, so each one is at least the one before it.
            assertTrue(Arrays.toString(scores.frameTotals), scores.frameTotals[frame] >= scores.frameTotals[frame - 1]);
        }
        assertTrue(scores.frameTotals[0] >= 0);
    }

    /** Frames 1 to 9 are recorded as bowled, then the tenth is played. */
    private static void playTenthFrameAfter(int pinsPerFrame) {
        ScoreBoard scores = (ScoreBoard) get(canvas(), "scorer");
        for (int frame = 1; frame < 10; frame++) {
            // Each frame's first roll is recorded, and a second roll only when it was not a
            // strike. Setting roundCount to 10 then jumps play to the tenth frame.
            scores.recordRoll(frame, true, pinsPerFrame);
            if (pinsPerFrame < 10) {
                scores.recordRoll(frame, false, pinsPerFrame);
            }
        }
        set(canvas(), "roundCount", 10);
        while (state() == 114) {
            bowl();
        }
    }

    @Test
    public void reachingTheTargetUnlocksTheNextLevelAndSavesTheBest() throws Exception {
        toMenu();
        startStage(1);
        // Nine strikes and a tenth frame reach the first level's target.
        playTenthFrameAfter(10);
        ScoreBoard scores = (ScoreBoard) get(canvas(), "scorer");
        assertTrue(scores.frameTotals[9] >= BowlingCanvas.levelTargets[0]);
        // Level 1's best sits in score slot 0 and its unlock flag is byte 1 of record 1.
        assertEquals(1, record(1)[1]);
        byte[] best = record(2);
        // The best score is stored high byte first, so a score of 270 is saved as {1, 14}, and (1
        // << 8) | 14 gives 270.
        assertEquals(scores.frameTotals[9], (best[0] & 255) << 8 | best[1] & 255);
        awaitState(5);
        assertEquals(2, BowlingCanvas.currentStage);
    }

    @Test
    public void belowTheTargetShowsTooBadAndKeepsAHigherBest() throws Exception {
        // Slot 0 already holds 200, so the lower score bowled here must leave it unchanged.
        call("saveStageScore", 0, 200);
        toMenu();
        startStage(1);
        playTenthFrameAfter(0);
        assertTrue(text().contains("Too Bad !"));
        assertEquals(0, record(1)[1]);
        assertEquals(200, call("getBestScore", 0));
        frames(30);
        press('5');
        awaitState(5);
    }

    @Test
    public void pauseResumesLeavesForTheMenuContinuesTogglesSoundAndExits() {
        toMenu();
        startStage(1);
        // "Menu" pauses the level and "Resume" takes it back to state 114. The pause menu's first
        // entry leaves for the main menu with the cursor on "Continue", which returns to stage
        // index 0. The second entry turns the sound off, and the entry after it exits.
        softKey("Menu");
        assertTrue(text().contains("Paused"));
        softKey("Resume");
        assertFalse((Boolean) get(canvas(), "paused"));
        assertEquals(114, state());

        softKey("Menu");
        press('5');
        awaitState(2);
        assertEquals("Continue", menu()[menuCursor()]);
        press('5');
        awaitState(114);
        assertEquals(0, canvas().stageIndex);

        softKey("Menu");
        press('6');
        press('5');
        assertEquals(0, BowlingCanvas.soundEnabled[0]);
        press('6');
        press('5');
        awaitState(125);
    }

    @Test
    public void highScoresShowTheSavedBestsOnTwoPages() {
        // Slots 2 and 7 get scores. Unsaved slots show 0, as for "Classic" on the first page.
        call("saveStageScore", 2, 150);
        call("saveStageScore", 7, 99);
        toMenu();
        press('8');
        press('5');
        awaitState(4);
        assertTrue(text().containsAll(Arrays.asList("Traps", "150", "Classic", "0")));
        press('8');
        assertTrue(text().containsAll(Arrays.asList("Bomb", "99", "Bolt")));
        // The pages do not wrap, so a further '8' on the last page stays at index 1.
        press('8');
        assertEquals(1, get(canvas(), "menuIndex"));
        press('2');
        assertTrue(text().contains("150"));
        press('5');
        awaitState(2);
    }

    @Test
    public void aboutShowsTheCreditsWithTheJarVersion() {
        toMenu();
        // From entry 0, '2' wraps to 4 and then moves to 3, which is About.
        press('2');
        press('2');
        press('5');
        awaitState(3);
        assertTrue(text().contains("Version 1.0.0"));
        press('8');
        press('8');
        press('8');
        // The credits stop at their third page, index 2.
        assertEquals(2, get(canvas(), "menuIndex"));
        assertTrue(text().contains("- Artist -"));
        press('5');
        awaitState(2);
    }

    @Test
    public void soundPlaysOnlyWhileTurnedOn() {
        toMenu();
        press('8');
        press('8');
        press('5');
        assertEquals("Sound is Off", menu()[2]);
        assertEquals(0, BowlingCanvas.soundEnabled[0]);
        set(BowlingCanvas.class, "currentSoundIndex", -1);
        press('2');
        press('5');
        awaitState(4);
        press('5');
        awaitState(2);
        assertEquals(-1, get(BowlingCanvas.class, "currentSoundIndex"));
        press('8');
        press('5');
        assertEquals("Sound is On", menu()[2]);
        assertEquals(17, get(BowlingCanvas.class, "currentSoundIndex"));
    }

    @Test
    public void exitSavesTheRecordsAndEndsTheMidlet() throws Exception {
        toMenu();
        // Two presses of '8' and '5' turn the sound off. The next two reach Exit, which must end
        // the game thread, save the sound setting in record 3 and end the MIDlet.
        press('8');
        press('8');
        press('5');
        press('8');
        press('8');
        press('5');
        gameThread().join(10000);
        assertFalse(gameThread().isAlive());
        assertEquals(0, record(3)[0]);
        assertTrue(Player.midletEnded());
    }

    @Test
    public void typingTheCodeUnlocksTheLevelOfTheNextDigit() throws Exception {
        toMenu();
        softKey("Select");
        awaitState(5);
        // Typing the code in Select Level sets byte 4 of record 1. The level five places down the
        // list then starts as stage index 4.
        for (char key : "37194".toCharArray()) {
            press(key);
        }
        assertEquals(1, record(1)[4]);
        for (int i = 0; i < 5; i++) {
            press('8');
        }
        softKey("Start");
        awaitState(114);
        assertEquals(4, canvas().stageIndex);
    }
}
