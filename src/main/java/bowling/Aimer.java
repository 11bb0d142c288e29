package bowling;

import javax.microedition.lcdui.Graphics;

class Aimer extends Frame {
    private int tickCounter = 0;
    public short step;
    public short aimOffset;
    public short sway;
    public short power;
    public int lineX;
    public short lastOffset;

    public Aimer() {
        this.state = 0;
        this.nextState = 0;
        this.drawOffsetX = 38;
        this.drawOffsetY = 18;
    }

    public void initGauge() {
        this.animation = new AnimatedSprite('\u0001', '\u0000');
        this.animation.init('\u0001', '\u0000');
    }

    public void draw(Graphics graphics, int originX, int originY, int padX, int padY) {
        if (this.state == 6) {
            graphics.setClip(0, 0, 128, 128);
            if (BowlingCanvas.currentStage >= 5 && BowlingCanvas.currentStage <= 7) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(0);
            }

            graphics.drawLine(this.lineX, 111, 64 + 3 * this.aimOffset, 40);
        }

    }

    public void onTick() {
        int rate;
        switch (this.state) {
            case 1:
                if (BowlingCanvas.inputFlags == 1) {
                    BowlingCanvas.inputFlags = 0;
                    this.setNextState((byte) 2);
                    this.delayCounter = 5;
                    BowlingCanvas.playSoundEffect(13, 1);
                }
                break;
            case 2:
                if (BowlingCanvas.inputFlags == 1) {
                    BowlingCanvas.inputFlags = 0;
                    this.setNextState((byte) 6);
                    this.delayCounter = 5;
                    BowlingCanvas.playSoundEffect(13, 1);
                } else {
                    ++this.tickCounter;
                    if (this.tickCounter >= 2) {
                        this.sway += this.step;
                        this.tickCounter = 0;
                    }

                    if (this.sway >= 3) {
                        this.sway = 3;
                        this.step = -1;
                    }

                    if (this.sway <= -3) {
                        this.sway = -3;
                        this.step = 1;
                    }

                    this.animation.init('\u0001', (char) (3 + this.sway));
                }
                break;
            case 3:
                if (BowlingCanvas.inputFlags == 1) {
                    BowlingCanvas.inputFlags = 0;
                    this.setNextState((byte) 4);
                    if (this.power == 12) {
                        BowlingCanvas.playSoundEffect(16, 1);
                    } else {
                        BowlingCanvas.playSoundEffect(18, 1);
                    }

                    this.delayCounter = 5;
                } else {
                    rate = 12 - this.power + 1;
                    if (rate > 4) {
                        rate = 4;
                    }

                    if (rate > 3) {
                        rate = 3;
                    }

                    ++this.tickCounter;
                    if (this.tickCounter >= rate) {
                        this.power += this.step;
                        this.tickCounter = 0;
                    }

                    if (this.power >= 12) {
                        this.power = 12;
                        this.step = -1;
                    }

                    if (this.power <= 7) {
                        this.power = 7;
                        this.step = 1;
                    }

                    this.animation.init('\u0001', (char) this.power);
                }
                break;
            case 6:
                if (BowlingCanvas.inputFlags == 1) {
                    BowlingCanvas.inputFlags = 0;
                    this.lastOffset = this.aimOffset;
                    this.setNextState((byte) 3);
                    this.delayCounter = 5;
                    BowlingCanvas.playSoundEffect(13, 1);
                } else {
                    this.lastOffset = this.aimOffset;
                    this.aimOffset += this.step;
                    if (this.aimOffset > 10) {
                        this.aimOffset = 10;
                        this.step = -1;
                    }

                    if (this.aimOffset < -10) {
                        this.aimOffset = -10;
                        this.step = 1;
                    }
                }
                break;
            case 4:
            case 5:
            default:
        }

    }

    public void onStateChange(byte newState) {
        switch (newState) {
            case 0:
                this.animation.finished = false;
                this.tickCounter = 0;
                this.step = 1;
                this.aimOffset = 0;
                break;
            case 1:
                BowlingCanvas.introDone = true;
                this.tickCounter = 0;
                this.step = 1;
                this.aimOffset = 0;
                break;
            case 2:
                BowlingCanvas.introDone = true;
                this.animation.finished = true;
                this.tickCounter = 0;
                this.step = 1;
                this.sway = 0;
                this.animation.init('\u0001', '\u0003');
                this.x = 72;
                this.y = 91;
                break;
            case 3:
                BowlingCanvas.introDone = true;
                this.animation.finished = true;
                this.tickCounter = 0;
                this.step = 1;
                this.power = 7;
                this.animation.init('\u0001', '\u0007');
                this.x = 72;
                this.y = 91;
                break;
            case 6:
                BowlingCanvas.introDone = true;
        }

    }
}
