/*
 * Checks the static resource store of GameCanvas against the jar's two resource files, with the
 * game paused so its loop leaves the store alone meanwhile.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameCanvasTest {
    @BeforeClass
    public static void launch() throws Exception {
        Host.startPaused();
    }

    @Test
    public void theStoreReadsWantedResourcesAndDropsUnwantedOnes() {
        GameCanvas.requestResource(GameCanvas.SPRITE_DATA);
        GameCanvas.requestResource(GameCanvas.SPRITE_IMAGE);
        GameCanvas.updateResources();
        assertTrue(GameCanvas.hasResources);
        // 39 and 16 are the size of the sprite-set file and the height of the sheet image made
        // from the other file.
        assertEquals(39, GameCanvas.getResourceData(GameCanvas.SPRITE_DATA).length);
        assertEquals(16, GameCanvas.getResourceImage(GameCanvas.SPRITE_IMAGE).getHeight());
        GameCanvas.releaseResource(GameCanvas.SPRITE_DATA);
        GameCanvas.updateResources();
        assertNull(GameCanvas.getResourceData(GameCanvas.SPRITE_DATA));
        // The sheet is still wanted and held, so the flag stays true after only the data is
        // dropped.
        assertTrue(GameCanvas.hasResources);
        GameCanvas.releaseResources();
        assertFalse(GameCanvas.hasResources);
        GameCanvas.updateResources();
        assertNull(GameCanvas.getResourceData(GameCanvas.SPRITE_IMAGE));
    }
}
