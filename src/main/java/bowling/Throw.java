/*
 * Simulates one bowling ball in 12-bit fixed point. launch sets the lateral and forward velocity
 * from aim, power and curve, then pre-rolls the ball. updateState moves the ball ten sub-steps per
 * update according to the Actor state, and enterState applies one-time effects when a state is
 * entered. Every position change goes through syncWithBowling, which uses Bowling's shared static
 * worldX/worldY/screenX/screenY fields and also sets the sprite position. paint draws the strike
 * and spare effect sprites while their hidden flag is true, and requests state 5 when the strike
 * animation finishes.
 */
package bowling;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Graphics;

class Throw extends Actor {
    public int offsetX;            // fixed‑point, 12 bits fractional
    public int travel;             // distance along lane (world units*4096)
    public int speed;              // lateral speed (fixed)
    public int step;               // forward speed (fixed)
    /**
     * Added to speed in each roll sub-step, but only once travel exceeds 1024000, which is 250
     * lane units.
     */
    public int spin;               // change of lateral speed per step (fixed)
    public int anchorX;            // screen X of the ball
    public int anchorY;            // screen Y of the ball

    /** Effect sprites drawn over the ball. */
    public Sprite strikeSprite;
    public Sprite spareSprite;
    /** Counts frames for the blinking animation. */
    private int frameCount = 0;

    public Throw() {
        state   = 0;
        nextState = 0;
        originX = 8;
        originY = 6;
    }

    /** Prepare the ball sprite and effect animations. */
    @Override
    public void load() {
        sprite = new Sprite((byte) 3);
        pivotX = 10;
        pivotY = 8;

        // Each effect sprite is set to animation state 0 and advanced once so its first frame is
        // ready before paint uses it.
        strikeSprite = new Sprite((byte) 11);
        strikeSprite.hidden = false;
        strikeSprite.requestState((byte) 0);
        strikeSprite.advance();

        spareSprite = new Sprite((byte) 12);
        spareSprite.hidden = false;
        spareSprite.requestState((byte) 0);
        spareSprite.advance();
    }

    /**
     * Launch the ball from the bowler position along the lane.
     *
     * @param startX   initial X position
     * @param feedType aiming input
     * @param shotType curve amount
     * @param power    throw strength
     */
    public void launch(int startX, short feedType, short shotType, short power) {
        offsetX = startX << 12;
        travel  = 0;

        // With 4096 as 1.0, feedType*32768 is feedType*8 units, so aimX is the lateral distance
        // from the start to the aimed point; speed then scales it by power.
        int aimX = feedType * 32768 - offsetX;
        int unit = Bowling.fixedDiv(4096000, 40960);
        int magF = power << 12;

        speed = Bowling.fixedMul(aimX, magF);
        speed = Bowling.fixedDiv(speed, 8192000);

        step  = Bowling.fixedMul(unit, magF);
        step  = Bowling.fixedDiv(step, 819200);

        // Pre-rolls in straight steps until the ball is 50 units (204800) down the lane; spin is
        // not applied here.
        while (travel < 204800) {
            offsetX += speed;
            travel  += step;
        }

        // 20480 is 5.0, so power 5 gives no curve. For example, power 8 gives radiusF 12288 (3.0),
        // and spin follows shotType times that; power below 5 flips the curve's sign.
        int radiusF = magF - 20480;
        spin = shotType * radiusF;
        spin = Bowling.fixedDiv(spin, 12582912);

        syncWithBowling();
    }

    /** Convert the world position to a screen position through Bowling. */
    private void syncWithBowling() {
        // computeScreenPos works on Bowling's static fields, so the world values are copied back
        // along with the screen result; the shared fields are overwritten on every call.
        Bowling.worldX  = offsetX;
        Bowling.worldY  = travel;
        Bowling.screenX = anchorX;
        Bowling.screenY = anchorY;
        Bowling.computeScreenPos();
        offsetX = Bowling.worldX;
        travel  = Bowling.worldY;
        anchorX = Bowling.screenX;
        anchorY = Bowling.screenY;
        spriteX = (short) anchorX;
        spriteY = (short) anchorY;
    }

    @Override
    public void updateState() {
        // choose sprite animation based on lane distance
        if (travel > 2048000) {
            sprite.requestState((byte) 2);
        } else if (travel > 1024000) {
            sprite.requestState((byte) 1);
        }

        switch (state) {
            case 2:
                roll();
                syncWithBowling();
                break;

            case 3:
                roll();
                syncWithBowling();
                break;

            case 4:
                roll();
                syncWithBowling();
                break;

            case 6:
                // Gutter roll moves only forward, ten sub-steps per update. On level 1, once
                // screen Y passes 56 it calls enterState(4) directly, possibly on several
                // sub-steps.
                for (int stepCount = 0; stepCount < 10; stepCount++) {
                    travel += step;
                    if (Bowling.gameCanvas.level == 1 && anchorY > 56) {
                        enterState((byte) 4);
                    }
                    if (travel > 4096000) {
                        requestState((byte) 5);
                        break;
                    }
                }
                syncWithBowling();
                break;

            case 7:                 // blink animation
                // For frames 1 to 7 the ball is hidden on odd counts and shown on even ones. From
                // frame 8 on, the strike animation starts 12 pixels up and left of the ball, and
                // its hidden flag is set true, which paint treats as draw.
                if (++frameCount < 8) {
                    if (frameCount % 2 == 0) {
                        sprite.hidden = false;
                    } else {
                        sprite.hidden = true;
                    }
                } else {
                    sprite.hidden = false;
                    strikeSprite.requestState((byte) 1);
                    strikeSprite.posX  = (short) (anchorX - 12);
                    strikeSprite.posY  = (short) (anchorY - 12);
                    strikeSprite.hidden = true;
                }
                break;
        }
    }

    /** Apply movement and gutter checks. */
    private void roll() {
        for (int stepCount = 0; stepCount < 10; stepCount++) {
            // Each of the ten sub-steps checks before moving: at 700 units state 2 becomes 3,
            // beyond 48 units either side the ball goes to state 6, and past 1000 units it
            // requests state 5.
            if (travel >= 2867200 && state == 2) {
                requestState((byte) 3);
            }

            if (offsetX < -196608 || offsetX > 196608) {
                requestState((byte) 6);
                break;
            }

            if (travel > 4096000) {
                requestState((byte) 5);
                break;
            }

            travel  += step;
            offsetX += speed;
            if (travel > 1024000) {
                speed += spin;
            }
        }
    }

    @Override
    public void enterState(byte value) {
        switch (value) {
            case 0:
                sprite.hidden      = false;
                strikeSprite.hidden = false;
                spareSprite.hidden  = false;
                break;

            case 1:
                sprite.requestState((byte) 0);
                offsetX = 0;
                // Puts the ball back at the centre, slightly behind the lane's start.
                travel  = -200;
                syncWithBowling();
                break;

            case 4:
                sprite.hidden = false;
                break;

            case 6:
                // place ball in gutter depending on lane side
                if (offsetX < 0) {
                    // Snaps the ball to 55 units on its side, outside the 48-unit limit, and
                    // clears speed and spin so the state 6 run goes straight.
                    offsetX = -225280;
                } else {
                    offsetX = 225280;
                }
                speed = 0;
                spin  = 0;
                Sound.playSound(5, 1);
                DeviceControl.stopVibra();
                break;

            case 7:
                sprite.hidden = true;
                spriteX = (short) anchorX;
                spriteY = (short) anchorY;
                frameCount = 0;
                break;
        }
    }

    /**
     * Draw the effect sprites.
     */
    public void paint(Graphics g,
                      int offsetX, int offsetY, 
                      int screenWidth, int screenHeight) {
        // The parameters offsetX and offsetY shadow the fields, so here they are the draw offset.
        // Both animations advance on every paint, but each sprite is drawn only while its hidden
        // flag is true.
        strikeSprite.advance();
        spareSprite.advance();
        if (strikeSprite.hidden) {
            strikeSprite.draw(g, offsetX, offsetY, screenWidth, screenHeight);

            // When the strike animation ends, it is rewound and switched off and the ball requests
            // state 5; the spare animation ends without a state change.
            if (strikeSprite.finished) {
                // reset animation and trigger state
                strikeSprite.requestState((byte) 0);
                strikeSprite.hidden    = false;
                requestState((byte) 5);
            }
    
        }

        if (spareSprite.hidden) {
            spareSprite.draw(g, offsetX, offsetY, screenWidth, screenHeight);
            if (spareSprite.finished) {
                spareSprite.requestState((byte) 0);
                spareSprite.hidden = false;
             
            }
        }
    }
}
