package bowling;

public class ShotController
extends Frame {
    /**
     * Each of these three tables has one row per pin, read as row number - 1, so number must be 1 to
     * 10. Number 0 would index -1.
     */
    public static short[][] powerSizes = new short[][]{{64, 15}, {57, 13}, {71, 13}, {50, 11}, {64, 11}, {78, 11}, {43, 10}, {57, 10}, {71, 10}, {85, 10}};
    /**
     * The x values are symmetric about 0 and grouped in rows of 1, 2, 3 and 4 entries. Within a
     * group, every entry shares one y value.
     */
    public static int[][] startPositions = new int[][]{{0, 3358720}, {-81920, 3604480}, {81920, 3604480}, {-163840, 3850240}, {0, 3850240}, {163840, 3850240}, {-245760, 4096000}, {-81920, 4096000}, {81920, 4096000}, {245760, 4096000}};
    public static short[][] spinSizes = new short[][]{{63, 17}, {60, 14}, {66, 14}, {57, 11}, {63, 11}, {69, 11}, {54, 8}, {60, 8}, {66, 8}, {72, 8}};
    public byte number;
    public int startX;
    public int startY;
    public int screenX;
    public int screenY;
    public byte fallDirection;
    public int knockChance;
    public byte pendingAction;

    public ShotController() {
        this.state = 0;
        this.nextState = 0;
        this.drawOffsetX = 8;
        this.drawOffsetY = 7;
    }

    public void setNumber(byte newNumber) {
        this.sprite = new Sprite((byte) 0);
        this.halfWidth = 6;
        this.halfHeight = 6;
        this.number = newNumber;
    }

    /**
     * Values go out through the canvas fields and come back changed. screenX and screenY are also
     * narrowed to short for x and y.
     */
    public void syncState() {
        // hand the coordinates to the canvas for projection and read the results back
        BowlingCanvas.worldX = this.startX;
        BowlingCanvas.worldY = this.startY;
        BowlingCanvas.screenX = this.screenX;
        BowlingCanvas.screenY = this.screenY;
        BowlingCanvas.computeScreenPosition();
        this.startX = BowlingCanvas.worldX;
        this.startY = BowlingCanvas.worldY;
        this.screenX = BowlingCanvas.screenX;
        this.screenY = BowlingCanvas.screenY;
        this.x = (short)this.screenX;
        this.y = (short)this.screenY;
    }

    @Override
    public void onTick() {
        switch (this.state) {
            default: {
                break;
            }
            case 2: {
                // Waits for the current animation to end. The follow-up is 5 after animation 3 and
                // 6 after any other.
                if (!this.sprite.finished) break;
                this.setNextState((byte) 3);
                if (this.sprite.currentAnim == 3) {
                    this.sprite.setAnim((byte) 5);
                    break;
                }
                this.sprite.setAnim((byte) 6);
            }
        }
    }

    @Override
    public void onStateChange(byte newState) {
        switch (newState) {
            default: {
                break;
            }
            case 4: {
                this.sprite.setAnim((byte) 2);
                // Entering state 4 restarts the knock chance and resets the start point from the
                // pin's row before projecting.
                this.knockChance = 0;
                this.startX = startPositions[this.number - 1][0];
                this.startY = startPositions[this.number - 1][1];
                this.syncState();
                break;
            }
            case 6: {
                this.sprite.setAnim((byte) 0);
                this.x = spinSizes[this.number - 1][0];
                this.y = spinSizes[this.number - 1][1];
                break;
            }
            case 2: {
                this.sprite.setAnim(this.pendingAction);
                this.syncState();
                break;
            }
            case 0: {
                this.sprite.active = false;
                this.sprite.setAnim((byte) 0);
                break;
            }
            case 1: {
                this.x = powerSizes[this.number - 1][0];
                this.y = powerSizes[this.number - 1][1];
                this.sprite.setAnim((byte) 1);
                break;
            }
            case 3: {
                this.syncState();
                break;
            }
            case 5: {
                this.syncState();
            }
        }
    }
}
