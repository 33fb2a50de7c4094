import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen. It runs the game loop on its own thread and holds the resource store,
 * from which the sprite engine takes its data and images.
 * <p>
 * Resources are files in the MIDlet jar, one an id, named by the id alone (resource 0 is the
 * file {@code /0}).
 * </p>
 */
public class GameCanvas extends Canvas implements Runnable {
    /** The resource holding the game's sprite set. */
    public static final int SPRITE_DATA = 0;
    /** The resource holding the sprite set's sheet. */
    public static final int SPRITE_IMAGE = 1;
    /** How many resources the store can hold. */
    private static final int RESOURCE_COUNT = 2;
    /** Milliseconds a tick of the game loop. */
    private static final int TICK = 50;

    /** True while any resource is held. */
    public static boolean hasResources;
    /** Which resources are wanted, by id. */
    private static boolean[] wanted = new boolean[RESOURCE_COUNT];
    /** The bytes of each held resource, by id; null where none is held. */
    private static byte[][] resources = new byte[RESOURCE_COUNT][];

    /** The game's animation, loaded on the loop's first run. */
    Animator animator;
    /** The thread running the loop; null while it is stopped. */
    private Thread thread;

    /**
     * Makes this canvas the current displayable of the running MIDlet and sets the loop going.
     */
    public void start() {
        final Display display = Display.getDisplay(GameMidlet.instance != null ? GameMidlet.instance : M.instance);
        // On resume the canvas is current already; setting it again would make the host hide it.
        if (display.getCurrent() != this) {
            display.setCurrent(this);
        }
        showNotify();
    }

    /** Lets the loop run, starting its thread if none runs. */
    protected void showNotify() {
        GameMidlet.running = true;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /** Stops the loop. */
    protected void hideNotify() {
        GameMidlet.running = false;
        thread = null;
    }

    /** The game loop: updates the animation and repaints, each tick, until it is stopped. */
    public void run() {
        if (animator == null) {
            animator = new Animator(SPRITE_DATA, SPRITE_IMAGE);
            animator.setOffset(getWidth() / 2 - 12, getHeight() / 2 - 8);
        }
        final Thread current = Thread.currentThread();
        while (GameMidlet.running && thread == current) {
            Animator.clearList();
            animator.register(true);
            Animator.paintAll(null);
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(TICK);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Clears the screen and draws the registered animators. */
    protected void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        Animator.paintAll(g);
    }

    /** Marks a resource wanted; {@link #updateResources()} reads it. */
    public static void requestResource(int id) {
        wanted[id] = true;
    }

    /** Marks a resource unwanted; {@link #updateResources()} drops it. */
    public static void releaseResource(int id) {
        wanted[id] = false;
    }

    /** Reads each wanted resource not yet held from the jar, and drops each unwanted one. */
    public static void updateResources() {
        hasResources = false;
        for (int id = 0; id < RESOURCE_COUNT; ++id) {
            if (!wanted[id]) {
                resources[id] = null;
            } else if (resources[id] == null) {
                resources[id] = read("/" + id);
            }
            hasResources |= resources[id] != null;
        }
    }

    /** Reads a whole file from the jar. */
    private static byte[] read(String name) {
        InputStream in = GameCanvas.class.getResourceAsStream(name);
        if (in == null) {
            throw new RuntimeException("No resource " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Cannot read resource " + name + ": " + e);
        }
    }

    /** Returns the bytes of a held resource. */
    public static byte[] getResourceData(int id) {
        return resources[id];
    }

    /** Returns the image made from a held resource. */
    public static Image getResourceImage(int id) {
        return Image.createImage(resources[id], 0, resources[id].length);
    }

    /** Drops every resource. */
    public static void releaseResources() {
        for (int id = 0; id < RESOURCE_COUNT; ++id) {
            wanted[id] = false;
        }
        updateResources();
    }

    /** Returns the signed 16-bit big-endian value at an offset. */
    public static short readShort(byte[] a, int offset) {
        return (short) ((a[offset] << 8) | (a[offset + 1] & 0xFF));
    }
}
