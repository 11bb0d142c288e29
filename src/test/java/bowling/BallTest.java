/*
 * Drives a lone Ball without the game loop, checking where it goes after a launch. The constructor
 * puts the ball through state 1 with one update. launch() gives the start x, aim, spin and power,
 * then asks for state 2. rollUntil() calls update until a given state is reached. Positions and
 * speeds are counted in UNIT steps of 4096.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The ball's flight down the lane: straight, curving with spin, and into the gutter. */
@RunWith(Phone.class)
public class BallTest {
    private static final int UNIT = 4096;
    private final Ball ball = new Ball();

    public BallTest() {
        ball.initSprites();
        ball.setNextState((byte) 1);
        ball.update();
    }

    private void launch(int startX, int aim, int spin, int power) {
        ball.launch(startX, (short) aim, (short) spin, (short) power);
        ball.setNextState((byte) 2);
    }

    /** Updates the ball until it reaches the state, at most a thousand ticks. */
    private void rollUntil(int state) {
        // Capping the loop at a thousand ticks makes a ball that never reaches the state fail at
        // the assert instead of looping forever.
        for (int tick = 0; tick < 1000 && ball.state != state; tick++) {
            ball.update();
        }
        assertEquals(state, ball.state);
    }

    @Test
    public void aStraightBallReachesThePinsAndEndsPastTheLane() {
        launch(0, 0, 0, 12);
        // This is read before any update, so launch() itself has already placed the ball within 10
        // units of 50.
        assertEquals(50 * UNIT, ball.posY, 10 * UNIT);
        rollUntil(3);
        assertTrue(ball.posY >= 700 * UNIT);
        rollUntil(5);
        assertTrue(ball.posY > 1000 * UNIT);
        assertEquals(0, ball.posX);
    }

    @Test
    public void spinCurvesTheBallOnlyPastTheFirstQuarter() {
        launch(0, 0, 3, 12);
        int speedX = ball.speedX;
        // The loop stops once the ball is within ten ticks of travel of 250 units, so the check
        // below covers only the first quarter.
        while (ball.posY + 10 * ball.speedY <= 250 * UNIT) {
            ball.update();
        }
        assertEquals(speedX, ball.speedX);
        rollUntil(3);
        assertTrue(ball.speedX > speedX);
        assertTrue(ball.posX > 0);
    }

    @Test
    public void aBallLeavingTheLaneRollsStraightDownTheGutter() {
        // Aim 10 with spin 3 carries the ball off the lane into state 6. From the next update it
        // holds at 84 units with no sideways speed, until state 5.
        launch(0, 10, 3, 12);
        rollUntil(6);
        ball.update();
        assertEquals(84 * UNIT, ball.posX);
        assertEquals(0, ball.speedX);
        rollUntil(5);
        assertEquals(84 * UNIT, ball.posX);
    }

    /**
     * The timeout makes a zero-power launch that never returns fail rather than hang the run.
     */
    @Test(timeout = 10000)
    public void aThrowWithNoPowerStaysAtTheLine() {
        launch(0, 0, 0, 0);
        assertEquals(0, ball.posY);
    }
}
