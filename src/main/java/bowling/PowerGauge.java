/*
 * Drives the on-screen aiming gauge. loadResource builds its sprite from a stream with a
 * little-endian header, and Actor's tick calls enterState and updateState as states change. In
 * state 1, held key actions 4 and 8 slide the marker left or right within columns 16 to 80 and
 * keep powerValue as its offset from column 48; releasing the key returns the sprite to sequence
 * 0. States 3 and 5 play an animation and move to 4 and 6 when it finishes.
 */
package bowling;

import java.io.InputStream;

class PowerGauge extends Actor
{
    public int powerValue;  //horizontal offset from the centre
    public int holdTicks, ticks = 0;
    
    public final static byte FLAG_NONE = 0;

    public PowerGauge()
    {
            state = 0;
            nextState = 0;
            originX = 16;
            originY = 12;
    }
    
	// Convert from two bytes to a short
    public int readShort(byte[] buffer, int offset, int length)
    {
    	// Reads little-endian, unlike Bowling.joinBytes; e.g. bytes 0x10, 0x01 give 16 + 256 =
    	// 272. Any length other than 2 returns -1.
    	int result = -1;
    	short lowByte, highByte;
    	
    	if (length == 2)
    	{
    		lowByte = (short)buffer[offset];
    		if (lowByte < 0)
    			lowByte += 256;
    		highByte= (short)buffer[offset + 1];
    		if (highByte < 0)
    			highByte += 256;
    		result = lowByte + (highByte << 8);
    	}
    	
    	return result;
    }
    
    void readFrames(InputStream is)
    {
    	byte[] header = null;
    	byte[] imageData = null;
    	int width = 0, height = 0, numFrames = 0, imageSize = 0;
           
        try
        {    	        	
    		// The header holds four shorts: width, height, frame count and image size; the image
    		// data after it is imageSize*2 bytes.
    		header = new byte[8];
    		is.read(header);
    	    width = readShort(header, 0, 2);
    	    height = readShort(header, 2, 2);
    	    numFrames = readShort(header, 4, 2);
    	    imageSize = readShort(header, 6, 2);
    	       	    	            	    
    	    imageData = new byte[imageSize * 2];
    	    is.read(imageData);
        }
        catch (Exception e)
        {
        	System.out.println(e);
        }
        
        // Runs even after a read failure, passing zeros or null data to the sprite.
        sprite.load(width, height, numFrames, imageData);
    }
    
    // Load resources
    public void loadResource(InputStream is)
    {
		// Load powergauge data
		sprite = new Sprite();
		sprite.spriteId = 0;
		sprite.setSequence((byte) 0);
		// The sprite must exist before readFrames, which loads into it.
		readFrames(is);
    }
    
    @Override
    public void updateState()
  	{
    	switch(state)
    	{
    	case 1:
    		// tos is the sequence shown before this tick, so the directional sequence (3 for
    		// action 4, 2 for action 8) is chosen only when leaving idle sequence 0.
    		byte tos = sprite.lastSequence;
            if (BowlingCanvas.keyHeld) 
            {
                if (BowlingCanvas.keyAction == 4  ||
                    BowlingCanvas.keyAction == 8)
                {
                	// key pressed
	                if (tos == 0)
	                {
	                    if (BowlingCanvas.keyAction == 4)
	                        sprite.setSequence((byte) 3);
	                    else
	                        sprite.setSequence((byte) 2);
	                }
	                if (BowlingCanvas.keyAction == 4) // -1;
	                {
		                spriteX--;
		                // The marker moves 2 pixels per tick, with the second step taken in the
		                // bound test; e.g. from 17 it goes to 15 and is clamped to 16, keeping
		                // powerValue between -32 and 32.
		                if (--spriteX < 16) 
		                    spriteX = 16;
	                }
	                else // 1;
	                {
		                spriteX++;
		                if (++spriteX > 80) 
		                    spriteX = 80;
	                }
                	powerValue = spriteX - 48;
                } 
            }
                
            if (BowlingCanvas.keyHeld == false)
                sprite.setSequence((byte) 0);
            break;
        case 3:
            // Sequence 4 is set non-looping on entry, so finished can become true and hand over to
            // state 4.
            if (sprite.finished)
                requestState((byte) 4);
            break;
            case 4:
                if ((sprite.lastSequence == 5) && sprite.finished)
                    sprite.setSequence((byte) 1);
                break;
            case 5:
            	if (sprite.finished)
            		requestState((byte) 6);
            	break;
    	}
  	}
    
    @Override
    public void enterState(byte new_state)
    {
            switch (new_state)
            {
                    case 0:
                            sprite.hidden = false;
                            break;
                    case 1:
                    	// Column 48 centres the marker, giving powerValue 0.
                    	spriteX = 16 + 32;
                        spriteY = 64 + 14;
                        powerValue = spriteX - 48;
                        sprite.setSequence((byte) 0);
                        break;
                    case 2:
                            sprite.setSequence((byte) 0);
                            break;
                    case 3:
                            sprite.setSequence((byte) 4);
                            sprite.looping = false;
                            break;
                    case 4:
                            sprite.setSequence((byte) 5);
                            sprite.looping = true;
                            break;
                    case 5:
                    	sprite.setSequence((byte) 7);
                    	break;
                    case 6:
                        sprite.setSequence((byte) 6);
                        break;
            }
    }
}
