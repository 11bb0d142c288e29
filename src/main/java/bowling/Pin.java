package bowling;

class Pin extends Actor
{ 
	public byte pinType;
	public int worldX, worldY;  //position on the lane
	public int screenX, screenY;
	private int hitCounter = 0;
	public byte fallDirection;
	public int fallTimer;
	public byte animFrame;

	public static short pinSpotsScreen[][] = {
		  {48,15},{43,13},{53,13},{38,11},{48,11},{58,11},{33,10},{43,10},{53,10},{63,10} 
	};
	
	public static int pinSpotsWorld[][] = {
		  { 0, 3358720}, {-61440, 3604480}, {61440, 3604480}, {-122880, 3850240}, { 0, 3850240},
		  {122880, 3850240}, {-184320, 4096000}, {-61440, 4096000}, {61440, 4096000}, {184320, 4096000}
	};
	public static short pinSpotsRack[][] = {
		{48,14},{45,12},{51,12},{42,9},{48,10},{53,9},{39,7},{45,7},{50,7},{56,7}
	};
	
	public Pin()
	{
		state = 0;
		nextState = 0;
		originX = 8;
		originY = 7;
	}
	
	//set pin type and sprite for pin
    public void setLevel(byte pinType)
    {
    	sprite = new Sprite((byte)1);
    	pivotX = 6;
    	pivotY = 6;
    	this.pinType = pinType;
    }
    
    //switch pins to screen coords
    public void syncScreenPosition()
    {
    	//sync world coordinates
    	Bowling.worldX = worldX;
    	Bowling.worldY = worldY;
    	
    	//sync screen coordinates
    	Bowling.screenX = screenX;
    	Bowling.screenY = screenY;
    	
    	Bowling.computeScreenPos();
    	
    	//set pin world and screen coordinates to new position
    	worldX = Bowling.worldX;
    	worldY = Bowling.worldY;
    	screenX = Bowling.screenX;
    	screenY = Bowling.screenY;    	
    	
    	//set sprite position to screen position
    	spriteX = (short)screenX;
    	spriteY = (short)screenY;
    }

    @Override
    public void updateState()
	{
    	switch(state)
    	{
    	//when falling
    	case 2:
    		//change sequence when the fall animation is finished
    		if (sprite.finished)
        	{
            	requestState((byte) 3);
            	if (sprite.lastSequence == 3)
            		sprite.setSequence((byte)5);
            	else
            		sprite.setSequence((byte)6);
        	}
    		break;
    	}
	}
    
    @Override
    public void enterState(byte new_state)
    {
        switch(new_state)
        {
        case 0:
        	sprite.hidden = false;
            break;
        
        //place on the screen spot
        case 1:
            // pinType runs from 1 to 10; 0 would index out of bounds.
            spriteX = pinSpotsScreen[pinType - 1][0];
            spriteY = pinSpotsScreen[pinType - 1][1];
            sprite.setSequence((byte)1);
            break;
        
        //start the fall
        case 2:
        	sprite.setSequence(animFrame);
        	// Pushes the offset from the collision through the projection, so the sprite starts
        	// falling at its moved spot.
        	syncScreenPosition();
            break;
            
        case 3:
        	syncScreenPosition();
            break;
            
        //place on the lane spot
        case 4:
        	sprite.setSequence((byte)2);
        	// The timer is cleared so that a stale value from a past throw does not decide
        	// knock-over chances in reactToCollision.
        	fallTimer = 0;
        	worldX = pinSpotsWorld[pinType - 1][0];
        	worldY = pinSpotsWorld[pinType - 1][1];
        	syncScreenPosition();
        	break;
            
        case 5:
        	syncScreenPosition();
            break;
       
        //place on the rack spot
        case 6:
        	sprite.setSequence((byte)0);
        	spriteX = pinSpotsRack[pinType - 1][0];
    		spriteY = pinSpotsRack[pinType - 1][1];
    		break;   		
        }
    }	
}
