package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One sprite of a .scene: an action of a sprite file looped at a map position (screen position
 * when the scene has no map). type 0 goes to the front layer, 1 to the back, other to the overlay.
 */
public final class SceneEntry extends Character {
    public int type;
    private MenuScreen owner;
    private AnimationSprite anim;
    private int action;

    public SceneEntry(final int index, final MenuScreen owner) {
        this.index = index;
        this.owner = owner;
    }

    /**
     * Field order of one entry: the type byte, the sprite file name, the action as a short, then x
     * and y as shorts.
     */
    public final void read(final DataInputStream stream) throws IOException {
        this.type = stream.readByte();
        this.anim = new AnimationSprite("/" + stream.readUTF());
        this.action = stream.readShort();
        this.x = stream.readShort();
        this.y = stream.readShort();
        // The size comes from frame 0 of the sprite file, whatever the action.
        this.width = this.anim.getFrame(0).width;
        this.height = this.anim.getFrame(0).height;
    }

    protected final void drawAt(final Graphics g, final int sx, final int sy) {
        if (this.anim != null) {
            // The action is set again on every draw, and update then advances it once per paint.
            this.anim.setFrame(this.action, -1);
            this.anim.update();
            this.anim.draw(g, sx, sy);
        }
    }

    /**
     * A second call does nothing.
     */
    public final void releaseSprites() {
        if (this.anim != null) {
            this.anim.release();
            this.anim = null;
        }
    }
}
