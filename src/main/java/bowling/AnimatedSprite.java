package bowling;

import javax.microedition.lcdui.Graphics;

class AnimatedSprite {
    char type;
    char state;
    char lastState;
    public boolean finished = false;
    public byte animIndex;
    public short spriteX;
    public short spriteY;
    public boolean looping = true;
    public boolean ended = false;
    char frameTicks;
    char frameDuration;
    char sequenceStep;
    short frameIndex;

    public AnimatedSprite(char newType, char newState) {
        this.init(newType, newState);
    }

    private void setFrame(int frame) {
        this.frameDuration = (char) AniLoader.animations[this.type].frames[frame][0];
        this.frameTicks = '\u0000';
        this.frameIndex = (short)frame;
    }

    void init(char newType, char newState) {
        this.type = newType;
        this.state = newState;
        this.loadState();
        this.animIndex = (byte)(newState & 0xFF);
    }

    private void loadState() {
        short[] stateFrames = AniLoader.animations[this.type].sequences[this.state];
        short frameCount = stateFrames[0];
        this.sequenceStep = '\u0000';
        if (frameCount != 0) {
            this.setFrame(stateFrames[1]);
            this.ended = false;
        } else {
            this.frameIndex = -1;
        }
        this.lastState = this.state;
    }

    void advance(boolean enabled) {
        ++this.frameTicks;
        if (this.state != this.lastState) {
            this.loadState();
        } else if (this.frameTicks == this.frameDuration) {
            short[] stateFrames = AniLoader.animations[this.type].sequences[this.state];
            ++this.sequenceStep;
            if (this.sequenceStep == stateFrames[0] - 1) {
                this.ended = true;
            }
            if (this.sequenceStep == stateFrames[0]) {
                this.sequenceStep = 0;
            }
            if (stateFrames[0] != 0) {
                this.setFrame(stateFrames[this.sequenceStep + 1]);
            }
        }
    }

    void paint(int x, int y, int drawFlags, Graphics graphics) {
        if (this.type == '\u0000') {
            x += 14;
            y += 37;
        } else if (this.type == '\u0001') {
            x += 30;
            y += 28;
        } else if (this.type == '\u0002') {
            x += 72;
            y += 71;
        }
        AniRecord aniRecord = AniLoader.animations[this.type];
        if (this.frameIndex == -1) {
            return;
        }
        byte[] frameData = aniRecord.frames[this.frameIndex];
        // each part takes 4 bytes: part index, mirror bits, x offset, y offset
        int part = 0;
        while (part < frameData[1]) {
            AniPart aniPart = aniRecord.parts[frameData[6 + part * 4]];
            int partX = x + frameData[8 + part * 4];
            int mirrorX = (frameData[7 + part * 4] & 1) != 0 ? 16384 : 0;
            int partY = y + frameData[9 + part * 4];
            int mirrorY = (frameData[7 + part * 4] & 2) != 0 ? 32768 : 0;
            AniResources.drawClipped(partX, partY, aniPart.width, aniPart.height, aniRecord.imageIndex, aniPart.srcX, aniPart.srcY, mirrorX | mirrorY | drawFlags & 0xFFFF0000, graphics, this.type);
            ++part;
        }
    }
}
