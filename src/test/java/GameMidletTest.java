/*
 * Runs GameMidlet once and takes it through launch, pause and resume, and exit, checking the
 * current displayable, the animation's frames and the MIDlet's context at each stage.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The three tests share one running MIDlet, so sorting by name makes them run in the order launch,
 * pause, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMidletTest {
    @BeforeClass
    public static void launch() throws Exception {
        Host.start("GameMidlet");
    }

    @Test
    public void test1LaunchShowsTheCanvasAndPlaysThePart() throws Exception {
        Host.await(() -> Display.getDisplay(GameMidlet.instance).getCurrent() == GameMidlet.canvas);
        final Animator animator = GameMidlet.canvas.animator;
        // The part steps from sequence 0 (3 ticks) to sequence 1 (5 ticks) and back.
        Host.await(() -> animator.frameIndex == 1 && animator.frameDuration == 5);
        Host.await(() -> animator.frameIndex == 0 && animator.frameDuration == 3);
    }

    @Test
    public void test2PauseStopsTheLoopAndStartResumesIt() throws Exception {
        Host.pauseAndResume(GameMidlet.instance::pauseApp, GameMidlet.instance::startApp);
    }

    @Test
    public void test3ExitEndsTheLoopAndTheMidlet() {
        // After destroyApp the loop flag must be off and the emulator must hold no context for the
        // MIDlet.
        GameMidlet.instance.destroyApp(true);
        assertFalse(GameMidlet.running);
        assertNull(MIDletBridge.getMIDletContext(GameMidlet.instance));
    }
}
