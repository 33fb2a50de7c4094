import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Runs a MIDlet in MicroEmulator with no display, as the README's start command does in a window. */
final class Host {
    private Host() {
    }

    /** Starts the MIDlet of that class name and waits until its canvas has loaded the game's animation. */
    static void start(String midlet) throws InterruptedException {
        Headless.main(new String[] {"--appclassloader", "system", midlet});
        await(() -> canvas() != null && canvas().animator != null);
    }

    /** Starts the game and pauses it, so that a test drives the engine alone. */
    static void startPaused() throws InterruptedException {
        start("GameMidlet");
        GameMidlet.instance.pauseApp();
        Thread.sleep(200);
    }

    /** The running MIDlet's canvas. */
    static GameCanvas canvas() {
        return GameMidlet.canvas != null ? GameMidlet.canvas : M.canvas;
    }

    /** Pauses, checks that the animation stands still, resumes and waits for it to move again. */
    static void pauseAndResume(Runnable pause, Runnable resume) throws InterruptedException {
        final Animator animator = canvas().animator;
        pause.run();
        Thread.sleep(200);
        final int state = animator.frameIndex * 128 + animator.timer;
        Thread.sleep(400);
        assertEquals(state, animator.frameIndex * 128 + animator.timer);
        resume.run();
        await(() -> animator.frameIndex * 128 + animator.timer != state);
    }

    /** Waits up to five seconds for the condition to hold, and fails if it does not. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The colour of one pixel of an image. */
    static int pixel(Image image, int x, int y) {
        final int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }
}
