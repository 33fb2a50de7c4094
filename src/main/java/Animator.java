import javax.microedition.lcdui.Graphics;

/** 
 * Represents an instance of an animated object in the game.
 * An Animator is linked to a SpriteSet and plays one of its animation parts.
 * It also manages its own state, such as drawing position, animation timer, and current frame.
 */
public final class Animator
{
    /** The ID of the SpriteSet this Animator uses for graphics. */
    public int setId;
    /** The horizontal drawing position of this animation. */
    public short offsetX;
    /** The vertical drawing position of this animation. */
    public short offsetY;
    /** A timer used to control the animation frame advancement speed. */
    public byte timer;
    /** The ID of the animation part being played. */
    public short part;
    /** The next animation part to play. Used for queuing transitions. */
    public short nextPart = -1;
    /** The index of the current frame within the current animation part. */
    public short frameIndex;
    /** The duration each frame is shown, in game ticks. */
    public byte frameDuration = 1;
    /** Flag indicating whether the current animation part should loop. */
    public boolean loop = true;
    /** A direct reference to the SpriteSet data for this animator. */
    private SpriteSet data;
    /** A static head of a linked list of all registered Animator instances. */
    public static Animator head;
    /** Set once the list has been painted; further calls do nothing until {@link #clearList()}. */
    public static boolean painting;
    /** A pointer to the next Animator in the static linked list. */
    private Animator next;

    /** 
     * Constructor.
     * Creates an Animator by loading sprite data from a resource.
     * @param id The ID of the sprite resource to load.
     * @param imageId The image resource ID for the sprite set.
     * @param release Whether to release the resources once the set is loaded.
     */
    public Animator(final int id, final int imageId, final boolean release) {
        // The request is processed by updateResources before the data is read from the resource.
        GameCanvas.requestResource(id);
        GameCanvas.updateResources();
        this.data = SpriteSet.load(GameCanvas.getResourceData(id), imageId, release);
        // The set ID is the first byte of the sprite data and its index in SpriteSet.sets. Every
        // static SpriteSet lookup below uses it.
        this.setId = this.data.id;
        // Once the set is loaded, we can release the resource to save memory.
        if (release) {
            // The same flag was passed to load, so when it is true both this data resource and the
            // image resource are released.
            GameCanvas.releaseResource(id);
            GameCanvas.updateResources();
        }
    }
    
    /** 
     * Constructor that always releases the resources once the set is loaded.
     * @param id The ID of the sprite resource to load.
     * @param imageId The image resource ID for the sprite set.
     */
    public Animator(final int id, final int imageId) {
        GameCanvas.requestResource(id);
        GameCanvas.updateResources();
        // The two-argument load also releases the image resource once the image has been taken.
        this.data = SpriteSet.load(GameCanvas.getResourceData(id), imageId);
        this.setId = this.data.id;
        // Once the set is loaded, we can release the resource to save memory.
        GameCanvas.releaseResource(id);
        GameCanvas.updateResources();
    }
    
    /** 
     * Updates the animation state for one game tick.
     * This method advances the animation frame based on the loop mode and timer.
     */
    private final void update() {
        // Increment the animation timer.
        ++this.timer;

        // Check if a new part has been requested to be played.
        if (this.nextPart != -1) {
            // A queued part takes effect on the next update and starts at frame 0. No frame is
            // advanced in that tick.
            this.part = this.nextPart;
            this.frameIndex = 0;
            this.timer = 0;
            this.nextPart = -1;
        }
        // Check if it's time to advance to the next frame.
        else if (this.timer >= this.frameDuration) {
            // The byte timer does not wrap because durations are at most 127 (the low 7 bits of
            // the header byte) and the timer is reset on reaching one.
            this.timer = 0;
            // Advance to the next frame in the part.
            ++this.frameIndex;
            // Check if we've reached the end of the current part.
            if (this.frameIndex >= SpriteSet.getPartLength(this.setId, this.part)) {
                // If the animation is set to loop, restart it.
                if (this.loop) {
                    this.frameIndex = 0;
                }
                else {
                    // If not looping, hold on the last frame.
                    --this.frameIndex;
                }
            }
        }
        // Update the frame duration to match the frame that will be shown.
        this.frameDuration = (byte)SpriteSet.getFrameDuration(this.setId, SpriteSet.getPartValue(this.setId, this.part, this.frameIndex));
    }
    
    /** 
     * Queues a new animation part to be played from the start.
     * @param part The ID of the part to play.
     */
    public final void setPart(final int part) {
        // The change is only queued and applied by the next update. Looping is switched back on,
        // so a one-shot part needs loop set to false after this call.
        this.nextPart = (short)part;
        this.loop = true;
    }
    
    /** 
     * Sets the drawing position for this animator.
     * @param x The horizontal position.
     * @param y The vertical position.
     */
    public final void setOffset(final int x, final int y) {
        // Values outside the short range, -32768 to 32767, wrap when cast.
        this.offsetX = (short)x;
        this.offsetY = (short)y;
    }
    
    /** 
     * Registers this animator in the static list to have its frames
     * updated and painted automatically.
     * @param isRendering Not used.
     */
    public final void register(final boolean isRendering) {
        // The flag is passed on, but addToList ignores it.
        addToList(this, isRendering);
    }
    
    /** 
     * Checks if the animator has reached the end of its current part.
     * @return true if the animation is on its last frame or has a queued part, false otherwise.
     */
    public final boolean isAtEnd() {
        // Also true while a part is queued, since the current one will be replaced at the next
        // update.
        return this.frameIndex == SpriteSet.getPartLength(this.setId, this.part) - 1 || this.nextPart != -1;
    }
    
    /** 
     * Resets the animator to the beginning of its current part.
     */
    public final void restart() {
        this.frameIndex = 0;
        this.timer = this.frameDuration;
    }

    /** 
     * Draws the animation for a given sequence ID onto the graphics context.
     * @param sequenceId The ID of the sequence to paint (not the current one).
     * @param g The graphics context to draw on.
     */
    public final void paint(final int sequenceId, final Graphics g) {
        // Get the number of frames that make up this sequence.
        final int count = SpriteSet.getSequenceFrameCount(this.setId, sequenceId);
        // Iterate through each frame of the sequence and draw it.
        for (int i = 0; i < count; ++i) {
            // Get the frame's offset within the sequence.
            final int dx = SpriteSet.getSequenceFrameDx(this.setId, sequenceId, i);
            final int dy = SpriteSet.getSequenceFrameDy(this.setId, sequenceId, i);
            // Get the frame's ID to draw the correct image from the sprite sheet.
            final int frameId = SpriteSet.getSequenceFrameId(this.setId, sequenceId, i);
            // Calculate the final drawing position.
            final int drawX = this.offsetX + dx;
            final int drawY = this.offsetY + dy;
            // Draw the frame.
            SpriteSet.drawFrame(this.setId, frameId, drawX, drawY, 0, g);
        }
    }
    
    /** 
     * Clears the static list of all registered animators.
     */
    public static final void clearList() {
        // Every registered animator is dropped and must register again. Resetting painting lets
        // paintAll work again.
        Animator.head = null;
        Animator.painting = false;
    }
    
    /** 
     * Adds an animator to the static rendering list.
     * @param animator The Animator to add.
     * @param isRendering Not used.
     */
    public static final void addToList(final Animator animator, final boolean isRendering) {
        if (animator == null) {
            return;
        }
        // Add the new animator to the front of the static linked list.
        animator.next = Animator.head;
        // New animators go to the front, so passes run in reverse order of registration and the
        // last one registered is drawn first, under the others. An animator already in the list
        // must not be added again: its next link would be overwritten, cutting the list or making
        // it point at itself.
        Animator.head = animator;
    }
    
    /** 
     * Iterates through the static list, updating or painting all registered animators.
     * @param g The graphics context for painting. If null, only the update step is performed.
     */
    public static final void paintAll(final Graphics g) {
        // Once painted, nothing more is done until the list is cleared.
        if (Animator.painting) {
            // This also blocks the update pass with a null g, so animators stand still after a
            // paint until clearList runs.
            return;
        }
        // Traverse the linked list from the head.
        Animator current = Animator.head;
        while (current != null) {
            // A null g means an update pass; otherwise the pass draws each animator.
            if (g == null) {
                current.update();
            }
            else {
                Animator.painting = true;
                // The part entry at frameIndex names the sequence to draw, so frameIndex counts
                // entries of the part, not frames of a sequence.
                current.paint(SpriteSet.getPartValue(current.setId, current.part, current.frameIndex), g);
            }
            current = current.next;
        }
    }
    
    /** 
     * Releases all resources associated with this Animator.
     */
    public final void dispose() {
        if (this.data != null) {
            // Releasing clears the shared slot for this set ID, so any other animator using the
            // same set loses its data too.
            SpriteSet.release(this.data.id);
            this.data = null;
        }
        // The whole list is cleared, not only this animator.
        clearList();
    }
}
