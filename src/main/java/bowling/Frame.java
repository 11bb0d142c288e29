/*
 * Subclasses supply onStateChange and onTick, and update drives them once per tick: it first
 * applies any pending state, then places the drawn image, then runs the tick logic. A positive
 * delayCounter skips that whole sequence until it counts down, and setNextState cancels the wait.
 * The image is either sprite or animation, and update dereferences animation whenever sprite is
 * null.
 */
package bowling;

/**
 * Base for a per-tick state machine: a requested state takes effect on the next update, then the
 * tracked sprite is moved to (x - drawOffsetX, y - drawOffsetY).
 */
abstract class Frame
{
    public void update()
    {
        // Cleared on every call, so changed is true only during the update that actually switched
        // state.
        changed = false;
        delayCounter--;
        
        if(delayCounter <=0)
        {
            // Clamping at zero stops the short from counting further down on every idle tick.
            delayCounter = 0;
            
            if(state != nextState)
            {
                changed = true;
                state = nextState;
                
                onStateChange(state);
            }
            
            if(sprite != null)
            {
                // Position and size are saved before the frame advances and moves, so they
                // describe the sprite as it was before this tick.
                prevX = sprite.posX;
                prevY = sprite.posY;
                prevWidth = sprite.cellWidth;
                prevHeight = sprite.cellHeight;
                
                sprite.advanceFrame();

                sprite.posX = (short)(x - drawOffsetX);
                sprite.posY = (short)(y - drawOffsetY);
            }
            else
            {
                animation.advance(true);
                animation.spriteX = (short)(x - drawOffsetX);
                animation.spriteY = (short)(y - drawOffsetY);
                // Without a sprite, prev holds the new position rather than the old one, and
                // prevWidth and prevHeight are left untouched.
                prevX = x - drawOffsetX;
                prevY = y - drawOffsetY;
            }
            
            onTick();
        }
    }
    
    public void setNextState(byte nextState)
    {
        this.nextState = nextState;
        // Zeroing the counter means the next update applies the state even if a delay was still
        // running.
        delayCounter = 0;
    }
    
    public abstract void onStateChange(byte newState);
    
    public abstract void onTick();

    public Frame() {
        sprite = null;
        animation = null;
        drawOffsetX = 0;
        drawOffsetY = 0;
        delayCounter = 0;
    }
    
    public int prevX;
    public int prevY;
    public int prevWidth;
    public int prevHeight;
    public Sprite sprite;
    public AnimatedSprite animation;
    public short x;
    public short y;
    public short drawOffsetX;
    public short drawOffsetY;
    public short halfWidth;
    public short delayCounter;
    protected byte state;
    protected byte nextState;
    public short halfHeight;
    public byte kind;
    public boolean changed;
}
