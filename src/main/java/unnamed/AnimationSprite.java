package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimationSprite {
    public Sheet sheet;
    private String name;
    private int action;
    private int loops;
    private int played;
    private int step;
    private int tick;
    private boolean finished;

    public AnimationSprite(final String name) {
        this(null, name);
    }

    /**
     * Loads the sprite file name; when prev holds the same file its data is shared instead.
     */
    public AnimationSprite(final AnimationSprite prev, final String name) {
        this.name = name;
        // Until an action is chosen, action 0 loops.
        this.loops = -1;
        // The sheet is shared only when the name matches exactly and the previous sprite still
        // holds its sheet.
        if (prev != null && prev.sheet != null && name.equals(prev.name)) {
            this.sheet = prev.sheet;
            return;
        }
        // A missing file (a null stream fails on the first read) leaves sheet null, as PngLoader does.
        try {
            this.sheet = new Sheet(Utils.openResource(name));
        } catch (Exception e) {
            if (Config.debug) {
                System.out.println("error loading " + name);
            }
            Hooks.onError();
        }
    }

    public SpriteFrame getFrame(final int i) {
        return this.sheet.frames[i];
    }

    public void setFrame(final int action) {
        this.setFrame(action, 1);
    }

    /**
     * Plays an action loops times (-1 for ever). Choosing the action that is already playing with
     * the same count does not restart it.
     */
    public void setFrame(final int action, final int loops) {
        // A finished action does restart when it is chosen again.
        if (action == this.action && loops == this.loops && !this.finished) {
            return;
        }
        this.action = action;
        this.loops = loops;
        this.played = 0;
        this.step = 0;
        this.tick = 0;
        this.finished = false;
    }

    public void update() {
        if (this.finished) {
            return;
        }
        final SpriteAction a = this.sheet.actions[this.action];
        if (++this.tick < a.ticks[this.step]) {
            return;
        }
        this.tick = 0;
        if (++this.step < a.frames.length) {
            return;
        }
        // A finished action stays on its last step.
        if (this.loops > 0 && ++this.played >= this.loops) {
            this.step = a.frames.length - 1;
            this.finished = true;
        } else {
            this.step = 0;
        }
    }

    public void advance(final int action, final int loops) {
        this.setFrame(action, loops);
        this.update();
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void stop() {
        this.finished = true;
    }

    public void draw(final Graphics g, final int x, final int y) {
        this.sheet.frames[this.sheet.actions[this.action].frames[this.step]].draw(g, x, y);
    }

    public boolean isCollision(final int action) {
        // Bit 0 of the action flags marks collision, and bit 1 marks active.
        return (this.sheet.actions[action].flags & 1) != 0;
    }

    public boolean isActive(final int action) {
        return (this.sheet.actions[action].flags & 2) != 0;
    }

    public void release() {
        // Only this sprite's reference is dropped. Sprites sharing the sheet keep it.
        this.sheet = null;
    }
}
