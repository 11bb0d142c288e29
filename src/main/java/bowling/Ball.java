/*
 * Moves a bowling ball through a world whose positions are scaled by 4096 (12 fraction bits) and
 * turns that position into screen coordinates through the BowlingCanvas statics. launch aims the
 * ball and pre-rolls it; onTick then advances it by state: states 2 to 4 roll in ten substeps a
 * tick, state 6 slides straight down a gutter, and state 7 blinks before a pin animation.
 * onStateChange sets each state up, and draw runs the pin and splash effects, where a finished pin
 * animation moves the ball to state 5.
 */
package bowling;

import javax.microedition.lcdui.Graphics;

class Ball extends Frame {
    public int speedX;
    public int speedY;
    public int driftX;
    public int posX;
    public int posY;
    public int screenX;
    public int screenY;
    /**
     * pinSprite and splashSprite are advanced only in draw, so their finished flags change only
     * there.
     */
    public Sprite pinSprite;
    public Sprite splashSprite;
    private int blinkCount = 0;
    boolean pinDrawn;
    boolean splashDrawn;
    /**
     * Position of whichever effect sprite draw handled last; splash overwrites pin when both are
     * active.
     */
    int lastDrawX;
    int lastDrawY;

    public Ball() {
        this.state = 0;
        this.nextState = 0;
        this.drawOffsetX = 7;
        this.drawOffsetY = 8;
    }

    public void initSprites() {
        this.sprite = new Sprite((byte) 1);
        this.halfWidth = 10;
        this.halfHeight = 8;
        this.pinSprite = new Sprite((byte) 9);
        this.pinSprite.active = false;
        this.pinSprite.setAnim((byte) 0);
        // Loads animation 0's frame tables now, so row is set before the sprite is first drawn.
        this.pinSprite.advanceFrame();
        this.splashSprite = new Sprite((byte) 10);
        this.splashSprite.active = false;
        this.splashSprite.setAnim((byte) 0);
        this.splashSprite.advanceFrame();
    }

    public void launch(int startX, short aim, short spin, short power) {
        // startX is in whole units; the shift scales it, so startX 3 gives 12288.
        this.posX = startX << 12;
        this.posY = 0;
        // 40960 is ten units, so aim moves the target in ten-unit steps; speedX comes from the
        // sideways gap to that target times power.
        int diff = aim * 40960 - this.posX;
        int ratio = BowlingCanvas.divFixed(4096000, 40960);
        int powerFixed = power << 12;
        this.speedX = BowlingCanvas.mulFixed(diff, powerFixed);
        this.speedX = BowlingCanvas.divFixed(this.speedX, 8192000);
        this.speedY = BowlingCanvas.mulFixed(ratio, powerFixed);
        this.speedY = BowlingCanvas.divFixed(this.speedY, 819200);

        // Rolls the ball along its launch line until it is 50 units (204800) down the lane; the
        // speedY test keeps the loop from spinning when speedY is zero or negative.
        while (this.posY < 204800 && this.speedY > 0) {
            this.posX += this.speedX;
            this.posY += this.speedY;
        }

        // 24576 is six units, so a power of 6 gives no drift, and power 7 gives spin times 4096
        // before scaling.
        this.driftX = spin * (powerFixed - 24576);
        this.driftX = BowlingCanvas.divFixed(this.driftX, 12582912);
        this.syncToStatic();
    }

    /**
     * Round trip through the BowlingCanvas statics for computeScreenPosition. The values come back
     * to the same fields.
     */
    private void syncToStatic() {
        BowlingCanvas.worldX = this.posX;
        BowlingCanvas.worldY = this.posY;
        BowlingCanvas.screenX = this.screenX;
        BowlingCanvas.screenY = this.screenY;
        BowlingCanvas.computeScreenPosition();
        this.posX = BowlingCanvas.worldX;
        this.posY = BowlingCanvas.worldY;
        this.screenX = BowlingCanvas.screenX;
        this.screenY = BowlingCanvas.screenY;
        this.x = (short) this.screenX;
        this.y = (short) this.screenY;
    }

    public void onTick() {
        // Picks the ball's animation by distance, anim 1 past 250 units and anim 2 past 500; this
        // runs every tick before the state logic.
        if (this.posY > 2048000) {
            this.sprite.setAnim((byte) 2);
        } else if (this.posY > 1024000) {
            this.sprite.setAnim((byte) 1);
        }

        switch (this.state) {
            case 2:
            case 3:
            case 4:
                this.stepFlight();
                this.syncToStatic();
                break;
            case 5:
            default:
                break;
            case 6:
                // In the gutter only posY moves, because entering state 6 zeroes speedX and
                // driftX; past 1000 units the ball goes to state 5.
                for (int step = 0; step < 10; ++step) {
                    this.posY += this.speedY;
                    if (this.posY > 4096000) {
                        this.setNextState((byte) 5);
                        break;
                    }
                }

                this.syncToStatic();
                break;
            case 7:
                ++this.blinkCount;
                // Ticks 1 to 7 alternate visibility, shown on odd and hidden on even; from tick 8
                // the ball hides and the pin animation starts 12 pixels up and left of it.
                if (this.blinkCount < 8) {
                    if (this.blinkCount % 2 == 0) {
                        this.sprite.active = false;
                    } else {
                        this.sprite.active = true;
                    }
                } else {
                    this.sprite.active = false;
                    this.pinSprite.setAnim((byte) 1);
                    this.pinSprite.posX = (short) (this.screenX - 12);
                    this.pinSprite.posY = (short) (this.screenY - 12);
                    this.pinSprite.active = true;
                }
        }

    }

    private void stepFlight() {
        for (int step = 0; step < 10; ++step) {
            // Each substep checks the limits before moving, so the ball passes a limit by at most
            // one step. Past 700 units state 2 becomes 3, beyond 64 units either side the ball
            // drops into the gutter, and past 1000 units it reaches state 5.
            if (this.posY >= 2867200 && this.state == 2) {
                this.setNextState((byte) 3);
            }

            if (this.posX < -262144 || this.posX > 262144) {
                this.setNextState((byte) 6);
                break;
            }

            if (this.posY > 4096000) {
                this.setNextState((byte) 5);
                break;
            }

            this.posY += this.speedY;
            this.posX += this.speedX;
            // Spin bends the path only after 250 units, adding driftX to speedX on every substep
            // from then on.
            if (this.posY > 1024000) {
                this.speedX += this.driftX;
            }
        }

    }

    public void onStateChange(byte newState) {
        switch (newState) {
            case 0:
                this.sprite.active = false;
                this.pinSprite.active = false;
                this.splashSprite.active = false;
                break;
            case 1:
                this.sprite.setAnim((byte) 0);
                this.posX = 0;
                // Starts centred, 200 units before the lane origin.
                this.posY = -819200;
                this.syncToStatic();
                break;
            case 4:
                this.sprite.active = false;
                break;
            case 6:
                // Snaps the ball into the gutter at 84 units on the side it left by.
                if (this.posX < 0) {
                    this.posX = -344064;
                } else {
                    this.posX = 344064;
                }

                this.speedX = 0;
                this.driftX = 0;
                // Sound 5 plays only when the ball is visible and its state is not 4.
                if (this.sprite.active && this.state != 4) {
                    BowlingCanvas.playSoundEffect(5, 1);
                }
                break;
            case 7:
                this.sprite.active = true;
                this.x = (short) this.screenX;
                this.y = (short) this.screenY;
                this.blinkCount = 0;
        }

    }

    /**
     * Effect sprites advance here once per draw, before their finished flags are read.
     */
    public void draw(Graphics graphics, int originX, int originY, int padX, int padY) {
        this.pinSprite.advanceFrame();
        this.splashSprite.advanceFrame();
        if (this.pinSprite.active) {
            this.pinSprite.draw(graphics, originX, originY, padX, padY);
            this.pinDrawn = true;
            this.lastDrawX = this.pinSprite.posX;
            this.lastDrawY = this.pinSprite.posY;
            // A finished pin animation resets itself and ends the ball's run with state 5; a
            // finished splash only resets.
            if (this.pinSprite.finished) {
                this.pinSprite.setAnim((byte) 0);
                this.pinSprite.active = false;
                this.setNextState((byte) 5);
            }
        }

        if (this.splashSprite.active) {
            this.splashSprite.draw(graphics, originX, originY, padX, padY);
            this.splashDrawn = true;
            this.lastDrawX = this.splashSprite.posX;
            this.lastDrawY = this.splashSprite.posY;
            if (this.splashSprite.finished) {
                this.splashSprite.setAnim((byte) 0);
                this.splashSprite.active = false;
            }
        }

    }
}
