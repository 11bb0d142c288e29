/*
 * Tests pin physics on the game's own pins and ball once the main menu is up, by calling the
 * canvas's private resolveBallHits directly. setUp stands every pin in state 4, sets the gauges to
 * power 12 with no sway, and rolls the ball straight at 10 units a tick. A pin that is knocked
 * gets nextState 2 and a fallDirection: 0 is straight back, and 1 and 2 are the two sides. setUp
 * is repeated inside a test to stand the pins up again.
 */
package bowling;

import static bowling.Player.call;
import static bowling.Player.canvas;
import static bowling.Player.get;
import static bowling.Player.toMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** How the rolling ball knocks pins over, and how falling pins take their neighbours with them. */
@RunWith(Phone.class)
public class PinTest {
    private static final int UNIT = 4096;
    private ShotController[] pins;
    private Ball ball;

    /** The game's own pins stand on the lane and its ball rolls straight at full power. */
    private void setUp() {
        // These are the canvas's live objects, so changes made here are what resolveBallHits sees.
        pins = (ShotController[]) get(canvas(), "pins");
        ball = (Ball) get(canvas(), "ball");
        ((Aimer) get(canvas(), "aimer")).power = 12;
        ((Aimer) get(canvas(), "aimer")).sway = 0;
        for (ShotController pin : pins) {
            // Each setNextState takes effect on the following update, so each pin passes through
            // state 0 before being stood up in 4.
            pin.setNextState((byte) 0);
            pin.update();
            pin.setNextState((byte) 4);
            pin.update();
        }
        ball.speedX = 0;
        ball.speedY = 10 * UNIT;
        ball.driftX = 100;
    }

    /** Puts the ball a little short of the head pin, the given distance to its side. */
    private void ballBeforeHeadPin(int side) {
        ball.posX = pins[0].startX + side * UNIT;
        ball.posY = pins[0].startY - 20 * UNIT;
        call("resolveBallHits");
    }

    @Test
    public void aBallRollingIntoThePinKnocksItStraightBack() {
        toMenu();
        setUp();
        int startY = pins[0].startY;
        ballBeforeHeadPin(0);
        assertEquals(2, pins[0].nextState);
        assertEquals(0, pins[0].fallDirection);
        // With power 12 the chance is 50 + 2 × 12 = 74.
        assertEquals(50 + 2 * 12, pins[0].knockChance);
        // A straight hit pushes the pin 32 units back, clears the ball's drift, shows the splash,
        // and leaves pin 1 standing.
        assertEquals(startY + 32 * UNIT, pins[0].startY);
        assertEquals(0, ball.driftX);
        assertTrue(ball.splashSprite.active);
        assertEquals(4, pins[1].nextState);
    }

    @Test
    public void aBallToOneSideKnocksThePinTheOtherWay() {
        toMenu();
        setUp();
        int startX = pins[0].startX;
        // A ball 15 units to the left gives direction 1 and moves the pin 16 units right. The
        // right side mirrors this.
        ballBeforeHeadPin(-15);
        assertEquals(1, pins[0].fallDirection);
        assertEquals(startX + 16 * UNIT, pins[0].startX);

        setUp();
        ballBeforeHeadPin(15);
        assertEquals(2, pins[0].fallDirection);
        assertEquals(startX - 16 * UNIT, pins[0].startX);
    }

    @Test
    public void aBallWideOfThePinsLeavesThemStanding() {
        toMenu();
        setUp();
        // Seventy units to the side the ball misses every pin.
        ballBeforeHeadPin(70);
        for (ShotController pin : pins) {
            assertEquals(4, pin.nextState);
        }
    }

    /** The head pin falls in the given direction, sure to hit what stands next to it. */
    private void headPinFalling(int fallDirection) {
        // With posY at 0 the ball is far from the pins, so only the falling head pin can knock
        // anything.
        ball.posY = 0;
        pins[0].setNextState((byte) 2);
        pins[0].update();
        pins[0].fallDirection = (byte) fallDirection;
        pins[0].knockChance = 200;
        call("resolveBallHits");
    }

    @Test
    public void aPinFallingStraightBackTakesBothNeighbours() {
        toMenu();
        setUp();
        headPinFalling(0);
        // A pin falling straight back topples pin 1 toward side 2 with pending action 3, and pin 2
        // toward side 1 with pending action 4. The head pin's knock chance is spent down to 0.
        assertEquals(2, pins[1].nextState);
        assertEquals(2, pins[1].fallDirection);
        assertEquals(3, pins[1].pendingAction);
        assertEquals(2, pins[2].nextState);
        assertEquals(1, pins[2].fallDirection);
        assertEquals(4, pins[2].pendingAction);
        assertEquals(0, pins[0].knockChance);
    }

    @Test
    public void aPinFallingSidewaysTakesOnlyTheNeighbourOnThatSide() {
        toMenu();
        setUp();
        headPinFalling(1);
        // Falling toward side 1 reaches only pins[2], so pins[1] stays standing.
        assertEquals(4, pins[1].nextState);
        assertEquals(2, pins[2].nextState);

        setUp();
        pins[2].setNextState((byte) 6);
        pins[2].update();
        headPinFalling(1);
        // A pin already in state 6 is not knocked again.
        assertEquals(6, pins[2].nextState);
    }
}
