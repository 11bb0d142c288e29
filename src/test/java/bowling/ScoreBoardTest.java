/*
 * Drives ScoreBoard through recordRoll(frame, firstRoll, pins) and checks frameTotals, scoreReady
 * and the drawn marks. A second roll is given as the frame's running pin count, not the pins of
 * that ball. The tenth frame's bonus balls arrive as frames 11 and 12. A total of -1 means the
 * frame still waits for later rolls.
 */
package bowling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
        // A first roll of 10 is a strike, so no second roll is sent.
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

    /**
     * The tenth frame's three marks as the board draws them, each read off the screen by the
     * colour of a digit strip that gives every glyph its own blue.
     */
    private String tenthMarks() {
        // A 5 by 91 strip holds 13 glyphs of 7 rows each, and glyph g is pure blue g*16, from 0 to
        // 192.
        Image strip = Image.createImage(5, 13 * 7);
        Graphics graphics = strip.getGraphics();
        for (int glyph = 0; glyph < 13; glyph++) {
            graphics.setColor(0, 0, glyph * 16);
            graphics.fillRect(0, glyph * 7, 5, 7);
        }
        cMIDlet.gameCanvas.digitImage = strip;
        Image screen = Image.createImage(128, 128);
        board.setCurrentFrame(11, true);
        board.frameSprites[9].active = true;
        board.paintBoard(screen.getGraphics(), 0, 0, 128, 128);
        String marks = "";
        // Offsets 2, 11 and 19 sample one pixel inside each of the frame's three mark boxes, 2
        // further right and 16 rows down from the sprite.
        for (int x : new int[] {2, 11, 19}) {
            int colour = Player.pixel(screen, board.frameSprites[9].posX + x + 2, board.frameSprites[9].posY + 16);
            // Red and green of zero mean the pixel came from the strip, and blue/16 gives the
            // glyph index: blue 192 gives 12, which is X. Any other colour gives a space.
            marks += (colour & 0xFFFF00) == 0 ? "0123456789-/X".charAt((colour & 0xFF) / 16) : ' ';
        }
        return marks;
    }

    @Test
    public void openFramesAddTheirPinsAndASpareWaitsForTheNextRoll() {
        // Frame 1 is 3+4, so 7. Frame 2 is 6 then 4, a spare. The 4 rolled next gives 7+10+4=21,
        // and frame 3 ends on a running count of 9, giving 30.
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
        // Frame 1 is 10+10+5=25. The running count of 8 means a 3, so frame 2 is 25+10+5+3=43 and
        // frame 3 is 43+8=51.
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
        // Frame 2 is 0 then 10: a spare drawn as -/. The 2 that follows completes it at 0+10+2=12.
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
        // The tenth-frame strike and its first bonus still leave the score unready, and only the
        // second bonus completes 300.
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
        // The tenth frame is 7 then 3, a spare, so one bonus ball of 4 gives 10+4=14.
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
        // The bonus balls are 3, then a running count of 7, which is a 4. That gives 10+7=17 and
        // the marks X, 3, 4.
        frame(11, 3, 7);
        assertTrue(board.scoreReady);
        assertEquals(17, board.frameTotals[9]);
        assertEquals("X34", tenthMarks());
    }
}
