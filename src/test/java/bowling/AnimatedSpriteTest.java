package bowling;

import static bowling.Player.pixel;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** How the bowler's animation draws a frame's parts from the image that ani.dat holds. */
@RunWith(Phone.class)
public class AnimatedSpriteTest {
    private static final int WHITE = 0xFFFFFFFF;
    private final Image screen = Image.createImage(128, 128);
    private final Graphics graphics = screen.getGraphics();

    @Test
    public void aFrameDrawsEachPartAtItsOwnSize() {
        // Painted at (0, 10), the bowler's first frame puts its 14x38 part at (14, 9).
        new AnimatedSprite((char) 0, (char) 0).paint(0, 10, 0, graphics);
        assertEquals(0xFF14145A, pixel(screen, 14, 9));
        assertEquals(0xFF14145A, pixel(screen, 27, 46));
        assertEquals(WHITE, pixel(screen, 28, 9));
        assertEquals(WHITE, pixel(screen, 14, 47));
    }

    @Test
    public void aStateWithNoFramesDrawsNothing() {
        AniLoader.animations[0].sequences[4] = new short[] {0};
        new AnimatedSprite((char) 0, (char) 4).paint(0, 10, 0, graphics);
        assertEquals(WHITE, pixel(screen, 14, 9));
    }
}
