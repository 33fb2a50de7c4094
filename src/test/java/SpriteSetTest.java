/*
 * Feeds SpriteSet hand-built byte sets and the game's own resources, checking the values its
 * getters return, how its table of sets grows, whether animators keep the store's resources, and
 * which sheet pixels its two draw calls copy. The game starts paused so its loop leaves the shared
 * sets and store alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteSetTest {
    /** Set 12: a 2x3 frame at (-2, 300), a small-header and a large-header sequence, one part. */
    private static final byte[] SET = {
        12, 0, 1, 2, 1,
        0, 2, 3, (byte) 0xFF, (byte) 0xFE, 0x01, 0x2C,
        5, 1, -3, 4, 0,
        (byte) 0x87, 2, 9, 9, 9, 9, 1, 2, 0, 3, 4, 0,
        2, 1, 0,
    };
    /** Set 13: a 2x2 frame at (1, 1) of a 4x4 sheet. */
    private static final byte[] SHEET_SET = {13, 0, 1, 0, 0, 0, 2, 2, 0, 1, 0, 1};

    @BeforeClass
    public static void launch() throws Exception {
        Host.startPaused();
    }

    @Test
    public void loadReadsTheSetStoresItAndGrowsTheTable() {
        final SpriteSet set = SpriteSet.load(SET, -1);
        assertEquals(20, SpriteSet.sets.length);
        assertEquals(1, set.frameCount);
        assertEquals(2, set.sequenceCount);
        assertEquals(1, set.partCount);
        assertEquals(2, SpriteSet.getFrameWidth(12, 0));
        assertEquals(3, SpriteSet.getFrameHeight(12, 0));
        assertEquals(-2, SpriteSet.getFrameX(12, 0));
        assertEquals(300, SpriteSet.getFrameY(12, 0));
        assertEquals(5, SpriteSet.getFrameDuration(12, 0));
        assertEquals(-3, SpriteSet.getSequenceFrameDx(12, 0, 0));
        assertEquals(4, SpriteSet.getSequenceFrameDy(12, 0, 0));
        assertEquals(7, SpriteSet.getFrameDuration(12, 1));
        assertEquals(2, SpriteSet.getSequenceFrameCount(12, 1));
        assertEquals(3, SpriteSet.getSequenceFrameDx(12, 1, 1));
        assertEquals(2, SpriteSet.getPartLength(12, 0));
        assertEquals(0, SpriteSet.getPartValue(12, 0, 1));
        // A second load of id 12 is expected to hand back the stored set, not one built from the
        // single id byte.
        assertSame(set, SpriteSet.load(new byte[] {12}, 5, false));
        // Doubling 20 slots is too few for id 45, so the table grows to 46.
        SpriteSet.load(new byte[] {45, 0, 0, 0, 0}, -1);
        assertEquals(46, SpriteSet.sets.length);
        // A sequence of 128 frames, then one of a single frame at (5, 6).
        final byte[] longSet = new byte[5 + 7 + 2 + 128 * 3 + 5];
        longSet[0] = 14; longSet[2] = 1; longSet[3] = 2;
        longSet[12] = 1; longSet[13] = (byte) 128;
        // The five bytes land at 14 + 384 = 398, the array's last five, after the 128 entries that
        // stay zero.
        System.arraycopy(new byte[] {1, 1, 5, 6, 0}, 0, longSet, 14 + 128 * 3, 5);
        SpriteSet.load(longSet, -1);
        assertEquals(128, SpriteSet.getSequenceFrameCount(14, 0));
        assertEquals(0, SpriteSet.getSequenceFrameDx(14, 0, 127));
        assertEquals(6, SpriteSet.getSequenceFrameDy(14, 1, 0));
    }

    @Test
    public void animatorsKeepOrReleaseTheResourcesAsTheFlagSays() {
        // Releasing set 0 first makes each Animator load the set afresh, so its flag alone decides
        // what happens to the store.
        SpriteSet.release(0);
        new Animator(GameCanvas.SPRITE_DATA, GameCanvas.SPRITE_IMAGE, false);
        assertNotNull(GameCanvas.getResourceData(GameCanvas.SPRITE_DATA));
        assertNotNull(GameCanvas.getResourceData(GameCanvas.SPRITE_IMAGE));
        assertEquals(24, SpriteSet.getImage(0).getWidth());
        GameCanvas.releaseResources();
        SpriteSet.release(0);
        new Animator(GameCanvas.SPRITE_DATA, GameCanvas.SPRITE_IMAGE, true);
        assertFalse(GameCanvas.hasResources);
        SpriteSet.release(0);
        new Animator(GameCanvas.SPRITE_DATA, GameCanvas.SPRITE_IMAGE);
        assertFalse(GameCanvas.hasResources);
        // The set keeps its sheet after the store has dropped the image bytes.
        assertNotNull(SpriteSet.getImage(0));
    }

    @Test
    public void drawFrameCopiesTheFramesPixelsAndDrawClippedTrimsTheLeftAndTopEdges() {
        final int[] sheet = new int[16];
        for (int i = 0; i < 16; ++i) {
            // Each pixel is opaque with its own grey, so one index can be told from another:
            // sheet[5] is (1, 1) and sheet[10] is (2, 2) of the 4-wide sheet.
            sheet[i] = 0xFF000000 | (i + 1) * 0x0F0F0F;
        }
        SpriteSet.load(SHEET_SET, -1);
        SpriteSet.setImage(13, Image.createRGBImage(sheet, 4, 4, false));
        final Image screen = Image.createImage(8, 8);
        final Graphics g = screen.getGraphics();
        SpriteSet.drawFrame(13, 0, 3, 2, 0, g);
        assertEquals(sheet[5], Host.pixel(screen, 3, 2));
        assertEquals(sheet[10], Host.pixel(screen, 4, 3));
        // (5, 2) is outside the 2x2 frame drawn at (3, 2), so it keeps the white of a new mutable
        // image.
        assertEquals(0xFFFFFFFF, Host.pixel(screen, 5, 2));
        // One column and one row are cut: the frame's last pixel lands at (0, 0).
        SpriteSet.drawClipped(13, -1, -1, 1, 1, 2, 2, 0, g);
        assertEquals(sheet[10], Host.pixel(screen, 0, 0));
        // Drawn from (-1, -1), only (0, 0) of the frame's area is on screen, so (1, 0) stays
        // white.
        assertEquals(0xFFFFFFFF, Host.pixel(screen, 1, 0));
        // Bits 0 and 1 keep the source position: the frame's first pixel lands at (0, 0).
        SpriteSet.drawClipped(13, -1, -1, 1, 1, 2, 2, 3, g);
        assertEquals(sheet[5], Host.pixel(screen, 0, 0));
    }
}
