import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The main MIDlet class that bootstraps the entire application.
 * <p>
 * The constructor creates the game canvas. The start and pause events of the
 * application lifecycle are forwarded to it, and the MIDlet clears the display
 * when it is destroyed.
 * </p>
 * <p>
 * It holds global static references to the main {@link #instance} and the {@link #canvas}.
 * </p>
 */
public class GameMidlet extends MIDlet {
    /** The singleton instance of this MIDlet. */
    public static GameMidlet instance;
    /** The singleton instance of the main game's drawing surface. */
    public static GameCanvas canvas;
    /**
     * Volatile so that a change made on one thread is seen by code reading it on another.
     */
    public static volatile boolean running = true;

    /** 
     * Constructor.
     * Initializes the static instance and canvas fields.
     */
    public GameMidlet() {
        // Set the static instance for global access.
        GameMidlet.instance = this;
        // Create the main canvas.
        GameMidlet.canvas = new GameCanvas();
    }

    /** 
     * Called by the application manager to start the application.
     * Starts the canvas.
     */
    public final void startApp() {
        if (GameMidlet.canvas != null) {
            GameMidlet.canvas.start();
        } else {
            GameMidlet.canvas.showNotify();
        }
    }

    /** 
     * Called by the application manager to pause the application.
     */
    public final void pauseApp() {
        // The canvas is told first so that it stops its work before the AMS treats the MIDlet as
        // paused.
        GameMidlet.canvas.hideNotify(); // Hide the main canvas.
        notifyPaused(); // Let the AMS know we are now paused.
    }

    /** 
     * Called by the application manager to destroy the application.
     * We gracefully shut down by setting the display to null, which removes
     * the canvas from the screen.
     * @param unconditional True if the AMS is forcing the destruction, false otherwise.
     */
    public final void destroyApp(boolean unconditional) {
        if (Display.getDisplay(this) != null) {
            Display.getDisplay(this).setCurrent(null);
        }
        // The display is cleared before notifyDestroyed, since after that call the MIDlet is in
        // the Destroyed state.
        notifyDestroyed(); // Let the AMS know we are now destroyed.
    }
}
