/*
 * Repaints whichever canvas currentScreen selects, at up to 12.5 frames per second, until
 * Bowling.running is cleared, then exits the game.
 */
package bowling;

import com.nokia.mid.ui.DeviceControl;

class RepaintThread extends Thread
{
    Bowling midlet;

    public RepaintThread(Bowling _midlet)
    {
        midlet = _midlet;
    }

    public void run()
    {
    	long timeStart, timeEnd;
    	// Reseeds the shared Random from the clock once, when the thread starts.
    	Bowling.random.setSeed(System.currentTimeMillis());
    	try
    	{
	        while (Bowling.running)
	        {
	        	timeStart = System.currentTimeMillis(); 
	        	if(Bowling.currentScreen == Bowling.MENU_SCREEN)
	        		Bowling.menuCanvas.repaint();
	        	else
	        	{
	        		Bowling.gameCanvas.repaint();
		            Bowling.gameCanvas.serviceRepaints();
	        	}
	        	DeviceControl.stopVibra();
	            Thread.yield();
	            
	            timeEnd = System.currentTimeMillis();
	            // E.g. a 30 ms repaint is followed by a 50 ms sleep.
	            if (timeEnd - timeStart < 80)  //target: 80ms = 12.5 fps
	            	Thread.sleep(80 - (timeEnd - timeStart)); 
	        }
    	}
    	catch(Exception e){}
    	
        // Reached when running goes false or an exception ends the loop; exitGame saves the
        // records and destroys the app.
        midlet.exitGame();
    }
}
