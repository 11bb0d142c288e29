/*
 * Drives a bowler figure through numbered states. onStateChange picks the animation for each state
 * as it is entered. In state 1, onTick moves the figure left or right from BowlingCanvas input and
 * keeps laneOffset at x minus the start position 64. States 3 and 5 wait for their animation to
 * end and then request 4 and 6, which take effect on the following update.
 */
package bowling;

class TenthFrame extends Frame
{
    /**
     * update uses animation when sprite is null, so this must run before the first update.
     */
    public void initAnimation() {
        animation = new AnimatedSprite((char) 0, (char) 0);
        animation.init((char) 0, (char) 0);
    }

    public void onTick() {
        int anim;

        switch(state)
        {
            case 1:
                // Input is read only on ticks where repaintNeeded is set; inputFlags 4 lowers x, 8
                // raises it, and any other value leaves x and the animation as they are.
                if(BowlingCanvas.repaintNeeded)
                {
                    if(BowlingCanvas.inputFlags == 4 ||
                       BowlingCanvas.inputFlags == 8)
                    {
                        if(BowlingCanvas.inputFlags == 4)
                            anim = 2;
                        else
                            anim = 1;

                        // Skipping init when animIndex already matches lets a held direction keep
                        // its running animation instead of reinitialising it every tick.
                        if(anim != animation.animIndex)
                            animation.init((char) 0, (char) anim);

                        // moves two units per tick, clamped to 22..107
                        if(BowlingCanvas.inputFlags == 4)
                        {
                            x--;
                            x--;
                            
                            // From x 23, two steps give 21, which this clamp lifts back to 22.
                            if(x < 22)
                                x = 22;
                        }
                        else
                        {
                            x++;
                            x++;
                            
                            // From x 106, two steps give 108, which this clamp lowers to 107.
                            if(x > 107)
                                x = 107;
                        }
                        
                        // This gives a lane offset from -42 to 43, for example x 22 gives -42 and
                        // the start value 64 gives 0.
                        laneOffset = x - 64;
                    }
                }
                else
                {
                    // On a tick without repaint, the animation is reinitialised with 0, 0.
                    animation.init((char) 0, (char) 0);
                    // Clearing the flags on a tick without repaint keeps an old key press from
                    // moving the bowler later.
                    BowlingCanvas.inputFlags = 0;
                }
                
                break;
                
            case 4:
                // While in state 4, animation index 4 is started again once it has ended.
                if(animation.animIndex == 4 && animation.ended)
                {
                    animation.init((char) 0, (char) 4);
                }
                
                break;
                
            case 3:
                // The request is applied on the next update, which then calls onStateChange with
                // 4.
                if(animation.ended)
                    setNextState((byte) 4);
                
                break;
                
            case 5:
                if (animation.ended) {
                    setNextState((byte) 6);
                }

                break;
        }
    }
    
    public void onStateChange(byte b)
    {
        switch(b)
        {
            case 0:
                animation.finished = false;
                
                break;
                
            case 2:
                animation.init((char) 0, (char) 0);
                
                break;
                
            case 4:
                animation.init((char) 0, (char) 4);
                animation.looping = true;
                
                break;
                
            case 3:
                // Only the animation's state and looping change, so the current animation index
                // keeps playing; with looping off, onTick waits for ended before requesting state
                // 4.
                animation.state = 3;
                animation.looping = false;
                
                break;
                
            case 1:
                // Entering state 1 puts the bowler back at 64, 110, so laneOffset starts at 0.
                x = 64;
                y = 110;
                
                laneOffset = x - 64;
                
                animation.init((char) 0, (char) 0);
                
                break;

            case 5:
                animation.init((char) 0, (char) 4);

                break;

            case 6:
                animation.init((char) 0, (char) 4);

                break;
        }
    }

    public TenthFrame() {
        state = 0;
        nextState = 0;
        // update draws at x - 21, y - 19, so the start position 64, 110 is drawn at 43, 91.
        drawOffsetX = 21;
        drawOffsetY = 19;
    }

    /**
     * Set only on entering state 1 and while moving in it; other states leave the last value in
     * place.
     */
    public int laneOffset;
    public int extra = 0;
}
