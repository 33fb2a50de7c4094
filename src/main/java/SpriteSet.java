import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * A class responsible for loading, managing, and drawing sprite data from the game's resources.
 * It parses a custom sprite format that defines frames, sequences, and animation parts.
 * The class maintains an array of loaded sprite sets, indexed by their ID.
 */
public final class SpriteSet
{
    /** A static array to hold all loaded SpriteSet instances. Acts as a cache. */
    public static SpriteSet[] sets;
    /** The ID of this set, read from the first byte; its index in {@link #sets}. */
    public short id;
    /** The total number of individual frames. */
    public short frameCount;
    /** The total number of animation sequences. */
    public short sequenceCount;
    /** The total number of animation parts, each a list of sequence indices. */
    public short partCount;
    /** The ID of the image resource associated with this sprite set. */
    public int imageId;
    /** The sprite sheet image itself. */
    public Image image;
    /** Frame data: byte 1 is the width, byte 2 the height. */
    public byte[][] frameSizes;
    /** Position of each frame in the image, as two 16-bit values (x, y). */
    public byte[][] frameOffsets;
    /** Sequence header data: [duration (high bit flags 4 extra bytes), frameCount, 4 optional bytes]. */
    public byte[][] sequenceHeaders;
    /** Detailed frame data within each sequence: [dx, dy, frameId]. */
    public byte[][][] sequenceFrames;
    /** Animation part data: a length byte followed by sequence indices. */
    public byte[][] partData;
    /** Whether the image resource is released once the image has been taken from it. */
    public boolean releaseImage = true;
    
    static {
        // Initial capacity. load grows the array when a set ID does not fit.
        SpriteSet.sets = new SpriteSet[10];
    }
    
    /** 
     * Loads a SpriteSet from a raw byte array, releasing the image resource afterwards.
     * @param data The raw sprite set data.
     * @param imageId The resource ID for the sprite's image.
     * @return The loaded SpriteSet.
     */
    public static final SpriteSet load(final byte[] data, final int imageId) {
        return load(data, imageId, true);
    }
    
    /** 
     * Loads a SpriteSet from a raw byte array, or returns a cached version.
     * @param data The raw sprite set data.
     * @param imageId The resource ID for the sprite's image.
     * @param releaseImage If true, the image resource is released once the image has been taken.
     * @return The loaded SpriteSet.
     */
    public static final SpriteSet load(final byte[] data, final int imageId, final boolean releaseImage) {
        System.gc(); // Request garbage collection before loading potentially large data.
        int id;
        // Read the set ID from the first byte.
        if ((id = (data[0] & 0xFF)) >= SpriteSet.sets.length) {
            // Expand the sets array if the new ID is out of bounds.
            int length = SpriteSet.sets.length * 2;
            // The array doubles, or grows to exactly ID + 1 if doubling is not enough. With 10
            // slots, ID 25 first gives 20, then 26.
            if (id >= length) {
                length = id + 1;
            }
            final SpriteSet[] sets = new SpriteSet[length];
            System.arraycopy(SpriteSet.sets, 0, sets, 0, SpriteSet.sets.length);
            SpriteSet.sets = sets;
        }
        // If the set at this ID is not yet loaded, load it.
        if (SpriteSet.sets[id] == null) {
            // The set is stored in its slot before parse, because parse reads its own sequence
            // headers back through SpriteSet.sets. A second load with an ID already present
            // returns the stored set and ignores the new data, image ID and flag.
            SpriteSet.sets[id] = new SpriteSet();
            // releaseImage must be set before parse, which uses it to decide whether to release
            // the image resource.
            SpriteSet.sets[id].releaseImage = releaseImage;
            SpriteSet.sets[id].parse(data, imageId);
        }
        // Return the (now loaded or previously cached) set.
        return SpriteSet.sets[id];
    }
    
    /** 
     * Draws a portion of the sprite set's image onto the screen, trimming what lies
     * above or left of the screen.
     * @param id The ID of the sprite set.
     * @param x Destination X on the screen.
     * @param y Destination Y on the screen.
     * @param imageX Source X on the image.
     * @param imageY Source Y on the image.
     * @param w Width of the area to draw.
     * @param h Height of the area to draw.
     * @param type Flags; bit 0 and bit 1 keep the source position when trimming horizontally or vertically.
     * @param g The graphics context to draw on.
     */
    public static final void drawClipped(final int id, int x, int y, int imageX, int imageY, int w, int h, final int type, final Graphics g) {
        // Trim the part left of the screen.
        if (x < 0) {
            // With x = -5 and w = 20, 5 columns are cut, leaving w = 15 drawn at x = 0 from imageX
            // + 5.
            if ((w += x) <= 0) {
                return; // Entire width is clipped off.
            }
            // With bit 0 set the source is not moved, so the frame's left part is shown at x = 0
            // and its right part is cut instead.
            if ((type & 0x1) == 0x0) {
                imageX -= x;
            }
            x = 0;
        }
        // Trim the part above the screen.
        if (y < 0) {
            if ((h += y) <= 0) {
                return; // Entire height is clipped off.
            }
            // Bit 1 does the same for the vertical trim.
            if ((type & 0x2) == 0x0) {
                imageY -= y;
            }
            y = 0;
        }
        // Only the left and top edges are trimmed here. setClip replaces any clip set before.
        g.setClip(x, y, w, h);
        // Draw the image so that the wanted portion falls into the clip.
        g.drawImage(getImage(id), x - imageX, y - imageY, Graphics.TOP | Graphics.LEFT);
    }
    
    /** 
     * Draws a single frame from a sprite set.
     * @param setId The ID of the sprite set.
     * @param frameId The ID of the frame to draw.
     * @param x The destination X on the screen.
     * @param y The destination Y on the screen.
     * @param type Drawing flags passed on to {@link #drawClipped}.
     * @param g The graphics context to draw on.
     */
    public static final void drawFrame(final int setId, final int frameId, final int x, final int y, final int type, final Graphics g) {
        // Get the size of the frame to be drawn.
        final int frameWidth = getFrameWidth(setId, frameId);
        final int frameHeight = getFrameHeight(setId, frameId);
        // Set the clipping rectangle to the destination area.
        g.setClip(x, y, frameWidth, frameHeight);
        // The frame's position within the sprite sheet is read from its data.
        drawClipped(setId, x, y, getFrameX(setId, frameId), getFrameY(setId, frameId), frameWidth, frameHeight, type, g);
    }
    
    /** 
     * Parses the custom byte array format to populate the sprite data fields.
     * The format is a series of headers, data blocks, and lists.
     * @param data The raw sprite set data.
     * @param imageId The resource ID for the sprite's image.
     */
    public final void parse(final byte[] data, final int imageId) {
        this.imageId = imageId;
        // An image ID of -1 means the set has no image, and image stays null.
        if (imageId != -1) {
            // Load the image resource.
            GameCanvas.requestResource(imageId);
            GameCanvas.updateResources();
            // The image is taken before the resource is released.
            this.image = GameCanvas.getResourceImage(imageId);
            // Release the image resource once the image has been taken.
            if (this.releaseImage) {
                GameCanvas.releaseResource(imageId);
                GameCanvas.updateResources();
            }
        }
        int offset = 0;
        // --- Parse the main header ---
        this.id = (short)(data[offset] & 0xFF);
        // Byte 1 of the header is skipped. The header is 5 bytes, with bytes 2 to 4 holding the
        // frame, sequence and part counts, each 0 to 255.
        ++offset;
        ++offset;
        this.frameCount = (short)(data[offset] & 0xFF);
        ++offset;
        this.sequenceCount = (short)(data[offset] & 0xFF);
        ++offset;
        this.partCount = (short)(data[offset] & 0xFF);
        ++offset;
        
        // --- Parse frame size and offset data ---
        this.frameSizes = new byte[this.frameCount][];
        this.frameOffsets = new byte[this.frameCount][];
        // Each frame record is 7 bytes: 3 size bytes, then 4 position bytes. With 2 frames the
        // records take bytes 5 to 18, and sequences start at byte 19.
        for (int i = 0; i < this.frameCount; ++i) {
            // Read frame size (3 bytes).
            this.frameSizes[i] = new byte[3];
            // The getters read the width from byte 1 and the height from byte 2.
            this.frameSizes[i][0] = data[offset];
            ++offset;
            this.frameSizes[i][1] = data[offset];
            ++offset;
            this.frameSizes[i][2] = data[offset];
            ++offset;
            this.frameOffsets[i] = new byte[4];
            // Read frame offset (4 bytes).
            System.arraycopy(data, offset, this.frameOffsets[i], 0, 4);
            offset += 4;
        }
        
        // --- Parse animation sequence headers ---
        this.sequenceFrames = new byte[this.sequenceCount][][];
        this.sequenceHeaders = new byte[this.sequenceCount][];
        for (int j = 0; j < this.sequenceCount; ++j) {
            // The first header byte holds the duration in its low 7 bits and the large-header flag
            // in its high bit. A 6-byte header carries 4 extra bytes after the frame count.
            final byte flags = data[offset];
            // The high bit of the first header byte marks a large header.
            if ((flags & 0x80) != 0x0) {
                this.sequenceHeaders[j] = new byte[6]; // Large header.
            }
            else {
                this.sequenceHeaders[j] = new byte[2]; // Small header.
            }
            // Read header data.
            this.sequenceHeaders[j][0] = data[offset++];
            this.sequenceHeaders[j][1] = data[offset++];
            if ((flags & 0x80) != 0x0) {
                for (int k = 0; k < 4; ++k) {
                    this.sequenceHeaders[j][2 + k] = data[offset++];
                }
            }
            // This reads the frame count back through SpriteSet.sets, so the set must already be
            // stored at its ID, as load does.
            this.sequenceFrames[j] = new byte[getSequenceFrameCount(this.id, j)][];
            final int sequenceFrameCount = this.sequenceHeaders[j][1] & 0xFF;
            // Read frame data for each frame in this sequence.
            for (int l = 0; l < sequenceFrameCount; ++l) {
                this.sequenceFrames[j][l] = new byte[3];
                // Each sequence frame is 3 bytes: signed dx and dy, then an unsigned frame ID.
                System.arraycopy(data, offset, this.sequenceFrames[j][l], 0, 3);
                offset += 3;
            }
        }
        
        // --- Parse animation list parts ---
        this.partData = new byte[this.partCount][];
        for (int i = 0; i < this.partCount; ++i) {
            // The first byte of a part is its length, not counting itself.
            final int size = (data[offset] & 0xFF) + 1;
            // A part whose length byte is 3 takes 4 bytes: the length and three sequence indices.
            // The length byte is kept at index 0, so values start at index 1.
            this.partData[i] = new byte[size];
            System.arraycopy(data, offset, this.partData[i], 0, size);
            offset += size;
        }
    }

    /**
     * Instances are created only by load.
     */
    private SpriteSet() {
    }

    /** Returns the x position of a frame in the image. */
    public static final int getFrameX(final int id, final int frame) {
        // All lookups index the static sets array by set ID, so the set must be loaded and not
        // released.
        final SpriteSet set = SpriteSet.sets[id];
        // The position is two 16-bit values decoded by GameCanvas.readShort, with x at byte 0 and
        // y at byte 2.
        return GameCanvas.readShort(set.frameOffsets[frame], 0);
    }
    
    /** Returns the y position of a frame in the image. */
    public static final int getFrameY(final int id, final int frame) {
        final SpriteSet set = SpriteSet.sets[id];
        return GameCanvas.readShort(set.frameOffsets[frame], 2);
    }
    
    /** Returns the width of a frame. */
    public static final int getFrameWidth(final int id, final int frame) {
        final SpriteSet set = SpriteSet.sets[id];
        // Width and height are unsigned, 0 to 255 pixels.
        return set.frameSizes[frame][1] & 0xFF;
    }

    /** Returns the height of a frame. */
    public static final int getFrameHeight(final int id, final int frame) {
        final SpriteSet set = SpriteSet.sets[id];
        return set.frameSizes[frame][2] & 0xFF;
    }
    
    /** Returns the display duration stored in a sequence header. */
    public static final int getFrameDuration(final int id, final int sequence) {
        final SpriteSet set = SpriteSet.sets[id];
        // The high bit is the large-header flag, so durations range from 0 to 127.
        return set.sequenceHeaders[sequence][0] & 0x7F;
    }
    
    /** Returns the number of frames in a sequence. */
    public static final int getSequenceFrameCount(final int id, final int sequence) {
        final SpriteSet set = SpriteSet.sets[id];
        return set.sequenceHeaders[sequence][1] & 0xFF;
    }

    /** Returns the horizontal offset for a specific frame within a sequence. */
    public static final int getSequenceFrameDx(final int id, final int sequence, final int index) {
        final SpriteSet set = SpriteSet.sets[id];
        // Offsets are signed, -128 to 127, so a frame can be placed left of or above the
        // animator's position.
        return set.sequenceFrames[sequence][index][0];
    }

    /** Returns the vertical offset for a specific frame within a sequence. */
    public static final int getSequenceFrameDy(final int id, final int sequence, final int index) {
        final SpriteSet set = SpriteSet.sets[id];
        return set.sequenceFrames[sequence][index][1];
    }
    
    /** Returns the frame ID for a specific frame within a sequence. */
    public static final int getSequenceFrameId(final int id, final int sequence, final int index) {
        final SpriteSet set = SpriteSet.sets[id];
        return set.sequenceFrames[sequence][index][2] & 0xFF;
    }
    
    /** Returns the length of an animation part. */
    public static final int getPartLength(final int id, final int part) {
        final SpriteSet set = SpriteSet.sets[id];
        // Byte 0 of a part is its length, the number of indices after it.
        return set.partData[part][0] & 0xFF;
    }
    
    /** Returns a value from an animation part. */
    public static final int getPartValue(final int id, final int part, final int index) {
        final SpriteSet set = SpriteSet.sets[id];
        // Values start after the length byte, so index i reads byte i + 1.
        return set.partData[part][1 + index] & 0xFF;
    }
    
    /** Returns the associated image for the sprite set. */
    public static final Image getImage(final int id) {
        final SpriteSet set = SpriteSet.sets[id];
        return set.image;
    }
    
    /** Sets the image for the sprite set. */
    public static final void setImage(final int id, final Image image) {
        final SpriteSet set = SpriteSet.sets[id];
        set.image = image;
    }
    
    /** Releases all internal data for a sprite set to free up memory. */
    public static final void release(final int id) {
        if (SpriteSet.sets[id] != null) {
            SpriteSet.sets[id].frameSizes = null;
            SpriteSet.sets[id].frameOffsets = null;
            SpriteSet.sets[id].sequenceHeaders = null;
            SpriteSet.sets[id].sequenceFrames = null;
            SpriteSet.sets[id].partData = null;
            SpriteSet.sets[id].image = null;
            // Clearing the slot lets a later load with this ID parse the data again.
            SpriteSet.sets[id] = null;
            System.gc();
        }
    }
}
