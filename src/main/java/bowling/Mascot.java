/*
 * Models one lane obstacle whose kind, chosen by setState, fixes its sprite, its hit box and the
 * collision rule that handleCollision applies. updateState moves or animates the sprite and calls
 * requestState to change state. enterState, keyed on the current state field, places the sprite
 * and resets step or round. The fields step and round are shared by these methods: step counts
 * ticks or hop frames, and round picks a lane column, a hop family or a countdown. handleCollision
 * tests the Throw's anchor against the box from isInRange and the current state, then redirects
 * the ball, plays a sound or speeds it up.
 */
package bowling;

/**
 * Lane obstacle. setState picks its kind, sprite and hit box, updateState animates it and
 * handleCollision decides what happens to a ball that reaches it.
 */
class Mascot extends Actor
{
	/**
	 * Set by every setState call, including values outside 0 to 8.
	 */
	public boolean started = false;
	public int round;
	/**
	 * State that updateState requests while in state 5.
	 */
	public byte pendingAction;

	/**
	 * Hop position that computeTarget writes and state 14 copies into the sprite.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Tick counter shared by several states; computeTarget also reads it as the hop frame.
	 */
	private int step;

	public Mascot()
	{
	}

	public void setState(byte state)
	{
		// hitFlag keeps the kind so handleCollision can pick its rule; values outside 0 to 8 leave
		// the sprite and box unchanged.
		hitFlag = state;

		switch (hitFlag)
		{
			case 0:
				configureStage0();
			break;
			case 1:
				configureStage1();
			break;
			case 2:
				configureStage3();
			break;
			case 3:
				configureStage2();
			break;
			case 4:
				configureStage4();
			break;
			case 5:
				configureStage5();
			break;
			case 6:
				configureStage6();
			break;
			case 7:
				configureStage7();
			break;
			case 8:
				configureStage8();
			break;
		}

		started = true;
	}

	private void configureStage0()
	{
		sprite = new Sprite((byte)13);
		originX = 20;
		originY = 3;
		// pivotX and pivotY are the half-width and half-height that isInRange uses; originX and
		// originY are not read in this class.
		pivotX = 18;
		pivotY = 5;
	}

	private void configureStage1()
	{
		sprite = new Sprite((byte)14);
		sprite.looping = false;
		originX = 8;
		originY = 3;
		pivotX = 6;
		pivotY = 4;
	}

	private void configureStage2()
	{
		sprite = new Sprite((byte)15);
		originX = 16;
		originY = 3;
		pivotX = 14;
		pivotY = 4;
	}

	private void configureStage3()
	{
		sprite = new Sprite((byte)16);
		originX = 16;
		originY = 13;
		pivotX = 12;
		pivotY = 4;
	}

	private void configureStage4()
	{
		sprite = new Sprite((byte)17);
		originX = 16;
		originY = 13;
		pivotX = 12;
		pivotY = 4;
		// Kind 4 also clears step, which its hop states use as the frame count.
		step = 0;
	}

	private void configureStage5()
	{
		sprite = new Sprite((byte)18);
		originX = 8;
		originY = 9;
		pivotX = 8;
		pivotY = 6;
	}

	private void configureStage6()
	{
		sprite = new Sprite((byte)19);
		originX = 40;
		originY = 3;
		pivotX = 40;
		pivotY = 4;
	}

	private void configureStage8()
	{
		sprite = new Sprite((byte)20);
		originX = 12;
		originY = 7;
		pivotX = 12;
		pivotY = 6;
	}

	private void configureStage7()
	{
		// Kind 7 sets no pivot because its collision rule ignores the hit box.
		sprite = new Sprite((byte)3);
		sprite.hidden = false;
		round = 5;
	}

	/**
	 * Turns step t and round into a hop position: targetX starts at 12 and moves 2*(round-2) or
	 * 2*(round+1) pixels per frame, so round 0 at t=3 gives 18. targetY is a base row of 16 or 33
	 * plus the arc term y*t+z*t*t.
	 */
	private void computeTarget()
	{
		int t = step;
		int y;
		int z;
		if (round > 2)
		{
			targetX = 12 + (round - 2) * 2 * t;
			targetY = 16;
			y = -8192;
			z = Bowling.fixedDiv(4096, 8192);
		}
		else
		{
			targetX = 12 + (round + 1) * 2 * t;
			targetY = 33;
			y = Bowling.fixedDiv(20480, -16384);
			z = Bowling.fixedDiv(4096, 16384);
		}

		// Parabolic hop in 12-bit fixed point, rounded to whole pixels.
		int v = t << 12;
		int accel = Bowling.fixedMul(v, v);
		int arcOffset = Bowling.fixedMul(y, v);
		int arcTerm = Bowling.fixedMul(z, accel);
		int sum = arcOffset + arcTerm;
		sum += 2048;
		// Adding half a unit and then clearing the 12 fraction bits rounds to the nearest pixel,
		// with halves going up: 6144 becomes 8192, raising targetY by 2, and -2048 becomes 0.
		sum = sum & 0xFFFFF000;
		targetY += sum >> 12;
	}

	public void updateState()
	{
		switch (state)
		{
			// Cycles through its three animations.
			case 1:
				if (sprite.finished)
				{
					requestState((byte)2);
					break;
				}
			break;
			case 2:
				if (sprite.finished)
				{
					requestState((byte)3);
					break;
				}
			break;
			case 3:
				if (sprite.finished)
				{
					requestState((byte)1);
					break;
				}
			break;
			case 4:
				// Adds 1 to Bowling.randomInt(3) to pick the next animation state.
				requestState((byte)(1 + Bowling.randomInt(3)));
			break;
			case 5:
				requestState(pendingAction);
			break;
			case 10:
				sprite.hidden = true;
				// Moves right one pixel per tick with hidden set; past 78 it jumps back to 22,
				// clears hidden and sets stateTimer to 10.
				spriteX++;
				if (spriteX > 78)
				{
					sprite.hidden = false;
					spriteX = 22;
					stateTimer = 10;
				}
			break;
			case 12:
				requestState((byte)14);
				// Clearing step here makes the hop in state 14 start at frame 0.
				step = 0;
				stateTimer = 2;
			break;
			case 14:
				// Each tick puts the sprite at the hop position for the current step and sets
				// hidden from frame 2 on; after ten ticks (steps 0 to 9) it moves to landing state
				// 15.
				this.computeTarget();
				spriteX = (short)targetX;
				spriteY = (short)targetY;
				if (step > 1)
				{
					sprite.hidden = true;
				}
				step++;
				if (step >= 10)
				{
					requestState((byte)15);
					break;
				}
			break;
			case 15:
				if (sprite.finished)
				{
					sprite.hidden = false;
					// Below 3, the short hop family repeats through state 12, which draws a new
					// round; otherwise state 16 sets round to Bowling.randomInt(3) plus 3 for the
					// other branch of computeTarget.
					if (round < 3)
					{
						requestState((byte)12);
						break;
					}
					requestState((byte)16);
					break;
				}
			break;
			case 16:
				requestState((byte)14);
				step = 0;
				stateTimer = 2;
			break;
			case 17:
			case 25:
				// A 24-tick loop: 12 ticks moving right 5 pixels each (60 in all) while spriteY
				// drops 6 and rises 6, then 12 ticks back left the same way, so the sprite ends
				// where it began.
				step++;
				if (step >= 24)
				{
					step = 0;
				}
				if (step < 12)
				{
					if (step < 6)
					{
						spriteY--;
					}
					else
					{
						spriteY++;
					}
					spriteX += 5;
				}
				else
				{
					if (step < 18)
					{
						spriteY++;
					}
					else
					{
						spriteY--;
					}
					spriteX -= 5;
				}
			break;
			case 18:
				// The post-increment compares the old value, so from step 0 the switch comes on
				// the 26th tick; state 20 increments first and switches on the 25th.
				if (step++ > 24)
				{
					requestState((byte)19);
					break;
				}
			break;
			case 19:
				if (step++ > 24)
				{
					requestState((byte)20);
					break;
				}
			break;
			case 20:
				step++;
				if (step > 24)
				{
					requestState((byte)18);
					break;
				}
			break;
			case 21:
				// Same pattern with a limit of 18: 20 ticks in state 21 and 19 in state 22.
				if (step++ > 18)
				{
					requestState((byte)22);
					break;
				}
			break;
			case 22:
				step++;
				if (step > 18)
				{
					requestState((byte)21);
					break;
				}
			break;
			case 23:
				// Lowers round once every 24 ticks; entered with round 5 and step 24, it reaches
				// round 0 and requests state 24 after 120 ticks.
				step--;
				if (step <= 0)
				{
					round--;
					step = 24;
					if (round == 0)
					{
						requestState((byte)24);
					}
					break;
				}
			break;
			case 24:
				requestState((byte)0);
			break;
		}
	}

	/**
	 * Sets up the state held in this.state by choosing its sequence, position and hidden flag, and
	 * resets step or round where that state's updateState branch counts them.
	 */
	public void enterState(byte state)
	{
		switch (this.state)
		{
			case 0:
				sprite.hidden = false;
			break;
			case 1:
				sprite.setSequence((byte)2);
			break;
			case 2:
				sprite.setSequence((byte)1);
			break;
			case 3:
				sprite.setSequence((byte)0);
			break;
			case 4:
				// Lane column from round: 0 gives x 32, any other value gives 64.
				if (round == 0)
				{
					spriteX = 32;
				}
				else
				{
					spriteX = 64;
				}
				spriteY = 50;
			break;
			case 6:
				// round picks one of three columns, 36, 48 or 60; any value other than 0 or 1
				// falls to 60.
				round = Bowling.randomInt(3);
				if (round == 0)
				{
					spriteX = 36;
				}
				else if (round == 1)
				{
					spriteX = 48;
				}
				else
				{
					spriteX = 60;
				}
				spriteY = 52;
				sprite.setSequence((byte)0);
			break;
			case 8:
				round = Bowling.randomInt(3);
				if (round == 0)
				{
					spriteX = 36;
				}
				else if (round == 1)
				{
					spriteX = 48;
				}
				else
				{
					spriteX = 60;
				}
				spriteY = 52;
				sprite.setSequence((byte)0);
				sprite.hidden = true;
			break;
			case 10:
				spriteX = 18;
				spriteY = 52;
				sprite.setSequence((byte)0);
				sprite.hidden = true;
			break;
			case 12:
				sprite.hidden = false;
				round = Bowling.randomInt(3);
			break;
			case 14:
				sprite.looping = true;
				sprite.setSequence((byte)0);
			break;
			case 15:
				// Moves the sprite one pixel down as the non-looping landing sequence starts;
				// updateState waits for sprite.finished before leaving 15.
				spriteY++;
				sprite.looping = false;
				sprite.setSequence((byte)1);
			break;
			case 16:
				round = Bowling.randomInt(3);
				round += 3;
			break;
			case 17:
				step = 0;
				spriteX = 18;
				spriteY = 50;
			break;
			case 18:
			case 19:
				if (round == 0)
				{
					spriteX = 32;
				}
				else if (round == 1)
				{
					spriteX = 48;
				}
				else
				{
					spriteX = 64;
				}
				spriteY = 52;
				step = 0;
				sprite.setSequence((byte)0);
				sprite.hidden = true;
			break;
			case 20:
				sprite.hidden = false;
				step = 0;
			break;
			case 21:
				spriteX = 48;
				spriteY = 52;
				sprite.setSequence((byte)0);
				sprite.hidden = true;
				step = 0;
			break;
			case 22:
				sprite.hidden = false;
				step = 0;
			break;
			case 23:
				// Starts the countdown that state 23 runs in updateState.
				round = 5;
				step = 24;
			break;
			case 25:
				step = 0;
				spriteX = 18;
				spriteY = 50;
			break;
		}
	}

	public boolean isInRange(Throw thr)
	{
		// The box is open: with spriteX 48 and pivotX 12, anchorX values 37 through 59 count,
		// while 36 and 60 do not.
		if (thr.anchorX > spriteX - pivotX && thr.anchorX < spriteX + pivotX && thr.anchorY > spriteY - pivotY && thr.anchorY < spriteY + pivotY)
		{
			return true;
		}
		return false;
	}

	public boolean handleCollision(Throw thr)
	{
		boolean collided = false;
		boolean inRange = this.isInRange(thr);
		switch (hitFlag)
		{
			// Ball between rows 48 and 56 but outside the hit box.
			case 0:
				if (thr.anchorY > 56 || thr.anchorY < 48 || inRange)
				{
					break;
				}
				thr.requestState((byte)4);
				BowlingCanvas.playSound(5, 1);
				collided = true;
			break;
			case 1:
				// Kind 1 hits a ball in its box except while in state 1.
				if (!inRange || state == 1)
				{
					break;
				}
				thr.requestState((byte)4);
				BowlingCanvas.playSound(5, 1);
				collided = true;
			break;
			case 2:
				if (!inRange)
				{
					break;
				}
				thr.requestState((byte)4);
				// Sets the strike sprite's sequence, places it 12 pixels up and left of the ball's
				// anchor and sets its hidden flag.
				thr.strikeSprite.setSequence((byte)1);
				thr.strikeSprite.posX = (short)(thr.anchorX - 12);
				thr.strikeSprite.posY = (short)(thr.anchorY - 12);
				thr.strikeSprite.hidden = true;
				BowlingCanvas.playSound(6, 1);
				collided = true;
			break;
			// Speeds the ball up.
			case 3:
				if (!inRange)
				{
					break;
				}
				// This applies on each call, so a ball that stays in the box across several calls
				// gains 1024 each time.
				thr.speed += 1024;
				collided = true;
			break;
			case 4:
				// The ball only counts as hit in states 15 and 17; this returns at once rather
				// than through collided, with the same result.
				if (state != 15 && state != 17 || !inRange)
				{
					break;
				}
				thr.requestState((byte)4);
				thr.strikeSprite.setSequence((byte)1);
				thr.strikeSprite.posX = (short)(thr.anchorX - 12);
				thr.strikeSprite.posY = (short)(thr.anchorY - 12);
				thr.strikeSprite.hidden = true;
				BowlingCanvas.playSound(6, 1);
				return true;
			case 5:
				if (state != 18 && state != 19 || !inRange)
				{
					break;
				}
				thr.requestState((byte)4);
				thr.strikeSprite.setSequence((byte)1);
				thr.strikeSprite.posX = (short)(thr.anchorX - 12);
				thr.strikeSprite.posY = (short)(thr.anchorY - 12);
				thr.strikeSprite.hidden = true;
				BowlingCanvas.playSound(9, 1);
				return true;
			case 6:
				if (state != 21 || !inRange)
				{
					break;
				}
				thr.requestState((byte)4);
				thr.strikeSprite.setSequence((byte)1);
				thr.strikeSprite.posX = (short)(thr.anchorX - 12);
				thr.strikeSprite.posY = (short)(thr.anchorY - 12);
				thr.strikeSprite.hidden = true;
				BowlingCanvas.playSound(10, 1);
				collided = true;
			break;
			case 7:
				// Kind 7 ignores the hit box: any ball checked while in state 24 is sent to ball
				// state 7.
				if (state != 24)
				{
					break;
				}
				thr.requestState((byte)7);
				BowlingCanvas.playSound(8, 1);
				collided = true;
			break;
			case 8:
				if (state != 25 || !inRange)
				{
					break;
				}
				thr.requestState((byte)4);
				thr.strikeSprite.setSequence((byte)1);
				thr.strikeSprite.posX = (short)(thr.anchorX - 12);
				thr.strikeSprite.posY = (short)(thr.anchorY - 12);
				thr.strikeSprite.hidden = true;
				BowlingCanvas.playSound(7, 1);
				collided = true;
			break;
		}
		// True only when one of the rules acted on the ball.
		return collided;
	}
}
