/*
 * MIDlet lifecycle entry point that publishes itself through a static field, lazily creates one
 * shared GameCanvas and starts it on each startApp, and hides it on pause.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class M extends MIDlet {

    public static M instance;
    public static GameCanvas canvas;
    public static volatile boolean running = true;

    public M() {
        instance = this;
    }

    public void startApp() {
		// The null check keeps one canvas across pause and resume, since MIDP may call startApp
		// again after pauseApp.
		if (canvas==null) canvas = new GameCanvas();
        canvas.start();
    }

    public void pauseApp() {
        canvas.hideNotify();
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        // release resources
        if (GameCanvas.hasResources)
            GameCanvas.releaseResources();
        // clear the current displayable
        if (Display.getDisplay(this) != null)
            Display.getDisplay(this).setCurrent(null);
        // notify
        notifyDestroyed();
    }
}
