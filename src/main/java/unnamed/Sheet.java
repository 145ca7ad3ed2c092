/*
 * Parses a binary sprite file in one pass into images, frames and actions. Every frame shares the
 * same images array, and part[0] of each part indexes into it. Actions refer to frames by index.
 * The stream is closed when parsing ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Sheet {
    public Image[] images;
    public SpriteFrame[] frames;
    public SpriteAction[] actions;

    /**
     * Reads a sprite file: the image names, then the frames (size, parts, rects), then the actions
     * (flags and steps).
     */
    public Sheet(final DataInputStream dis) throws IOException {
        // The counts of images, frames and actions are shorts. The counts of parts, rects and
        // steps are single bytes.
        this.images = new Image[dis.readShort()];
        for (int i = 0; i < this.images.length; ++i) {
            this.images[i] = Utils.loadImage(dis.readUTF());
        }
        this.frames = new SpriteFrame[dis.readShort()];
        for (int i = 0; i < this.frames.length; ++i) {
            final SpriteFrame frame = this.frames[i] = new SpriteFrame();
            // This assigns a shared reference, not a copy.
            frame.images = this.images;
            frame.width = dis.readShort();
            frame.height = dis.readShort();
            // Each part is image, sx, sy, w, h, transform, dx, dy.
            frame.parts = new short[dis.readByte()][8];
            for (int j = 0; j < frame.parts.length; ++j) {
                final short[] part = frame.parts[j];
                // The image index and the transform are read as bytes, the other fields as shorts,
                // and all are widened into the short row.
                part[0] = dis.readByte();
                for (int k = 1; k < 5; ++k) {
                    part[k] = dis.readShort();
                }
                part[5] = dis.readByte();
                part[6] = dis.readShort();
                part[7] = dis.readShort();
            }
            frame.rects = new UiRect[dis.readByte()];
            for (int j = 0; j < frame.rects.length; ++j) {
                frame.rects[j] = new UiRect(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
            }
        }
        this.actions = new SpriteAction[dis.readShort()];
        for (int i = 0; i < this.actions.length; ++i) {
            final SpriteAction action = this.actions[i] = new SpriteAction();
            action.flags = dis.readByte();
            final int steps = dis.readByte();
            // frames[j] and ticks[j] are filled together, so both arrays have the same length.
            action.frames = new short[steps];
            action.ticks = new byte[steps];
            for (int j = 0; j < steps; ++j) {
                action.frames[j] = dis.readShort();
                action.ticks[j] = dis.readByte();
            }
        }
        // The stream passed in is closed here, so the caller cannot read anything after the sheet.
        dis.close();
    }
}
