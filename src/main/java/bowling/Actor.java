package bowling;

abstract class Actor
{
	public byte hitFlag;

	//on-screen position
	public short pivotX, pivotY;
	public short spriteX, spriteY;
	
	public Sprite sprite = null;
	public short originX = 0, originY = 0;
	/**
	 * While this is above 0, tick does nothing at all; no state change, animation or update
	 * happens.
	 */
	public short stateTimer = 0;  //decrement state timer each frame

	protected byte state;
	protected byte nextState;

	public Actor() {}

	public void tick()
	{
		//decrement timer
		stateTimer--;
		if (stateTimer > 0)
			return;
		
		stateTimer = 0;
		
		//switch state if needed
		if (state != nextState)
		{
			state = nextState;
			enterState(state);
		}
		
		//advance sprite
		sprite.advance();
		//update sprite based on spriteX, spriteY and offset
		sprite.posX = (short)(spriteX - originX);
		sprite.posY = (short)(spriteY - originY);
		
		updateState();
	}
	
	// Schedule a state switch
	public void requestState(byte state)
	{
		// Clearing the timer makes the switch happen on the next tick, unless the caller sets
		// stateTimer again right after.
		this.nextState = state;
		stateTimer = 0;
	}
	
	public abstract void enterState(byte newState);

	public abstract void updateState();
}
