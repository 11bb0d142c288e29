/*
 * Runs one lane obstacle as a state machine. setKind picks its sprite and box, onTick moves it and
 * picks the next state from timers, sprite completion and random draws, and onStateChange places
 * it for its current state. frameCounter is a timer that many states reset and count, and variant
 * is reused as a lane column, an arc choice or a countdown depending on state. checkHit reads kind
 * and state together, so most obstacles act on the ball only in some states, such as lava in 15 or
 * 17 and fire in 18 or 19.
 */
package bowling;

/**
 * An obstacle on the lane. kind picks its sprite and is set once by setKind; state
 * drives its movement in onTick and its placement in onStateChange; checkHit decides what it does
 * to the ball.
 */
public class Bowler extends Frame {
    /**
     * Set at the end of setKind, even for an unknown kind.
     */
    public boolean ready = false;
    /**
     * Read as a column choice in states 4, 6, 8, 18 and 19, as an arc choice in states 14 and 15,
     * and as the countdown in state 23.
     */
    public int variant;
    /**
     * State that state 5 moves to on its next tick.
     */
    public byte nextState2;
    private int aimX;
    /**
     * Position computed by computeTrajectory and copied into x and y in state 14.
     */
    private int aimY;
    /**
     * Timer shared by states 14, 17 to 23 and 25; each of them, or the state leading into it, sets
     * it before it is counted.
     */
    private int frameCounter;

    /**
     * Loads the sprite and hit box for kind 0 to 8. An unknown kind keeps the current sprite
     * and sizes, but ready is still set.
     */
    public void setKind(byte kind) {
        this.kind = kind;

        // Sprite types do not follow kind order. Kind 2 loads type 14 and kind 3 loads type 13,
        // while kind 7 loads type 1 hidden.
        switch (this.kind) {
            case 0:
                this.enterBridge();
                break;
            case 1:
                this.enterTrap();
                break;
            case 2:
                this.enterRock();
                break;
            case 3:
                this.enterCarpet();
                break;
            case 4:
                this.enterLava();
                break;
            case 5:
                this.enterFire();
                break;
            case 6:
                this.enterBolt();
                break;
            case 7:
                this.enterBomb();
                break;
            case 8:
                this.enterPanic();
                break;
            default:
                break;
        }

        this.ready = true;
    }

    /**
     * halfWidth and halfHeight are the half-width and half-height of the box isTouching tests around
     * (x, y). Here a ball must be within 17 pixels sideways and 4 up or down.
     */
    private void enterBridge() {
        this.sprite = new Sprite((byte) 11);
        this.drawOffsetX = 20;
        this.drawOffsetY = 4;
        this.halfWidth = 18;
        this.halfHeight = 5;
    }

    private void enterTrap() {
        this.sprite = new Sprite((byte) 12);
        // Not looping, so the animation holds its last frame once it ends.
        this.sprite.loop = false;
        this.drawOffsetX = 9;
        this.drawOffsetY = 8;
        this.halfWidth = 8;
        this.halfHeight = 5;
    }

    private void enterCarpet() {
        this.sprite = new Sprite((byte) 13);
        this.drawOffsetX = 19;
        this.drawOffsetY = 4;
        this.halfWidth = 17;
        this.halfHeight = 4;
    }

    private void enterRock() {
        this.sprite = new Sprite((byte) 14);
        this.drawOffsetX = 13;
        this.drawOffsetY = 13;
        this.halfWidth = 14;
        this.halfHeight = 13;
    }

    private void enterLava() {
        this.sprite = new Sprite((byte) 15);
        this.drawOffsetX = 18;
        this.drawOffsetY = 18;
        this.halfWidth = 18;
        this.halfHeight = 18;
        // Lava starts its timer at zero.
        this.frameCounter = 0;
    }

    private void enterFire() {
        this.sprite = new Sprite((byte) 16);
        this.drawOffsetX = 6;
        this.drawOffsetY = 5;
        this.halfWidth = 8;
        this.halfHeight = 8;
    }

    private void enterBolt() {
        this.sprite = new Sprite((byte) 17);
        this.drawOffsetX = 52;
        this.drawOffsetY = 4;
        this.halfWidth = 50;
        // A 100-pixel-wide, 8-pixel-tall box: a ball must be within 49 pixels sideways and 3 up or
        // down.
        this.halfHeight = 4;
    }

    private void enterPanic() {
        this.sprite = new Sprite((byte) 18);
        this.drawOffsetX = 13;
        this.drawOffsetY = 8;
        this.halfWidth = 14;
        this.halfHeight = 8;
    }

    private void enterBomb() {
        this.sprite = new Sprite((byte) 1);
        this.sprite.active = false;
        // Five is also the starting count of the countdown in state 23.
        this.variant = 5;
    }

    /**
     * Gives the obstacle's position at tick frameCounter of its arc. x grows by 3 pixels a tick
     * times a speed taken from variant, and y adds startAngle times the tick plus bias times its
     * square to a base line. Variants 0 to 2 use speeds 1 to 3 from y 53, and higher variants use
     * speed variant - 2 from y 36. For variant 0 at tick 4, aimX is 12 + 1 * 3 * 4 = 24.
     */
    private void computeTrajectory() {
        int frame = this.frameCounter;
        int startAngle;
        int bias;

        if (this.variant > 2) {
            this.aimX = 12 + (this.variant - 2) * 3 * frame;
            this.aimY = 36;
            startAngle = -8192;
            bias = BowlingCanvas.divFixed(4096, 8192);
        } else {
            this.aimX = 12 + (this.variant + 1) * 3 * frame;
            this.aimY = 53;
            startAngle = BowlingCanvas.divFixed(20480, -16384);
            bias = BowlingCanvas.divFixed(4096, 16384);
        }

        int frameFixed = frame << 12;
        int frameSquared = BowlingCanvas.mulFixed(frameFixed, frameFixed);

        // fixed-point value with 12 fractional bits, rounded to the nearest whole unit
        int sum = BowlingCanvas.mulFixed(startAngle, frameFixed) + BowlingCanvas.mulFixed(bias, frameSquared) + 2048 & ~0xfff;
        // The shift drops the cleared fraction bits, turning the rounded sum into pixels.
        this.aimY += sum >> 12;
    }

    public void onTick() {
        switch (this.state) {
            // States 1 to 3 cycle in order, each leaving when its animation finishes;
            // onStateChange gives them animations 2, 1 and 0.
            case 1:
                if (this.sprite.finished) {
                    this.setNextState((byte) 2);
                }
                break;
            case 2:
                if (this.sprite.finished) {
                    this.setNextState((byte) 3);
                }
                break;
            case 3:
                if (this.sprite.finished) {
                    this.setNextState((byte) 1);
                }
                break;
            case 4:
                this.setNextState((byte) (BowlingCanvas.randomInt(3) + 1));
                break;
            case 5:
                this.setNextState(this.nextState2);
                break;
            case 10:
                this.sprite.active = true;
                this.x += 2;
                // Slides right 2 pixels a tick; past 133 it hides, restarts at 13 and sets
                // delayCounter to 4.
                if (this.x > 133) {
                    this.sprite.active = false;
                    this.x = 13;
                    this.delayCounter = 4;
                }
                break;
            case 12:
                // frameCounter is reset here rather than in state 14's setup, because state 14
                // reads it from its first tick.
                this.setNextState((byte) 14);
                this.frameCounter = 0;
                this.delayCounter = 2;
                break;
            case 14:
                this.computeTrajectory();
                this.x = (short) this.aimX;
                this.y = (short) this.aimY;
                // Hidden for arc ticks 0 and 1 and shown from tick 2; after 10 ticks the obstacle
                // goes to state 15.
                if (this.frameCounter > 1) {
                    this.sprite.active = true;
                }

                if (++this.frameCounter >= 10) {
                    this.setNextState((byte) 15);
                }
                break;
            case 15:
                if (this.sprite.finished) {
                    this.sprite.active = false;
                    // A variant below 3 goes through state 12, which draws variant from
                    // randomInt(3); otherwise it goes through state 16, which adds 3 to that draw.
                    if (this.variant < 3) {
                        this.setNextState((byte) 12);
                    } else {
                        this.setNextState((byte) 16);
                    }
                }
                break;
            case 16:
                this.setNextState((byte) 14);
                this.frameCounter = 0;
                this.delayCounter = 2;
                break;
            case 17:
            case 25:
                ++this.frameCounter;
                // Over any 32 ticks the counter takes each value 0 to 31 once, so the path repeats
                // exactly: 16 steps of 5 pixels right then 16 back left, while y falls by 16,
                // rises by 32 and falls by 16.
                if (this.frameCounter >= 32) {
                    this.frameCounter = 0;
                }

                if (this.frameCounter < 16) {
                    if (this.frameCounter < 8) {
                        this.y -= 2;
                    } else {
                        this.y += 2;
                    }

                    this.x += 5;
                } else {
                    if (this.frameCounter < 24) {
                        this.y += 2;
                    } else {
                        this.y -= 2;
                    }

                    this.x -= 5;
                }
                break;
            case 18:
                // Post-increment: entered with 0, the test sees 0 to 25, so state 18 lasts 26
                // ticks, as does state 19.
                if (this.frameCounter++ > 24) {
                    this.setNextState((byte) 19);
                }
                break;
            case 19:
                if (this.frameCounter++ > 24) {
                    this.setNextState((byte) 20);
                }
                break;
            case 20:
                // Pre-increment, so state 20 lasts 25 ticks, one fewer than states 18 and 19.
                if (++this.frameCounter > 24) {
                    this.setNextState((byte) 18);
                }
                break;
            case 21:
                // States 21 and 22 last 20 and 19 ticks, by the same post- and pre-increment
                // difference.
                if (this.frameCounter++ > 18) {
                    this.setNextState((byte) 22);
                }
                break;
            case 22:
                if (++this.frameCounter > 18) {
                    this.setNextState((byte) 21);
                }
                break;
            case 23:
                --this.frameCounter;
                // Variant drops by one every 24 ticks; from 5 it reaches 0 after 120 ticks and
                // moves to state 24, which hands straight on to state 0.
                if (this.frameCounter <= 0) {
                    --this.variant;
                    this.frameCounter = 24;
                    if (this.variant == 0) {
                        this.setNextState((byte) 24);
                    }
                }
                break;
            case 24:
                this.setNextState((byte) 0);
                break;
            default:
                break;
        }

    }

    /**
     * Branches on this.state, not on newState, which is not read here. Cases that place by variant
     * map 0, 1 and any other value to three fixed columns.
     */
    public void onStateChange(byte newState) {
        switch (this.state) {
            case 0:
                this.sprite.active = false;
                break;
            case 1:
                this.sprite.setAnim((byte) 2);
                break;
            case 2:
                this.sprite.setAnim((byte) 1);
                break;
            case 3:
                this.sprite.setAnim((byte) 0);
                break;
            case 4:
                // Variant 0 stands at x 45, any other value at 82.
                if (this.variant == 0) {
                    this.x = 45;
                } else {
                    this.x = 82;
                }

                this.y = 72;
                break;
            case 6:
                // Draws the column for this obstacle: 52, 64 or 76.
                this.variant = BowlingCanvas.randomInt(3);
                if (this.variant == 0) {
                    this.x = 52;
                } else if (this.variant == 1) {
                    this.x = 64;
                } else {
                    this.x = 76;
                }

                this.y = 72;
                this.sprite.setAnim((byte) 0);
                break;
            case 7:
            case 9:
            default:
                break;
            case 8:
                this.variant = BowlingCanvas.randomInt(3);
                if (this.variant == 0) {
                    this.x = 46;
                } else if (this.variant == 1) {
                    this.x = 63;
                } else {
                    this.x = 79;
                }

                this.y = 71;
                this.sprite.setAnim((byte) 0);
                this.sprite.active = true;
                break;
            case 10:
                this.x = 13;
                this.y = 75;
                this.sprite.setAnim((byte) 0);
                this.sprite.active = true;
                break;
            case 12:
                // Hides the obstacle between arcs and draws variant for the next arc from
                // randomInt(3).
                this.sprite.active = false;
                this.variant = BowlingCanvas.randomInt(3);
                break;
            case 14:
                this.sprite.loop = true;
                this.sprite.setAnim((byte) 0);
                break;
            case 15:
                // Nudges the obstacle 1 pixel down and plays animation 1 once, so state 15's wait
                // on finished ends with it.
                ++this.y;
                this.sprite.loop = false;
                this.sprite.setAnim((byte) 1);
                break;
            case 16:
                this.variant = BowlingCanvas.randomInt(3);
                // Adding 3 sends any draw of 0 or more into computeTrajectory's variant > 2
                // branch.
                this.variant += 3;
                break;
            case 17:
                this.frameCounter = 0;
                this.x = 36;
                this.y = 23;
                break;
            case 18:
            case 19:
                // Columns 42, 63 and 84; variant is not redrawn here, so it keeps whatever value
                // it already holds.
                if (this.variant == 0) {
                    this.x = 42;
                } else if (this.variant == 1) {
                    this.x = 63;
                } else {
                    this.x = 84;
                }

                this.y = 62;
                this.frameCounter = 0;
                this.sprite.setAnim((byte) 0);
                this.sprite.active = true;
                break;
            case 20:
                this.sprite.active = false;
                this.frameCounter = 0;
                break;
            case 21:
                this.x = 64;
                this.y = 75;
                this.sprite.setAnim((byte) 0);
                this.sprite.active = true;
                this.frameCounter = 0;
                break;
            case 22:
                this.sprite.active = false;
                this.frameCounter = 0;
                break;
            case 23:
                // Starts the countdown that onTick runs: 5 rounds of 24 ticks.
                this.variant = 5;
                this.frameCounter = 24;
                break;
            case 25:
                this.frameCounter = 0;
                this.x = 28;
                this.y = 60;
        }

    }

    /**
     * The comparisons are strict, so a ball exactly halfWidth or halfHeight away from (x, y) does
     * not touch.
     */
    public boolean isTouching(Ball ball) {
        // Example: an obstacle at x 64 with halfWidth 18 accepts ball screenX 47 to 81.
        return (ball.screenX > this.x - this.halfWidth && ball.screenX < this.x + this.halfWidth) && (ball.screenY > this.y - this.halfHeight && ball.screenY < this.y + this.halfHeight);
    }

    /**
     * Returns true when this obstacle acted on the ball. Most kinds stop the ball (state 4) and
     * play the pin animation 12 pixels up and left of it; which states and sounds apply depends on
     * kind.
     */
    public boolean checkHit(Ball ball) {
        boolean handled = false;
        boolean touching = this.isTouching(ball);

        switch (this.kind) {
            case 0:
                // The bridge inverts the usual test: a ball in the band from y 68 to 76 that is
                // outside the bridge's box is stopped, while a ball inside the box crosses;
                // outside the band nothing happens.
                if (ball.screenY <= 76 && ball.screenY >= 68 && !touching) {
                    ball.setNextState((byte) 4);
                    BowlingCanvas.playSoundEffect(5, 1);
                    handled = true;
                } else {
                    return false;
                }
                break;
            case 1:
                // A trap stops the ball in any state but 1, without starting the pin animation.
                if (touching && this.state != 1) {
                    ball.setNextState((byte) 4);
                    BowlingCanvas.playSoundEffect(5, 1);
                    handled = true;
                }
                break;
            case 2:
                if (touching) {
                    ball.setNextState((byte) 4);
                    // Ball.draw ends the ball's run with state 5 once this pin animation finishes.
                    ball.pinSprite.setAnim((byte) 1);
                    ball.pinSprite.posX = (short) (ball.screenX - 12);
                    ball.pinSprite.posY = (short) (ball.screenY - 12);
                    ball.pinSprite.active = true;
                    BowlingCanvas.playSoundEffect(6, 1);
                    handled = true;
                }
                break;
            case 3:
                if (touching) {
                    // The carpet does not stop the ball; it adds 1024 to speedX on every call
                    // while touching, so the push builds up over the contact.
                    ball.speedX += 1024;
                    handled = true;
                }
                break;
            case 4:
                // Lava acts only in states 15 and 17; it returns at once, which gives the same
                // result as setting handled.
                if ((this.state == 15 || this.state == 17) && touching) {
                    ball.setNextState((byte) 4);
                    ball.pinSprite.setAnim((byte) 1);
                    ball.pinSprite.posX = (short) (ball.screenX - 12);
                    ball.pinSprite.posY = (short) (ball.screenY - 12);
                    ball.pinSprite.active = true;
                    BowlingCanvas.playSoundEffect(6, 1);
                    return true;
                }
                break;
            case 5:
                // Fire acts in states 18 and 19, while it is shown; state 20 hides it.
                if ((this.state == 18 || this.state == 19) && touching) {
                    ball.setNextState((byte) 4);
                    ball.pinSprite.setAnim((byte) 1);
                    ball.pinSprite.posX = (short) (ball.screenX - 12);
                    ball.pinSprite.posY = (short) (ball.screenY - 12);
                    ball.pinSprite.active = true;
                    BowlingCanvas.playSoundEffect(9, 1);
                    return true;
                }
                break;
            case 6:
                // The bolt acts only in state 21, the shown half of its 21 and 22 cycle.
                if (this.state == 21 && touching) {
                    ball.setNextState((byte) 4);
                    ball.pinSprite.setAnim((byte) 1);
                    ball.pinSprite.posX = (short) (ball.screenX - 12);
                    ball.pinSprite.posY = (short) (ball.screenY - 12);
                    ball.pinSprite.active = true;
                    BowlingCanvas.playSoundEffect(10, 1);
                    handled = true;
                }
                break;
            case 7:
                // The bomb ignores touching: reaching state 24 sends the ball to state 7, its
                // blink and pin sequence, wherever the ball is.
                if (this.state == 24) {
                    ball.setNextState((byte) 7);
                    BowlingCanvas.playSoundEffect(8, 1);
                    handled = true;
                }
                break;
            case 8:
                // Panic acts only in state 25, while it swings along the 32-tick path.
                if (this.state == 25 && touching) {
                    ball.setNextState((byte) 4);
                    ball.pinSprite.setAnim((byte) 1);
                    ball.pinSprite.posX = (short) (ball.screenX - 12);
                    ball.pinSprite.posY = (short) (ball.screenY - 12);
                    ball.pinSprite.active = true;
                    BowlingCanvas.playSoundEffect(7, 1);
                    handled = true;
                }
                break;
            default:
                break;
        }

        return handled;
    }
}
