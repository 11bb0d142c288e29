/*
 * Checks Bowler.checkHit by placing a new obstacle of a given kind and state at (64, 72) and the
 * ball at a chosen screen point. The return value and ball.nextState show the effect. A ball that
 * is stopped gets state 4, one left alone keeps 2, and a bomb going off gives 7.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** What each kind of obstacle does to the ball (Bowler.checkHit). */
@RunWith(Phone.class)
public class ObstacleTest {
    private final Ball ball = new Ball();

    public ObstacleTest() {
        ball.initSprites();
    }

    /** An obstacle of the kind, in the state, at (64, 72); the ball rolls at (x, y). */
    private boolean hit(int kind, int state, int x, int y) {
        Bowler obstacle = new Bowler();
        obstacle.setKind((byte) kind);
        obstacle.state = (byte) state;
        obstacle.x = 64;
        obstacle.y = 72;
        // Each call resets these ball fields so one case does not leak into the next.
        ball.nextState = 2;
        ball.speedX = 0;
        ball.pinSprite.active = false;
        ball.screenX = x;
        ball.screenY = y;
        return obstacle.checkHit(ball);
    }

    @Test
    public void stoppingKindsStopATouchingBallOnlyWhileActive() {
        // kind, a state it hits in, a state it lets the ball by in
        int[][] kinds = {{1, 2, 1}, {2, 0, -1}, {4, 15, 14}, {5, 18, 20}, {6, 21, 22}, {8, 25, 0}};
        for (int[] kind : kinds) {
            String name = "kind " + kind[0] + " state " + kind[1];
            assertTrue(name, hit(kind[0], kind[1], 64, 72));
            assertEquals(name, 4, ball.nextState);
            // Twenty-eight pixels below the obstacle the ball no longer touches it, so it rolls
            // on.
            assertFalse(name, hit(kind[0], kind[1], 64, 100));
            assertEquals(name, 2, ball.nextState);
            if (kind[2] >= 0) {
                assertFalse(name, hit(kind[0], kind[2], 64, 72));
                assertEquals(name, 2, ball.nextState);
            }
        }
        // A kind 2 stop also shows the ball's pin sprite.
        hit(2, 0, 64, 72);
        assertTrue(ball.pinSprite.active);
    }

    @Test
    public void theBridgeDropsABallThatMissesItInItsRows() {
        // On the bridge in state 6, a ball at x 20 in the bridge's rows falls. At x 64 it is on
        // the bridge, and at y 90 it is outside its rows, so neither is affected.
        assertTrue(hit(0, 6, 20, 70));
        assertEquals(4, ball.nextState);
        assertFalse(hit(0, 6, 64, 70));
        assertFalse(hit(0, 6, 20, 90));
        assertEquals(2, ball.nextState);
    }

    @Test
    public void theCarpetPushesATouchingBallRight() {
        // The carpet reports a hit but only sets speedX to 1024, leaving the state at 2.
        assertTrue(hit(3, 8, 64, 72));
        assertEquals(1024, ball.speedX);
        assertEquals(2, ball.nextState);
    }

    @Test
    public void theBombGoesOffWhereverTheBallIsWhenItsCountdownEnds() {
        // The bomb ignores where the ball is: state 23 does nothing, while state 24 sets 7 even at
        // (200, 200).
        assertFalse(hit(7, 23, 200, 200));
        assertTrue(hit(7, 24, 200, 200));
        assertEquals(7, ball.nextState);
    }
}
