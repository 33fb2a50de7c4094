import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Drives the game's sprite set, whose part steps through sequence 0 (3 ticks) and sequence 1 (5 ticks). */
public class AnimatorTest {
    @BeforeClass
    public static void launch() throws Exception {
        Host.startPaused();
    }

    /** Registers the animator alone and returns its part entry after each of that many updates. */
    private static String play(Animator animator, int updates) {
        Animator.clearList();
        animator.register(true);
        final StringBuilder frames = new StringBuilder();
        for (int i = 0; i < updates; ++i) {
            Animator.paintAll(null);
            frames.append(animator.frameIndex);
        }
        return frames.toString();
    }

    @Test
    public void framesAdvanceAfterTheirDurationsAndThePartLoopsOrHolds() {
        final Animator animator = new Animator(GameCanvas.SPRITE_DATA, GameCanvas.SPRITE_IMAGE);
        assertEquals("111110001", play(animator, 9));
        animator.loop = false;
        assertEquals("111111111", play(animator, 9));
        assertTrue(animator.isAtEnd());
        animator.setPart(0);
        assertTrue(animator.loop);
        assertEquals("000111", play(animator, 6));
        animator.restart();
        assertFalse(animator.isAtEnd());
        assertEquals("1", play(animator, 1));
    }

    @Test
    public void theListUpdatesAndDrawsEachAnimatorUntilCleared() {
        final Animator first = new Animator(GameCanvas.SPRITE_DATA, GameCanvas.SPRITE_IMAGE);
        final Animator second = new Animator(GameCanvas.SPRITE_DATA, GameCanvas.SPRITE_IMAGE);
        first.setOffset(10, 20);
        second.setOffset(40, 0);
        Animator.clearList();
        first.register(true);
        second.register(true);
        Animator.paintAll(null);
        assertEquals(1, first.frameIndex);
        assertEquals(1, second.frameIndex);
        first.setPart(0);
        Animator.paintAll(null);
        final Image screen = Image.createImage(64, 40);
        final Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 64, 40);
        Animator.paintAll(g);
        // first shows sequence 0: frame 0 at its offset and frame 1 at (16, 4) from it.
        assertEquals(0xFFFFFFFF, Host.pixel(screen, 10, 20));
        assertEquals(0xFFFFFFFF, Host.pixel(screen, 33, 31));
        assertEquals(0xFF000000, Host.pixel(screen, 9, 20));
        // second shows sequence 1: frame 1 at (4, 4) from its offset.
        assertEquals(0xFFFFFFFF, Host.pixel(screen, 44, 4));
        assertEquals(0xFF000000, Host.pixel(screen, 40, 0));
        // After a paint nothing moves until the list is cleared, and a cleared list is empty.
        Animator.paintAll(null);
        assertEquals(1, second.frameIndex);
        Animator.clearList();
        Animator.paintAll(null);
        assertEquals(1, second.frameIndex);
        second.register(true);
        first.dispose();
        assertNull(Animator.head);
        assertNull(SpriteSet.sets[0]);
    }
}
