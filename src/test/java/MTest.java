/*
 * Starts the MIDlet M on its own and checks that a pause and resume keep the same canvas and that
 * exit leaves the resource store empty.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MTest {
    @Test
    public void runsTheGameResumesOnTheSameCanvasAndReleasesResourcesOnExit() throws Exception {
        Host.start("M");
        final GameCanvas canvas = M.canvas;
        Host.await(() -> Display.getDisplay(M.instance).getCurrent() == canvas);
        Host.pauseAndResume(M.instance::pauseApp, M.instance::startApp);
        assertSame(canvas, M.canvas);
        // Holding the sheet before exit lets the hasResources check below show that destroyApp
        // released it.
        GameCanvas.requestResource(GameCanvas.SPRITE_IMAGE);
        GameCanvas.updateResources();
        M.instance.destroyApp(true);
        assertFalse(GameCanvas.hasResources);
        assertFalse(GameMidlet.running);
        assertNull(MIDletBridge.getMIDletContext(M.instance));
    }
}
