/*
 * Keeps a ten-pin score sheet and draws it. recordRoll stores each roll as a pin count or a
 * strike/spare code, plus a display character, then computeTotals fills running totals for frames
 * whose bonus balls are known. The Frame state machine drives the display: state 1 holds a strike,
 * spare or zero animation pair, state 3 slides five frame boxes down from above the screen, and
 * state 2 leads to state 0, where everything is hidden. paintBoard draws either the active
 * animation pair or the visible five-box window with numbers, marks and totals. initSprites must
 * run before clearFrames or recordRoll, because it creates the arrays they fill.
 */
package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class ScoreBoard
extends Frame {
    // roll encoding: -1 not rolled yet, -2 strike, -3 spare
    private int[] rollValues;
    /**
     * Pins of each frame's second ball, -1 before it is rolled and -3 for a spare; there are
     * twelve slots so the tenth frame's extra balls can use slots 10 and 11.
     */
    private int[] secondRolls;
    /**
     * Running total up to and including each frame, -1 while it cannot be known; computeTotals
     * takes any set value as final and builds on it.
     */
    public int[] frameTotals;
    /**
     * Display characters per roll: a digit, '-' for zero, 'X' for a strike, '/' for a spare, or a
     * space when nothing is rolled.
     */
    private char[] firstMarks;
    private char[] secondMarks;
    /**
     * These ten sprites supply only positions and active flags; drawFrameBox and the text code in
     * paintBoard draw the boxes themselves.
     */
    public Sprite[] frameSprites;
    public Sprite zeroSprite;
    public Sprite strikeSprite;
    public Sprite strikeBackSprite;
    public Sprite dashSprite;
    public Sprite spareSprite;
    public Sprite spareBackSprite;
    /**
     * The pair chosen by the last recordRoll, or null when that roll needs no animation;
     * paintBoard draws only this pair while both are active.
     */
    private Sprite activeSpriteA = null;
    private Sprite activeSpriteB = null;
    public boolean flagged;
    /**
     * Frame number from setCurrentFrame; it picks which five of the ten boxes are shown and how
     * many get text.
     */
    public int frameCount;
    public boolean scoreReady;
    /**
     * Tick counter shared by states 1 and 3; every path into state 3 resets it to 0.
     */
    private int timer = 0;

    public ScoreBoard() {
        this.state = 0;
        this.nextState = 0;
        this.drawOffsetX = 13;
        this.drawOffsetY = 16;
    }

    /**
     * Creates the score arrays and all sprites, each inactive; clearFrames must follow to put the
     * "not rolled" codes in the arrays.
     */
    public void initSprites() {
        this.sprite = new Sprite((byte) 2);
        this.sprite.active = false;
        this.rollValues = new int[12];
        this.secondRolls = new int[12];
        this.frameTotals = new int[12];
        this.frameSprites = new Sprite[10];
        this.firstMarks = new char[12];
        this.secondMarks = new char[12];
        int i = 0;
        while (i < 10) {
            this.frameSprites[i] = new Sprite((byte) 2);
            this.frameSprites[i].setAnim((byte) 0);
            this.frameSprites[i].active = false;
            this.frameSprites[i].advanceFrame();
            ++i;
        }
        // The tenth box gets animation 1 in place of the 0 set in the loop, and is advanced again
        // like the others.
        this.frameSprites[9].setAnim((byte) 1);
        this.frameSprites[9].advanceFrame();
        this.zeroSprite = new Sprite((byte) 3);
        this.zeroSprite.setAnim((byte) 0);
        this.zeroSprite.advanceFrame();
        this.zeroSprite.posX = 36;
        this.zeroSprite.posY = 33;
        this.zeroSprite.active = false;
        this.strikeSprite = new Sprite((byte) 5);
        // strikeBackSprite is drawn behind strikeSprite in paintBoard, placed ten pixels to its
        // right.
        this.strikeBackSprite = new Sprite((byte) 4);
        this.strikeSprite.setAnim((byte) 0);
        this.strikeBackSprite.setAnim((byte) 0);
        this.strikeSprite.advanceFrame();
        this.strikeSprite.posX = 31;
        this.strikeBackSprite.posX = 41;
        this.strikeSprite.posY = 33;
        this.strikeBackSprite.posY = 33;
        this.strikeSprite.active = false;
        this.strikeBackSprite.active = false;
        this.dashSprite = new Sprite((byte) 6);
        this.dashSprite.advanceFrame();
        this.dashSprite.posX = 33;
        this.dashSprite.posY = 68;
        this.dashSprite.active = false;
        this.spareSprite = new Sprite((byte) 7);
        this.spareSprite.advanceFrame();
        this.spareSprite.posX = 20;
        this.spareSprite.posY = 67;
        this.spareSprite.active = false;
        this.spareBackSprite = new Sprite((byte) 8);
        this.spareBackSprite.advanceFrame();
        this.spareBackSprite.posX = 24;
        this.spareBackSprite.posY = 67;
        this.spareBackSprite.active = false;
    }

    /**
     * Sets all twelve slots to -1 and all marks to spaces, so computeTotals starts fresh and
     * paintBoard shows empty boxes.
     */
    public void clearFrames() {
        int i = 0;
        while (i < 12) {
            this.rollValues[i] = -1;
            this.secondRolls[i] = -1;
            this.frameTotals[i] = -1;
            // Char 32 is a space, which drawMark skips, leaving the cell blank.
            this.firstMarks[i] = 32;
            this.secondMarks[i] = 32;
            ++i;
        }
        this.scoreReady = false;
    }

    public void setCurrentFrame(int frame, boolean flagged) {
        this.frameCount = frame;
        this.flagged = flagged;
    }

    /**
     * Fills totals for up to three frames ending at the zero-based lastFrame, starting two frames
     * back so a strike waiting for two more balls can be settled. Example: a strike at index 0,
     * then 3 and 4 at index 1, with lastFrame 1: index 0 gets 10 + 3 + 4 = 17, then index 1 gets
     * 17 + 7 = 24.
     */
    private void computeTotals(int lastFrame) {
        try {
            int frame = lastFrame - 2;
            int firstFrame = frame < 0 ? 0 : frame;
            // Starts from the stored total of the frame just before the window, or 0 when the
            // window begins at the first frame.
            int total = firstFrame == 0 ? 0 : this.frameTotals[firstFrame - 1];
            frame = firstFrame;
            while (frame <= lastFrame) {
                // A frame already totalled is kept as is, and its total becomes the base for the
                // next one.
                if (this.frameTotals[frame] != -1) {
                    total = this.frameTotals[frame];
                } else {
                    // An open frame whose second ball is missing ends the pass, since no later
                    // frame can be totalled before it.
                    if (this.rollValues[frame] != -2 && this.secondRolls[frame] == -1) break;
                    if (this.rollValues[frame] == -2) {
                        total += 10;
                        // A strike in the window's last frame has no bonus balls yet, so the loop
                        // ends without storing its total.
                        if (frame + 1 > lastFrame) {
                            ++frame;
                            continue;
                        }
                        // Two strikes in a row also need the first ball of the frame after next;
                        // example X, X, 7 gives 10 + 10 + 7 = 27 for the first.
                        if (this.rollValues[frame + 1] == -2) {
                            total += 10;
                            // The third ball is not recorded yet, so this frame gets no total on
                            // this pass.
                            if (frame + 2 > lastFrame) {
                                ++frame;
                                continue;
                            }
                            if (this.rollValues[frame + 2] == -2) {
                                total += 10;
                            } else {
                                total += this.rollValues[frame + 2];
                            }
                            this.frameTotals[frame] = total;
                        } else {
                            // Strike followed by a spare: the spare's two balls add exactly 10, so
                            // its split is not needed.
                            if (this.secondRolls[frame + 1] == -3) {
                                total += 10;
                                this.frameTotals[frame] = total;
                                ++frame;
                                continue;
                            }
                            // The next frame has only its first ball, and a strike's bonus needs
                            // both, so this frame stays open.
                            if (this.secondRolls[frame + 1] == -1) {
                                ++frame;
                                continue;
                            }
                            total += this.rollValues[frame + 1] + this.secondRolls[frame + 1];
                            this.frameTotals[frame] = total;
                        }
                    } else if (this.secondRolls[frame] == -3) {
                        total += 10;
                        if (frame + 1 > lastFrame) {
                            ++frame;
                            continue;
                        }
                        if (this.rollValues[frame + 1] == -2) {
                            total += 10;
                        } else {
                            total += this.rollValues[frame + 1];
                        }
                        this.frameTotals[frame] = total;
                    } else {
                        total += this.rollValues[frame] + this.secondRolls[frame];
                        this.frameTotals[frame] = total;
                    }
                }
                ++frame;
            }
            // Slot 9 is the tenth frame; once it has a total, scoreReady is raised.
            if (this.frameTotals[9] != -1) {
                this.scoreReady = true;
            }
        } catch (Exception exception) {
            // Any exception is printed, and totals stored before it stay in place.
            exception.printStackTrace();
        }
    }

    /**
     * Turns the one-based frame into an index, stores the roll and its mark, picks the animation
     * pair and sound for a strike, spare or zero ball, then recomputes totals around that frame.
     */
    public void recordRoll(int frame, boolean firstRoll, int pinsDown) {
        frame += -1;
        this.activeSpriteA = null;
        this.activeSpriteB = null;
        if (firstRoll) {
            if (pinsDown == 10) {
                this.rollValues[frame] = -2;
                // Mark codes: 88 is 'X', 45 is '-', 47 is '/', and 48 + n is the digit n.
                this.firstMarks[frame] = 88;
                // A strike pairs strikeSprite with spareSprite and a spare pairs it with
                // spareBackSprite; paintBoard adds strikeBackSprite whenever strikeSprite comes
                // first.
                this.activeSpriteA = this.strikeSprite;
                this.activeSpriteB = this.spareSprite;
                BowlingCanvas.playSoundEffect(2, 1);
            } else {
                this.rollValues[frame] = pinsDown;
                if (this.rollValues[frame] == 0) {
                    this.firstMarks[frame] = 45;
                    this.activeSpriteA = this.zeroSprite;
                    this.activeSpriteB = this.dashSprite;
                    BowlingCanvas.playSoundEffect(15, 1);
                } else {
                    // For 7 pins this gives the character '7'.
                    this.firstMarks[frame] = (char)(48 + pinsDown);
                }
            }
        } else if (pinsDown == 10) {
            this.secondRolls[frame] = -3;
            this.secondMarks[frame] = 47;
            this.activeSpriteA = this.strikeSprite;
            this.activeSpriteB = this.spareBackSprite;
            BowlingCanvas.playSoundEffect(2, 1);
        } else {
            // pinsDown counts both rolls of the frame
            this.secondRolls[frame] = pinsDown - this.rollValues[frame];
            if (this.secondRolls[frame] == 0) {
                this.secondMarks[frame] = 45;
                this.activeSpriteA = this.zeroSprite;
                this.activeSpriteB = this.dashSprite;
                BowlingCanvas.playSoundEffect(15, 1);
            } else {
                this.secondMarks[frame] = (char)(48 + this.secondRolls[frame]);
            }
        }
        // computeTotals takes the zero-based index made above.
        this.computeTotals(frame);
    }

    /**
     * While the animation pair is active, only that pair is drawn and advanced, one step per call.
     * Otherwise it draws the five-box window, a border line at each screen edge, then frame
     * numbers, marks and totals. offsetX and offsetY shift only the text, not the boxes.
     */
    public void paintBoard(Graphics graphics, int offsetX, int offsetY, int viewWidth, int viewHeight) {
        try {
            if (this.activeSpriteA != null && this.activeSpriteA.active && this.activeSpriteB != null && this.activeSpriteB.active) {
                if (this.activeSpriteA == this.strikeSprite) {
                    this.strikeBackSprite.draw(graphics, 0, 0, viewWidth, viewHeight);
                }
                this.activeSpriteA.draw(graphics, 0, 0, viewWidth, viewHeight);
                this.activeSpriteA.advanceFrame();
                this.activeSpriteB.draw(graphics, 0, 0, viewWidth, viewHeight);
                this.activeSpriteB.advanceFrame();
                return;
            }
            int first;
            int last;
            // Frames 1 to 5 show boxes 0 to 4, frame 10 or later shows 5 to 9, and any other frame
            // shows the five boxes ending at it; for example, frameCount 7 shows boxes 2 to 6.
            if (this.frameCount <= 5) {
                first = 0;
                last = 5;
            } else if (this.frameCount >= 10) {
                first = 5;
                last = 10;
            } else {
                first = this.frameCount - 5;
                last = this.frameCount;
            }
            int lastShown = -1;
            for (int i = first; i < last; ++i) {
                if (!this.frameSprites[i].active) continue;
                this.drawFrameBox(graphics, i);
                lastShown = i;
            }
            // The edge lines at x 0 and 127 span the height of the last box drawn; the clip is
            // widened first so boxes still above the screen get them too.
            if (lastShown >= 0) {
                graphics.setColor(0, 36, 170);
                graphics.setClip(0, -100, 128, 228);
                Sprite sprite = this.frameSprites[lastShown];
                graphics.drawLine(0, sprite.posY, 0, sprite.posY + 30);
                sprite = this.frameSprites[lastShown];
                graphics.drawLine(127, sprite.posY, 127, sprite.posY + 30);
            }
            graphics.setClip(0, 0, 128, 128);
            // Text is drawn only for frames already reached, so the boxes after frameCount stay
            // empty.
            if (last > this.frameCount) {
                last = this.frameCount;
            }
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            int frame = first;
            while (frame < last) {
                if (this.frameSprites[frame].active) {
                    int boxX = this.frameSprites[frame].posX - offsetX;
                    int rowY = this.frameSprites[frame].posY - offsetY + 1;
                    // Frame numbers 1 to 9 are a single glyph; 10 goes through drawNumber, one
                    // pixel further left.
                    if (frame + 1 < 10) {
                        this.drawDigit(graphics, boxX + 4, rowY + 2, frame + 1);
                    } else {
                        this.drawNumber(graphics, boxX + 3, rowY + 2, frame + 1);
                    }
                    rowY += 12;
                    // In frames 1 to 9 a strike shows a single 'X' glyph (12) in the right-hand
                    // cell; otherwise both ball marks are drawn.
                    if (frame < 9) {
                        if (this.firstMarks[frame] == 'X') {
                            this.drawDigit(graphics, boxX + 16, rowY, 12);
                        } else {
                            this.drawMark(graphics, boxX + 4, rowY, this.firstMarks[frame]);
                            this.drawMark(graphics, boxX + 16, rowY, this.secondMarks[frame]);
                        }
                    } else {
                        // The tenth frame's three balls come from slots 9 to 11: after a strike,
                        // the next mark is firstMarks[10], then firstMarks[11] after a second
                        // strike or secondMarks[10] if not; with no strike, it is secondMarks[9]
                        // and then firstMarks[10].
                        this.drawMark(graphics, boxX + 1 + 1, rowY, this.firstMarks[9]);
                        if (this.firstMarks[9] == 'X') {
                            this.drawMark(graphics, boxX + 10 + 1, rowY, this.firstMarks[10]);
                            if (this.firstMarks[10] == 'X') {
                                this.drawMark(graphics, boxX + 18 + 1, rowY, this.firstMarks[11]);
                            } else {
                                this.drawMark(graphics, boxX + 18 + 1, rowY, this.secondMarks[10]);
                            }
                        } else {
                            this.drawMark(graphics, boxX + 10 + 1, rowY, this.secondMarks[9]);
                            this.drawMark(graphics, boxX + 18 + 1, rowY, this.firstMarks[10]);
                        }
                    }
                    // Totals sit ten pixels below the marks and appear only once computeTotals has
                    // set them.
                    if (this.frameTotals[frame] != -1) {
                        this.drawNumber(graphics, boxX + 6, rowY += 10, this.frameTotals[frame]);
                    }
                }
                ++frame;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Draws 0 to 999 without leading zeros, 6 pixels per digit; larger values draw nothing.
     * Example: 47 splits into 0, 4 and 7, starts at index 1, and draws '4' and then '7'.
     */
    private void drawNumber(Graphics graphics, int x, int y, int value) {
        if (value >= 1000) {
            return;
        }
        int[] digits = new int[3];
        int drawX = x;
        int drawY = y;
        digits[0] = value / 100;
        digits[1] = (value - digits[0] * 100) / 10;
        digits[2] = value - digits[0] * 100 - digits[1] * 10;
        int firstDigit = 0;
        int i = 0;
        while (i < 3) {
            if (digits[i] != 0) {
                firstDigit = i;
                break;
            }
            ++i;
        }
        // With every digit zero, firstDigit would stay 0 and draw "000"; this keeps only the last
        // digit.
        if (value == 0) {
            firstDigit = 2;
        }
        i = firstDigit;
        while (i < 3) {
            this.drawDigit(graphics, drawX, drawY, digits[i]);
            drawX += 6;
            ++i;
        }
        // drawDigit leaves a 5 by 7 clip, so the full screen clip is set back afterwards.
        graphics.setClip(0, 0, 128, 128);
    }

    // glyphs are stacked 7 pixels apart in one image strip
    private void drawDigit(Graphics graphics, int x, int y, int glyph) {
        // Clips to one 5 by 7 cell and shifts the strip up so glyph n falls inside it; glyphs 0 to
        // 9 are digits, then 10 '-', 11 '/' and 12 'X', as drawMark maps them.
        graphics.setClip(x, y, 5, 7);
        graphics.drawImage(cMIDlet.gameCanvas.digitImage, x, y - glyph * 7, 0);
    }

    /**
     * Any other character, such as the space set by clearFrames, draws nothing.
     */
    private void drawMark(Graphics graphics, int x, int y, char mark) {
        int glyph = 0;
        if (mark == '-') {
            glyph = 10;
        } else if (mark == '/') {
            glyph = 11;
        } else if (mark == 'X') {
            glyph = 12;
        } else if (Character.isDigit(mark)) {
            glyph = Character.digit(mark, 10);
        } else {
            return;
        }
        this.drawDigit(graphics, x, y, glyph);
    }

    /**
     * Fills a 26 by 32 box and outlines it; frames 1 to 9 get one cell at x + 12 for the second
     * ball, while the tenth gets a wider cell from x + 9, split at x + 17, for its extra balls.
     */
    private void drawFrameBox(Graphics graphics, int frame) {
        short x = this.frameSprites[frame].posX;
        short y = this.frameSprites[frame].posY;
        graphics.setColor(72, 255, 255);
        graphics.fillRect(x, y, 26, 32);
        graphics.setColor(0, 36, 170);
        if (frame != 9) {
            graphics.drawRect(x + 12, y + 11, 13, 10);
            graphics.fillRect(x + 12, y, 14, 11);
            graphics.drawLine(x, y + 11, x + 12, y + 11);
        } else {
            graphics.drawRect(x + 9, y + 11, 16, 10);
            graphics.drawLine(x + 17, y + 11, x + 17, y + 21);
            graphics.drawLine(x, y + 11, x + 15, y + 11);
            graphics.fillRect(x + 15, y, 11, 11);
        }
        graphics.drawLine(x, y, x + 25, y);
        graphics.drawLine(x, y, x, y + 31);
        graphics.drawLine(x + 25, y, x + 25, y + 31);
        graphics.drawLine(x, y + 31, x + 25, y + 31);
    }

    /**
     * Activates the current five-box window and spaces the boxes one sprite cell width minus one
     * apart from x 1, ready for state 3 to slide them down.
     */
    private void showFrames() {
        int first;
        int last;
        if (this.frameCount <= 5) {
            first = 0;
            last = 5;
        } else if (this.frameCount > 10) {
            first = 5;
            last = 10;
        } else {
            first = this.frameCount - 5;
            last = this.frameCount;
        }
        int i = first;
        while (i < last) {
            this.frameSprites[i].active = true;
            this.frameSprites[i].posX = (short)((i - first) * (cMIDlet.gameCanvas.spriteCellWidths[2] - 1) + 1);
            // Boxes start above the screen and slide down from there. With the constructor's
            // drawOffsetY of 16, that is y = -32.
            this.frameSprites[i].posY = (short)(-2 * this.drawOffsetY);
            ++i;
        }
        BowlingCanvas.playSoundEffect(14, 1);
    }

    @Override
    public void onTick() {
        // State 0 hides everything, 1 holds the roll animation, 3 slides the boxes in, and 2 moves
        // straight on to 0.
        switch (this.state) {
            default: {
                break;
            }
            case 0: {
                this.sprite.active = false;
                int i = 0;
                while (i < 10) {
                    this.frameSprites[i].active = false;
                    ++i;
                }
                this.activeSpriteA = null;
                this.activeSpriteB = null;
                break;
            }
            case 3: {
                int first;
                int last;
                if (this.frameCount <= 5) {
                    first = 0;
                    last = 5;
                } else if (this.frameCount > 10) {
                    first = 5;
                    last = 10;
                } else {
                    first = this.frameCount - 5;
                    last = this.frameCount;
                }
                // On its 25th tick after the reset, state 3 asks for state 2.
                if (++this.timer > 24) {
                    this.setNextState((byte) 2);
                }
                // slide the boxes down, slowing near the resting row
                int i = first;
                while (i < last) {
                    // Steps are 7 until close to the resting row, then 3, then 2, clamped at 37.
                    // From -32, nine steps of 7 reach 31, then 34, 36 and finally 37.
                    if (this.frameSprites[i].posY + 7 < 35) {
                        Sprite sprite = this.frameSprites[i];
                        sprite.posY = (short)(sprite.posY + 7);
                    } else if (this.frameSprites[i].posY + 3 < 37) {
                        Sprite sprite = this.frameSprites[i];
                        sprite.posY = (short)(sprite.posY + 3);
                    } else {
                        Sprite sprite = this.frameSprites[i];
                        sprite.posY = (short)(sprite.posY + 2);
                        if (this.frameSprites[i].posY > 37) {
                            this.frameSprites[i].posY = 37;
                        }
                    }
                    ++i;
                }
                break;
            }
            case 2: {
                this.setNextState((byte) 0);
                break;
            }
            // With a pair chosen, the animation is held for 19 ticks, then hidden and state 3
            // requested; with no pair, state 3 follows at once.
            case 1: {
                if (this.activeSpriteA != null && this.activeSpriteB != null) {
                    if (++this.timer > 18) {
                        this.setNextState((byte) 3);
                        this.activeSpriteA.active = false;
                        this.activeSpriteB.active = false;
                        this.timer = 0;
                        break;
                    }
                    break;
                }
                this.timer = 0;
                this.setNextState((byte) 3);
            }
        }
    }

    @Override
    public void onStateChange(byte newState) {
        switch (this.state) {
            default: {
                break;
            }
            case 2: {
                int i = 0;
                while (i < 10) {
                    this.frameSprites[i].active = false;
                    ++i;
                }
                break;
            }
            case 1: {
                if (this.activeSpriteA != null && this.activeSpriteB != null) {
                    this.activeSpriteA.active = true;
                    this.activeSpriteB.active = true;
                    this.timer = 0;
                    break;
                }
                this.setNextState((byte) 3);
                break;
            }
            case 3: {
                this.showFrames();
            }
        }
    }
}
