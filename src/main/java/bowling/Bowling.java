/*
 * Runs the game's application lifecycle and holds its shared state. It builds the two canvases and
 * a repaint thread; its own thread then loads game resources once and swaps the displayed canvas
 * whenever screenChanged is set. Four byte arrays of per-entry progress are mirrored to four
 * records of one record store, loaded in startApp and rewritten whenever a score or flag changes.
 * Fixed-point helpers in 20.12 format (4096 = 1.0) feed a ball-pin hit test and a perspective
 * projection. Both pass values through static fields (rootA/rootB, worldX/worldY,
 * screenX/screenY), so callers must set the inputs first and read the results right after the
 * call.
 */
package bowling;

import com.nokia.mid.ui.DeviceControl;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Bowling game MIDlet
 */
public class Bowling extends MIDlet implements Runnable
{
	public static final long buildDate = 20021218L;

    /**
     * Compared with currentScreen by run() and by the repaint thread to pick which canvas to show
     * and repaint.
     */
    public static int MENU_SCREEN = 1;
    public static int GAME_SCREEN = 2;
    
    public static Random random = new Random();
    
    public static RepaintThread repaintThread;
    public static BowlingCanvas gameCanvas;
    public static MainMenu menuCanvas;
    
    public static int currentScreen;
    
    /**
     * Shared stop flag: both run() and the repaint thread loop only while it is true.
     */
    public static boolean running = true;
    /**
     * Set elsewhere to ask run() to switch the displayed canvas; run() clears it once the switch
     * is done.
     */
    public static boolean screenChanged = false;
    private volatile Thread thread = null;
    private static RecordStore recordStore = null;
    private static RecordEnumeration recordEnum = null;
    
    private static byte[] frameScores; //two bytes per entry, high byte first
    private static byte[] frameRolled; //one flag per entry, 1 once marked done
    /**
     * Two flags; initRecords defaults the first to 1 and the second to 0, and they are stored as
     * record 3.
     */
    public static byte[] gameFlags;
    public static byte[] spareFlags; //one flag per entry
    /**
     * Score needed on each entry for advanceFrame to unlock the next one; the last value is never
     * read because advanceFrame returns early for level 9.
     */
    public static int[] frameThresholds = {120, 120, 120, 150, 130, 130, 140, 150, 140, 0};
    public static long seed = 2306415928323148049L;
    /**
     * Outputs of solveQuadratic and solveBallHit, meaningful only right after a call that returned
     * true.
     */
    static int rootA;
    static int rootB;
    /**
     * Scratch input (worldX, worldY) and output (screenX, screenY) of computeScreenPos;
     * Pin.syncScreenPosition copies its own values in and out around the call.
     */
    static int worldX;
    static int worldY;
    static int screenX;
    static int screenY; 
    
    public Bowling() 
	{
		try
		{
			// The repaint thread is created here but only started in startApp.
			repaintThread = new RepaintThread(this);
			gameCanvas = new BowlingCanvas();
			menuCanvas = new MainMenu();
			// These lengths must match the record lengths used in initRecords and saveRecords.
			frameScores = new byte[20];
    		frameRolled = new byte[10];
    		gameFlags = new byte[2];
    		spareFlags = new byte[10];
		}  
        catch (Exception e)
        {
        	System.out.println(e);
        }
    }

	protected void destroyApp(boolean unconditional)
	{
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}

	protected void pauseApp() {
		notifyPaused();
	}
	
	protected void startApp() {
		System.gc();
		// Records are loaded before the menu is built.
		initRecords();	
		currentScreen = MENU_SCREEN;
		Display.getDisplay(this).setCurrent(menuCanvas);
		
		menuCanvas.selectFirstPair();
		menuCanvas.buildMenu();
		
		repaintThread.start();
		// Mode 0 makes the first pass of run() load the game resources and then set mode 2.
		gameCanvas.mode = 0;
		thread = new Thread(this);
		thread.start();
		DeviceControl.stopVibra();
	}
	
	public void exitGame()
	{
		saveRecords();
		destroyApp(true);
	}
	
	public void run()
	{  
		  // Polls on its own thread with yield and no sleep, so resource loading and screen
		  // switches happen off the repaint thread; the menu is rebuilt each time it is shown
		  // again.
		  while (running) 
		  {
			  if (gameCanvas.mode == 0)
			  {
				  gameCanvas.loadResources();
				  gameCanvas.mode = 2;
			  }
			  if (screenChanged)
			  {
				  if (currentScreen == MENU_SCREEN)
				  {
					  menuCanvas.selectFirstPair();
					  menuCanvas.buildMenu();
					  Display.getDisplay(this).setCurrent(menuCanvas);
				  }
				  else
				  {
					  Display.getDisplay(this).setCurrent(gameCanvas);
					  gameCanvas.updateSoundMenu();
				  }
				  screenChanged = false;
			  }
			  DeviceControl.stopVibra();
			  Thread.yield();
		  }
	}
	
	/*************  FRAME SCORE AND GAME RECORDS *********************/
	
	public static void initRecords()
	{   
		// The arrays are reset to defaults first (first entries of frameRolled and gameFlags set
		// to 1, everything else 0), so a failed read leaves them in that state.
		int i;
		frameRolled[0] = 1;
		for (i=1;i<10;i++) frameRolled[i] = 0;
		for (i=0;i<20;i++) frameScores[i] = 0;
		gameFlags[0] = 1;
		for (i=1;i<2;i++) gameFlags[i] = 0;
		for (i=0;i<10;i++) spareFlags[i] = 0;
		try
		{
			recordStore = RecordStore.openRecordStore("rec", true);
			// Record IDs 1 to 4 are read in the same order the else branch adds them on first run,
			// so each ID maps to one array.
			if (recordStore.getNumRecords() > 0)
			{
				recordStore.getRecord(1, frameRolled, 0);
				recordStore.getRecord(2, frameScores, 0);
				recordStore.getRecord(3, gameFlags, 0);
				recordStore.getRecord(4, spareFlags, 0);
			}
			else 
			{
				recordStore.addRecord(frameRolled,0, 10);
				recordStore.addRecord(frameScores,0, 20);	
				recordStore.addRecord(gameFlags,0, 2);	
				recordStore.addRecord(spareFlags,0, 10);	
			}
			recordStore.closeRecordStore();
		} catch (Exception e)
		{
			System.out.println("Init records error: " + e);
		}
	}
	
	public static void saveRecords()
	{
		try
		{
			// Overwrites the four records by ID, relying on initRecords having created them on
			// first run.
			recordStore = RecordStore.openRecordStore("rec", true);
			recordStore.setRecord(1, frameRolled, 0, 10);
			recordStore.setRecord(2, frameScores, 0, 20);
			recordStore.setRecord(3, gameFlags, 0, 2);
			recordStore.setRecord(4, spareFlags, 0, 10);
			recordStore.closeRecordStore();
		} catch (Exception e)
		{
			System.out.println("Save records error: " + e);
		}
	}
	
	public static boolean isSpareMarked(int frame)
	{
		if (frame > 9) return false;
		return spareFlags[frame] == 1;
	}

	public static void markSpare(int frame)
	{
		if (frame > 9) return;
		spareFlags[frame] = 1;
	}
	
	public static boolean isRollPending(int frame)
	{
		// True while the entry's frameRolled flag is still 0; entries past 9 report false.
		if (frame > 9) return false;
		return frameRolled[frame] == 0;
	}
	
	public static void markRollDone(int frame)
	{
		// Returns early when the flag is already set, so repeated calls do not rewrite the store.
		if (frameRolled[frame] == 1) return;
		
		frameRolled[frame] = 1;
		saveRecords();
	}
	
	public static int getFrameScore(int frame)
	{
		// Two bytes per entry, high first; e.g. bytes 1 and 200 give 456.
		return joinBytes(frameScores[2*frame], frameScores[2*frame+1]);
	}
	
	public static void setFrameScore(int frame, int score)
	{
		// Only the low 16 bits are kept, and getFrameScore reads them back as a signed short;
		// every call persists all records.
		frameScores[2*frame + 1] = (byte)(score & 0xff);
		frameScores[2*frame] = (byte)((score >> 8) & 0xff);
		saveRecords();
	}
	
	public static void advanceFrame(int level, int frameScore)
	{
		// Unlocks entry level+1 when the score reaches that level's threshold or when everything
		// is unlocked; e.g. at level 3 a score of 150 marks entry 4 done and flags a level-up for
		// the menu.
		if (level == 9) return;
		if (frameScore >= frameThresholds[level] || gameCanvas.allUnlocked)
		{
			markRollDone(level + 1);
			MainMenu.levelUpPending = true;
		}
	}
	
	/******************  UTILITY FUNCTIONS *********************/
	
	//multiply two 20.12 fixed point values
	public static int fixedMul(int a, int b)
	{
		// Splits a into its integer part and 12-bit fraction so neither product grows as large as
		// a full a*b; a negative a is done on its magnitude. Example: 1.5 (6144) times 2.0 (8192)
		// gives 8192 + (2048*8192 >> 12 = 4096) = 12288, which is 3.0.
		int result;
		if (a >= 0)
			result = ((a>>12) * b) + (((a & 0xfff) * b)>>12);
		else
			result = -((((-a)>>12) * b) + (((-a & 0xfff) * b)>>12));
		
		return result;
	}

	public static int fixedDiv(int a, int b)
	{
		// Shifts a up 6 bits and b down 6 bits, which keeps 12 fraction bits while limiting the
		// growth of a<<6; e.g. 2.0 (8192) / 1.0 (4096) = 524288 / 64 = 8192. A divisor below 64 in
		// magnitude yields Integer.MAX_VALUE with the combined sign.
		int result;
		int sign;
		
		sign=1;
		if (a<0) { a=-a; sign= -sign; }
		if (b<0) { b=-b; sign= -sign; }
	
		if((b>>6) == 0)
			result = Integer.MAX_VALUE;
		else
			result = (a<<6) / (b>>6);
		result = result * sign;
	
		return result;
	}
	
	public static int fixedSqrt(int a)
	{
		// Runs Newton's iteration on the raw integer until the step is within ±1, then shifts left
		// 6 to turn its integer root back into 20.12; e.g. 4.0 (16384) gives about 128, then 8192,
		// i.e. 2.0. Only 6 fraction bits are significant.
		if (a==0)
			return 0;
	
		int b, c;
	
		b = a / 2;
		if (b == 0)
			b = 1;
		do {
		   c = (a / b - b) / 2;
		   b += c;
		} while ( c > 1 || c < -1 );

		b = b << 6;
	
		return b;
	}
	
	//solve a*x^2 + b*x + c = 0 in fixed point, the roots go to rootA and rootB
	public static boolean solveQuadratic(int acoefficient, int bcoefficient, int c)
	{
		// 16384 is 4.0, so this is 4ac; a negative discriminant b*b - 4ac means no real roots.
		int fourAC = fixedMul(fixedMul(acoefficient, c), 16384);
		int D = fixedMul(bcoefficient, bcoefficient) - fourAC;

		if (D<0) return false;
		int sD = fixedSqrt(D);
		// 8192 is 2.0, so mX is 2a and the roots are (-b - sqrt(D)) / 2a and (-b + sqrt(D)) / 2a;
		// with a positive a, rootA is the smaller one.
		int mX = fixedMul((1<<13),acoefficient);
		rootA = -bcoefficient; rootB = -bcoefficient;
		rootA -= sD; rootB += sD;
		rootA = fixedDiv(rootA, mX);
		rootB = fixedDiv(rootB, mX);
		return true;
	}
	
	//check whether the step (aax, aay) comes within ar of the point (abx, aby);
	//on a hit rootA and rootB hold the offset from the contact point to that point
	public static boolean solveBallHit(int aax, int aay, int abx, int aby, int ar)
	{
		// Finds t along the step v = (aax, aay) where |t*v - p| equals ar for p = (abx, aby),
		// which expands to t^2|v|^2 - 2t(v·p) + |p|^2 - r^2 = 0; I13 is 2.0, so b is -2(v·p).
		final int I13  = (1<<13); final int rr = fixedMul(ar,ar);
		int axx = fixedMul(aax,aax); int ayy = fixedMul(aay,aay);
		int bxx = fixedMul(abx,abx); int byy = fixedMul(aby,aby);
		int a = axx + ayy;
		int axbx = fixedMul(aax,abx); int ayby = fixedMul(aay,aby);
		int b = fixedMul(-I13, (axbx+ayby));
		int c = bxx + byy - rr;
		if (!(solveQuadratic(a,b,c))) return false;
	            // The first contact must lie between -2.0 and 10.0 steps (I13*5 is 40960),
	            // otherwise it counts as a miss.
	            if ((rootA>I13*5)||(rootA < -I13)) return false;
	            rootB = fixedMul(aay, rootA); rootA = fixedMul(aax, rootA);
	            // Leaves p - t*v, the vector from the ball centre at contact to the pin, which
	            // collideBallPin uses to choose the fall.
	            rootA = abx - rootA; rootB = aby - rootB;
	            return true;
	}
	
	//when ball hits a pin
	public static boolean collideBallPin(Throw ball, Pin pin, short deltaX, short deltaY)
	{
		//find relative positions
		int dx = pin.worldX - ball.offsetX;
		int dy = pin.worldY - ball.travel;
		int aax = ball.speed;
		int aay = ball.step;
		// 245760 is 60.0 units: pins farther than that on either axis are skipped before the
		// costlier solve, and 65536 below makes the contact distance 16.0.
		if( (dx>245760 || dx < -245760) || (dy>245760 || dy < -245760) )
			return false;	
		if (solveBallHit(aax,aay,dx,dy,65536)== false)
			return false;
		
		//collision confirmed
		BowlingCanvas.playSound(4, 1);
		DeviceControl.stopVibra();
		
		//choose the fall from the angle of the hit
		int quarter = fixedDiv(rootA, rootB); 
		// quarter is the x/y ratio of the contact offset, sorted into five bands split at -2.0
		// (0x2000), -0.5, 0.5 and 2.0; e.g. an offset of (1.0, 4.0) gives 0.25, a straight fall
		// with a random frame. Fields set below are read when the pin enters state 2 on a later
		// tick.
		pin.requestState((byte) 2);
		// Outer bands move the pin 22.0 units (90112) sideways and set fallTimer to 30 +
		// 3*|deltaY|.
		if (quarter < -0x2000)
		{
			pin.animFrame = 4;
			pin.fallDirection = 4;
			pin.fallTimer = 30;
			if (deltaY < 0)
				pin.fallTimer -= deltaY * 3;
			else
				pin.fallTimer += deltaY * 3;
			
			pin.worldX -= 90112;
		}
		else if (quarter < -2048)
		{
			pin.animFrame = 4;
			pin.fallDirection = 2;
			pin.fallTimer = 89 + deltaX;
			pin.worldX -= 90112;
			pin.worldY += 90112;
		}
		else if (quarter < 2048)
		{
			int rand = random.nextInt();
			if (rand % 2 != 0)
				pin.animFrame = 4;
			else
				pin.animFrame = 3;
			
			pin.fallDirection = 0;
			pin.fallTimer = 50 + 2*deltaX;
			pin.worldY += 90112;
		}
		else if (quarter < 0x2000)
		{
			pin.animFrame = 3;
			pin.fallDirection = 1;
			pin.fallTimer = 89 + deltaX;
			pin.worldX += 90112;
			pin.worldY += 90112;
		}
		else
		{
			pin.animFrame = 4;
			pin.fallDirection = 3;
			pin.fallTimer = 30;
			if (deltaY > 0)
				pin.fallTimer += deltaY * 3;
			else
				pin.fallTimer -= deltaY * 3;
			
			pin.worldX += 90112;		
		}
		
		// Every confirmed hit resets the ball's rollTimer.
		ball.rollTimer = 0;
		return true;
	}
	
	public static void reactToCollision(Pin collidePin, Pin otherPin, 
			                     boolean topLeft, short deltaX, short deltaY)
	{
		// Only a pin still standing on its lane spot (state 4) can be knocked over.
		if (otherPin.state != 4)
			return;
		
		//random chance to knock over the other pin
		int rand = randomInt(100);
		// The roll is 0 to 99, so a larger fallTimer on the hitting pin raises the chance.
		if (rand > collidePin.fallTimer)
			return;

		// Each direction spreads only to the side given by topLeft, except direction 0, which goes
		// either way; the knocked pin's fallTimer is cut by 40, 45 or 50 and it moves 11.0 units
		// (44 << 10) on each axis.
		switch (collidePin.fallDirection)
		{
            case 0:
            	if (topLeft)
            	{
            		otherPin.fallDirection = 2;
                	otherPin.fallTimer = collidePin.fallTimer - (5 * 8);
                	if (deltaY < 0)
                		otherPin.fallTimer -= 2 * deltaY;
                	else
                		otherPin.fallTimer += 2 * deltaY;
                	otherPin.animFrame = 3;
                	otherPin.worldX -= 44 << 10;
        			otherPin.worldY += 44 << 10;
            	}
            	else
            	{
            		otherPin.fallDirection = 1;
                	otherPin.fallTimer = collidePin.fallTimer - (5 * 8);
                	if (deltaY > 0)
                		otherPin.fallTimer += 2 * deltaY;
                	else
                		otherPin.fallTimer -= 2 * deltaY;
                	otherPin.animFrame = 4;
                	otherPin.worldX += 44 << 10;
        			otherPin.worldY += 44 << 10;
            	}
                break;
            case 1:
            	if (topLeft)
            		return;
            	otherPin.fallDirection = 1;
            	otherPin.fallTimer = collidePin.fallTimer - (5 * 9);
            	if (deltaY > 0)
            		otherPin.fallTimer += 3 * deltaY;
            	else
            		otherPin.fallTimer -= 3 * deltaY;
            	otherPin.animFrame = 3;
            	otherPin.worldX += 44 << 10;
            	otherPin.worldY -= 44 << 10;
                break;
            case 2:
            	if (!topLeft)
            		return;
            	otherPin.fallDirection = 2;
            	otherPin.fallTimer = collidePin.fallTimer - (5 * 9);
            	if (deltaY < 0)
            		otherPin.fallTimer -= 3 * deltaY;
            	else
            		otherPin.fallTimer += 3 * deltaY;
            	otherPin.animFrame = 4;
            	otherPin.worldX -= 44 << 10;
				otherPin.worldY += 44 << 10;
                break;
            case 3:
            	if (topLeft)
            		return;
            	otherPin.fallDirection = 1;
            	otherPin.fallTimer = collidePin.fallTimer - (5 * 10);
            	otherPin.animFrame = 3;
            	otherPin.worldX += 44 << 10;
				otherPin.worldY += 44 << 10;
                break;
            case 4:
            	if (!topLeft)
            		return;
            	otherPin.fallDirection = 1;
            	otherPin.fallTimer = collidePin.fallTimer - (5 * 10);
            	otherPin.animFrame = 3;
            	otherPin.worldX -= 44 << 10;
				otherPin.worldY += 44 << 10;
                break;
        }
		
		// E.g. fallTimer 60 from direction 0 toward topLeft, with deltaY -2 and deltaX 1, gives 60
		// - 40 + 4 + 3 = 27.
		otherPin.fallTimer += 3 * deltaX;
		otherPin.requestState((byte) 2);
	}
	
	//project worldX, worldY to screenX, screenY
	public static void computeScreenPos()
	{
		// depth is worldY / (worldY + 1000.0) * 112.0, climbing from 0 toward 112 as worldY grows;
		// e.g. the head pin at 3358720 (820.0) gives about 50.45.
		int worldHeight = worldY + 4096000;
		int depth = fixedMul(fixedDiv(worldY, worldHeight), 458752);
		
		// worldX is scaled by a factor that shrinks linearly with depth, then rounded to the
		// nearest whole unit by adding 0.5 (2048) and masking the fraction.
		int ss = (fixedDiv(fixedMul(fixedMul(fixedDiv(318578 - depth, 318578), worldX), 409600), 368640) + 2048) & ~0xfff;
		
		// Rows count from 56.0 (229376) minus the rounded depth, plus 36; e.g. the head pin's
		// depth 50 gives 6 + 36 = 42, and worldX 0 always lands on column 48.
		screenY = (short)((229376 - ((depth + 2048) & ~0xfff)) >> 12);
		screenY += 36;
		screenX = (short)(ss >> 12);
		screenX += 48;
	}
	
	public static int randomInt(int mod)
	{
		int rand = random.nextInt();
		// Negative draws are made positive before the remainder by mod is taken.
		if (rand < 0) rand = -rand;
		return (int)(rand % mod);
	}
	
	// Get a short from two bytes
	public static short joinBytes(byte high, byte low)
	{
		// The low byte is signed, so 256 is added back when it is negative; e.g. high 1 and low
		// -56 (0xC8) give 256 - 56 + 256 = 456.
		short joined = (short)(high);
		joined <<= 8;
		joined += low;
		if (low < 0)
			joined += 256;
		return joined;
	}
}
