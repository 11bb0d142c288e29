/*
 * Plays frame animations from sprite sheets whose tables sit on cMIDlet.gameCanvas, indexed by
 * sprite type and animation number. setAnim only records a request, and advanceFrame applies it on
 * its next call, then counts ticks per frame and sets row. draw clips to one cell and shifts the
 * sheet so that row shows at posX, posY.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    static short[] scaleTable = null;
    static short[] offsetTable = null;
    public boolean active = false;
    private Image image = null;
    public int cellWidth;
    public int cellHeight;
    public int frameWidth;
    public int row;
    public short posX;
    public short posY;
    public byte currentAnim;
    /**
     * Requested animation; it differs from currentAnim until advanceFrame loads it.
     */
    public byte nextAnim;
    public byte spriteType;
    public byte frameCount;
    public byte frameIndex;
    public byte[] frameDurations;
    public byte[] frameRows;
    public byte frameTick;
    public boolean loop = true;
    /**
     * Set when the last frame's time runs out and cleared only when a new animation loads, so with
     * loop on it stays true on later passes.
     */
    public boolean finished = false;

    public Sprite() {
        // -1 matches no animation, so the first advanceFrame loads animation 0's tables.
        this.currentAnim = -1;
        this.nextAnim = 0;
    }

    public Sprite(byte type) {

        // A frame width of 0 or less marks an unset type and is refused.
        if (cMIDlet.gameCanvas.spriteFrameWidths[type] <= 0) {
            throw new IllegalArgumentException("Bad sprite parameter!");
        }
        this.image = cMIDlet.gameCanvas.spriteImages[type];
        this.frameWidth = cMIDlet.gameCanvas.spriteFrameWidths[type];
        this.cellHeight = cMIDlet.gameCanvas.spriteCellHeights[type];
        this.cellWidth = cMIDlet.gameCanvas.spriteCellWidths[type];
        this.row = 0;
        this.spriteType = type;
        this.currentAnim = -1;
        this.nextAnim = 0;
    }

    public void advanceFrame() {
        try {
            // The call that switches animations also counts its tick toward the first frame.
            if (this.currentAnim != this.nextAnim) {
                this.frameRows = cMIDlet.gameCanvas.spriteFrameRows[this.spriteType][this.nextAnim];
                this.frameDurations = cMIDlet.gameCanvas.spriteFrameDurations[this.spriteType][this.nextAnim];
                this.frameCount = cMIDlet.gameCanvas.spriteFrameCounts[this.spriteType][this.nextAnim];
                this.frameIndex = 0;
                this.frameTick = 0;
                this.row = this.frameRows[this.frameIndex];
                this.currentAnim = this.nextAnim;
                this.finished = false;
            }

            ++this.frameTick;
            // Example: durations {2, 3} change frame on the 2nd tick; 3 ticks later the end is
            // reached, finished is set, and the sprite wraps to frame 0, or stays on frame 1 when
            // loop is off.
            if (this.frameTick >= this.frameDurations[this.frameIndex]) {
                ++this.frameIndex;
                if (this.frameIndex >= this.frameCount) {
                    this.finished = true;
                    if (this.loop) {
                        this.frameIndex = 0;
                    } else {
                        --this.frameIndex;
                    }
                }

                this.frameTick = 0;
                this.row = this.frameRows[this.frameIndex];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(new StringBuffer().append("Animation Step error: ").append(ex).toString());
        }

    }

    public void setAnim(byte anim) {
        this.nextAnim = anim;
    }

    public void draw(Graphics graphics, int originX, int originY, int padX, int padY) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        int dx = this.posX - originX;
        int dy = this.posY - originY;

        if (this.image != null) {
            // Starting each clip from the saved one keeps clipRect from narrowing the clip to the
            // intersection of successive cells.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            graphics.clipRect(dx, dy, this.cellWidth, this.cellHeight);
            // The sheet is drawn raised by row cells so that cell row lands at (dx, dy); row 2
            // with a cell height of 16 draws at dy - 32.
            graphics.drawImage(this.image, dx, dy - this.row * this.cellHeight, 0);
        }

        // On stage 9, type 17 is drawn four cells wide by repeating the cell three more times to
        // the right.
        if (cMIDlet.gameCanvas.stageIndex == 9 && this.spriteType == 17) {
            for (int tile = 1; tile < 4; ++tile) {
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                graphics.clipRect(dx + tile * this.cellWidth, dy, this.cellWidth, this.cellHeight);
                graphics.drawImage(this.image, dx + tile * this.cellWidth, dy - this.row * this.cellHeight, 0);
            }
        }

        // Restores the caller's clip.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
