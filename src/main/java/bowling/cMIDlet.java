/*
 * Builds the single BowlingCanvas and keeps it and the MIDlet in static fields for other classes.
 * startApp shows the canvas and starts its thread, and destroyApp, also reached through exitGame,
 * clears the display and ends the application.
 */
package bowling;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMIDlet
extends MIDlet {
    static cMIDlet instance;
    public static BowlingCanvas gameCanvas;
    private static long hashSeed = -2959782300774766604L;

    public cMIDlet() {
        // Failures are only printed here and leave gameCanvas null; startApp checks for that.
        try {
            instance = this;
            gameCanvas = new BowlingCanvas();
            gameCanvas.loadTopImages();
        } catch (Exception exception) {
            exception.printStackTrace();
            gameCanvas = null;
        }
    }

    @Override
    public void startApp() {
        if (gameCanvas != null) {
            Display.getDisplay(this).setCurrent(gameCanvas);
            gameCanvas.startThread();
        }
    }

    @Override
    public void pauseApp() {
    }

    @Override
    public void destroyApp(boolean unconditional) {
        // Clears the current screen before notifying the platform that the MIDlet is done.
        Display.getDisplay(this).setCurrent(null);
        instance.notifyDestroyed();
    }

    public static void exitGame() {
        instance.destroyApp(true);
        System.gc();
    }

}
