package bowling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** How the score board totals frames, given rolls as the game reports them. */
@RunWith(Phone.class)
public class ScoreBoardTest {
    private final ScoreBoard board = new ScoreBoard();

    public ScoreBoardTest() {
        board.initSprites();
        board.clearFrames();
    }

    /** A frame's second roll is reported as the pins down in the whole frame. */
    private void frame(int frame, int first, int bothRolls) {
        board.recordRoll(frame, true, first);
        if (first < 10) {
            board.recordRoll(frame, false, bothRolls);
        }
    }

    private int[] totals(int frames) {
        int[] totals = new int[frames];
        System.arraycopy(board.frameTotals, 0, totals, 0, frames);
        return totals;
    }

    @Test
    public void openFramesAddTheirPinsAndASpareWaitsForTheNextRoll() {
        frame(1, 3, 7);
        frame(2, 6, 10);
        assertArrayEquals(new int[] {7, -1}, totals(2));
        board.recordRoll(3, true, 4);
        assertArrayEquals(new int[] {7, 21, -1}, totals(3));
        board.recordRoll(3, false, 9);
        assertArrayEquals(new int[] {7, 21, 30}, totals(3));
    }

    @Test
    public void aStrikeWaitsForTwoRollsAndAStrikeAfterAStrikeForOne() {
        frame(1, 10, 10);
        frame(2, 10, 10);
        assertArrayEquals(new int[] {-1, -1}, totals(2));
        board.recordRoll(3, true, 5);
        assertArrayEquals(new int[] {25, -1, -1}, totals(3));
        board.recordRoll(3, false, 8);
        assertArrayEquals(new int[] {25, 43, 51}, totals(3));
    }

    @Test
    public void zeroRollsAreMarkedWithADash() {
        frame(1, 0, 0);
        frame(2, 0, 10);
        board.recordRoll(3, true, 2);
        assertArrayEquals(new int[] {0, 12}, totals(2));
        char[] first = (char[]) Player.get(board, "firstMarks");
        char[] second = (char[]) Player.get(board, "secondMarks");
        assertEquals("--", "" + first[0] + second[0]);
        assertEquals("-/2", "" + first[1] + second[1] + first[2]);
    }

    @Test
    public void theTenthFrameTakesItsBonusBallsBeforeTheScoreIsComplete() {
        for (int frame = 1; frame <= 9; frame++) {
            frame(frame, 10, 10);
        }
        board.recordRoll(10, true, 10);
        board.recordRoll(11, true, 10);
        assertFalse(board.scoreReady);
        board.recordRoll(12, true, 10);
        assertTrue(board.scoreReady);
        assertEquals(300, board.frameTotals[9]);

        board.clearFrames();
        for (int frame = 1; frame <= 9; frame++) {
            frame(frame, 0, 0);
        }
        frame(10, 7, 10);
        assertFalse(board.scoreReady);
        board.recordRoll(11, true, 4);
        assertTrue(board.scoreReady);
        assertEquals(14, board.frameTotals[9]);

        board.clearFrames();
        for (int frame = 1; frame <= 9; frame++) {
            frame(frame, 0, 0);
        }
        board.recordRoll(10, true, 10);
        frame(11, 3, 7);
        assertTrue(board.scoreReady);
        assertEquals(17, board.frameTotals[9]);
    }
}
