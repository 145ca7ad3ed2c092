package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A figure on the map: it stands on a tile, walks one tile per step, plays the actions of its
 * sprite facing left or mirrored to the right, and can walk a PathFinder path, follow a leader or
 * a queue of moves. x, y are the feet in pixels.
 */
public class Actor extends Character {

    // sprite actions, shared by every actor's sprite file
    public static final int STAND = 0;
    public static final int WALK = 1;
    public static final int ATTACK = 2;
    public static final int ATTACK2 = 3;
    public static final int SKILL = 4;      // 4, 5, 6 = skills 0, 1, 2
    public static final int HURT = 11;
    public static final int DIE = 12;

    // direction codes: 0 down, 1 up, 2 left, 3 right
    static final int[] DX = { 0, 0, -1, 1 };
    static final int[] DY = { 1, -1, 0, 0 };

    /**
     * This sheet is shared by every actor and loaded only when the first bubble is drawn.
     */
    private static AnimationSprite bubbles;

    public Actor next;
    // the actor drawn before this one
    public Actor previous;
    public int id;
    public int actorType;
    public boolean enabled = true;
    public boolean frozen;
    public boolean active = true;
    public boolean dead;
    public int action;
    public int tileX;
    public int tileY;
    public int pendingMoves;
    // frames left of the step under way
    public int pendingSteps;
    // queued directions, and whether each is run
    public Vector moveQueue = new Vector();
    public Vector runQueue = new Vector();
    public Stats stats;
    public String spriteName = "";
    public int[] path;
    public int pathIndex;
    public int moveDx;
    public int moveDy;
    // 0 faces left, 1 faces right
    public int drawMode;
    public int hitRange = 24;
    // 2 townsfolk, 3 enemy (debug mini-map colour)
    public int miniMapKind = 2;
    public int moveState;
    public boolean showHud;
    public PathFinder pathFinder;
    public String roleName;
    public boolean bubbleActive;
    public int bubbleFrame;

    protected MapScreen2 map;
    protected Actor mainHero;
    protected Actor leader;
    protected int behavior;
    protected int direction;
    protected int speed = 4;
    protected String animName;
    protected AnimationSprite anim;
    private int step;
    private int tick;
    private int loops;
    protected boolean finished;
    private int bubbleTicks;
    private int combo;

    public Actor(int type, Actor mainHero, PathFinder finder, MapScreen2 map) {
        this(mainHero, finder, map);
        actorType = type;
        id = type;
        // spriteName is copied after loadSprite because loadSprite is what sets animName.
        loadSprite("NPC" + type);
        spriteName = animName;
    }

    protected Actor(Actor mainHero, PathFinder finder, MapScreen2 map) {
        this.mainHero = mainHero;
        this.pathFinder = finder;
        this.map = map;
        // This is the size until a sprite loads. loadSprite then takes the size of frame 0.
        width = 32;
        height = 48;
    }

    protected final void loadSprite(String name) {
        if (anim != null) {
            anim.release();
        }
        animName = name;
        anim = new AnimationSprite("/" + name);
        if (anim.sheet != null && anim.sheet.frames.length > 0) {
            width = anim.sheet.frames[0].width;
            height = anim.sheet.frames[0].height;
        }
        // The current action restarts at step 0, so step never indexes past the frames of the new
        // sheet.
        setAction(action, -1);
    }

    /**
     * Plays an action of the sprite loops times, -1 for ever.
     */
    public final void setAction(int a, int loops) {
        action = a;
        this.loops = loops;
        step = 0;
        tick = 0;
        finished = false;
    }

    /**
     * An action with loops -1 never finishes. With loops n it stops on its last step after n
     * passes, and loops > 0 keeps -1 from being counted down.
     */
    protected final void animate() {
        if (anim == null || anim.sheet == null || finished) {
            return;
        }
        SpriteAction sa = anim.sheet.actions[action];
        // ticks[step] is how many updates a step is shown. A step with 3 ticks stays for 3 animate
        // calls.
        if (++tick < sa.ticks[step]) {
            return;
        }
        tick = 0;
        if (++step < sa.frames.length) {
            return;
        }
        if (loops > 0 && --loops == 0) {
            step = sa.frames.length - 1;
            finished = true;
        } else {
            step = 0;
        }
    }

    protected final SpriteFrame currentFrame() {
        if (anim == null || anim.sheet == null) {
            return null;
        }
        return anim.sheet.frames[anim.sheet.actions[action].frames[step]];
    }

    protected void drawAt(Graphics g, int sx, int sy) {
        SpriteFrame f = currentFrame();
        if (f != null) {
            // Transform 0 is used when the actor faces left, and 2 when drawMode is 1 and it faces
            // right.
            f.draw(g, sx, sy, (byte) (drawMode == 0 ? 0 : 2));
        }
        if (bubbleActive) {
            if (bubbles == null) {
                bubbles = new AnimationSprite("/QP");
            }
            // A bubble frame beyond the sheet draws nothing.
            if (bubbleFrame < bubbles.sheet.frames.length) {
                bubbles.getFrame(bubbleFrame).draw(g, sx, sy - height);
            }
        }
    }

    public boolean overlapsView(int camX, int camY, int w, int h) {
        // The box spans x minus half the width to x plus half the width, and from y minus height
        // up to the feet at y.
        return x + width / 2 > camX && x - width / 2 < camX + w && y > camY && y - height < camY + h;
    }

    public int getFeetY() {
        return y;
    }

    public void releaseSprites() {
        if (anim != null) {
            anim.release();
            anim = null;
        }
    }

    /**
     * Reloads the sprite after the map has rebuilt its images; the action under way goes on, so a
     * hurt or an attack still ends.
     */
    public void reset() {
        // The sheet is loaded again only when it is gone. action, step and tick are left alone, so
        // the action under way goes on.
        if (animName != null && (anim == null || anim.sheet == null)) {
            anim = new AnimationSprite("/" + animName);
        }
    }

    public final void setPosition(int px, int py) {
        x = px;
        y = py;
        // The tile is found by integer division. A pixel 5 px into the third tile gives tile 2.
        tileX = px / MapScreen2.tileSize;
        tileY = py / MapScreen2.tileSize;
        // Any step under way is dropped, so the actor does not slide on from the new spot.
        pendingSteps = 0;
        moveDx = 0;
        moveDy = 0;
        if (map != null) {
            map.markDirty();
        }
    }

    public final int getDirection() {
        return direction;
    }

    public final void setDirection(int dir) {
        direction = dir;
        // Up and down keep the last horizontal facing, since the sprite only faces left or
        // mirrored right.
        if (dir == 2) {
            drawMode = 0;
        } else if (dir == 3) {
            drawMode = 1;
        }
    }

    public final void turn(int dir) {
        setDirection(dir);
    }

    /**
     * Faces the pixel point along the longer axis.
     */
    public final void setTurnTarget(int px, int py) {
        int dx = px - x;
        int dy = py - y;
        // On a tie the actor faces sideways.
        if (Math.abs(dx) >= Math.abs(dy)) {
            setDirection(dx < 0 ? 2 : 3);
        } else {
            setDirection(dy < 0 ? 1 : 0);
        }
    }

    public final void setBehavior(int b) {
        behavior = b;
    }

    public final void linkPrevious(Actor leader) {
        this.leader = leader;
    }

    public final void detach() {
        if (previous != null) {
            previous.next = next;
        }
        previous = null;
        next = null;
        // Path, steps and queued moves are cleared so a detached actor does not resume walking.
        path = null;
        pendingSteps = 0;
        pendingMoves = 0;
        moveQueue.removeAllElements();
        runQueue.removeAllElements();
    }

    public final void moveUp(MapScreen2 m, boolean run) {
        move(m, 1, run);
    }

    public final void moveDown(MapScreen2 m, boolean run) {
        move(m, 0, run);
    }

    public final void moveLeft(MapScreen2 m, boolean run) {
        move(m, 2, run);
    }

    public final void moveRight(MapScreen2 m, boolean run) {
        move(m, 3, run);
    }

    /**
     * Starts a one-tile step; run doubles the speed. A step under way only lets the actor turn
     * when it ends, so a second direction in the same frame does nothing.
     */
    protected boolean move(MapScreen2 m, int dir, boolean run) {
        if (pendingSteps > 0 || dead) {
            return false;
        }
        // The actor turns even when the step is refused, so pressing toward a wall still turns it.
        setDirection(dir);
        // Actors with id -2 (boxes) block a step just as walls do.
        if (!m.canMoveTo(this, tileX, tileY, dir) || boxAt(m, tileX + DX[dir], tileY + DY[dir])) {
            return false;
        }
        int sp = run ? speed * 2 : speed;
        moveDx = DX[dir] * sp;
        moveDy = DY[dir] * sp;
        // A step lasts tileSize / sp frames, and tileSize must be a multiple of both speed and 2 *
        // speed. Otherwise the pixels fall short of the tile already counted. For example, a 16 px
        // tile at speed 4 takes 4 frames, or 2 when running.
        pendingSteps = MapScreen2.tileSize / sp;
        // The tile is set to the target when the step starts, so while moving tileX and tileY are
        // the destination.
        tileX += DX[dir];
        tileY += DY[dir];
        // Only STAND turns into WALK, so an attack or a hurt keeps playing while the actor moves.
        if (action == STAND) {
            setAction(WALK, -1);
        }
        return true;
    }

    private boolean boxAt(MapScreen2 m, int tx, int ty) {
        for (Actor a = m.actors.head; a != null; a = a.next) {
            if (a.id == -2 && a != this && a.tileX == tx && a.tileY == ty) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues a move to run after the moves before it.
     */
    public final void queueMove(int dir, boolean run) {
        // The two vectors stay the same length, and pendingMoves always equals their size.
        moveQueue.addElement(new Integer(dir));
        runQueue.addElement(new Boolean(run));
        pendingMoves++;
    }

    /**
     * Walks to the pixel point around walls along a PathFinder path.
     */
    public final void walkTo(int px, int py) {
        pathFinder.findPath(this, px, py);
    }

    /**
     * Runs every frame for each actor of the map: the step under way, then queued moves, the
     * path, or following the leader; then the sprite and the bubble.
     */
    public void updateMovement(MapScreen2 m) {
        // The pixel step comes first. When it ends, the next move below starts in the same frame,
        // with no stop between tiles.
        if (pendingSteps > 0) {
            x += moveDx;
            y += moveDy;
            m.markDirty();
            if (--pendingSteps == 0) {
                moveDx = 0;
                moveDy = 0;
            }
        }
        if (pendingSteps == 0 && !frozen && !dead) {
            // Queued moves go before the path, and the path goes before following.
            if (pendingMoves > 0) {
                int dir = ((Integer) moveQueue.elementAt(0)).intValue();
                boolean run = ((Boolean) runQueue.elementAt(0)).booleanValue();
                moveQueue.removeElementAt(0);
                runQueue.removeElementAt(0);
                pendingMoves--;
                move(m, dir, run);
            } else if (path != null) {
                walkPath(m);
            } else if (behavior == 4 && (leader != null || mainHero != null)) {
                follow(m, leader != null ? leader : mainHero);
            }
        }
        // Walking turns back to standing only when no new step was started this frame.
        if (pendingSteps == 0 && action == WALK) {
            setAction(STAND, -1);
        }
        animate();
        if (combo > 0) {
            combo--;
        }
        // A finished first attack leaves about 6 frames in which attack() chains ATTACK2. Other
        // finished actions go back to STAND, but DIE stays on its last frame.
        if (finished && action >= ATTACK && action != DIE) {
            combo = action == ATTACK ? 6 : 0;
            setAction(STAND, -1);
        }
        // bubbleTicks counts down past zero to -41, so a bubble lasts duration * 8 + 41 updates.
        // With duration 5 that is 81 updates.
        if (bubbleActive && --bubbleTicks < -40) {
            bubbleActive = false;
            bubbleTicks = 0;
        }
    }

    private void walkPath(MapScreen2 m) {
        while (pathIndex < path.length) {
            // Each entry packs a tile as x in the low 16 bits and y in the high 16 bits. Tile (3,
            // 5) is 0x00050003.
            int tx = path[pathIndex] & 0xFFFF;
            int ty = path[pathIndex] >>> 16;
            // Entries on the current tile, such as the start tile, are skipped.
            if (tx == tileX && ty == tileY) {
                pathIndex++;
                continue;
            }
            int dir = tx < tileX ? 2 : tx > tileX ? 3 : ty < tileY ? 1 : 0;
            // A blocked step drops the whole path with no retry.
            if (!move(m, dir, false)) {
                path = null;
            }
            return;
        }
        path = null;
    }

    /**
     * Keeps one tile behind the leader (a townsman without one follows the main hero): a straight
     * step when it is free, else a path.
     */
    private void follow(MapScreen2 m, Actor leader) {
        int dx = leader.tileX - tileX;
        int dy = leader.tileY - tileY;
        // The follower waits when it is on the leader's tile or next to it.
        if (Math.abs(dx) + Math.abs(dy) <= 1) {
            return;
        }
        int dir = Math.abs(dx) >= Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 1 : 0);
        if (!move(m, dir, false)) {
            walkTo(leader.x, leader.y);
        }
    }

    public boolean isBusy() {
        // Busy covers every action from ATTACK up: the attacks, the skills, HURT and DIE.
        return action >= ATTACK;
    }

    public boolean canCast() {
        return !dead && !isBusy();
    }

    public boolean canTrigger() {
        return enabled && pendingSteps == 0 && !dead;
    }

    public final boolean isNextTile(int tx, int ty) {
        return Math.abs(tx - tileX) + Math.abs(ty - tileY) == 1;
    }

    /**
     * True when the other actor lies on the side this one faces.
     */
    public final boolean isAhead(Actor a) {
        switch (direction) {
        case 0:
            return a.y > y;
        case 1:
            return a.y < y;
        case 2:
            return a.x < x;
        default:
            return a.x > x;
        }
    }

    public final int distanceTo(Actor a) {
        // This is the larger of the two axis distances, not the straight-line distance.
        return Math.max(Math.abs(a.x - x), Math.abs(a.y - y));
    }

    public final boolean isNear(Actor a, int px) {
        return Math.abs(a.x - x) <= px && Math.abs(a.y - y) <= px;
    }

    /**
     * Rect 0 of the current frame is the body; 1 to 4 are attack boxes. An empty rect is no box.
     * Boxes are mirrored with the sprite.
     */
    private static final int[] boxA = new int[4];
    private static final int[] boxB = new int[4];

    private boolean box(int i, int[] out) {
        SpriteFrame f = currentFrame();
        if (f == null || f.getRects() == null || i >= f.getRects().length) {
            return false;
        }
        UiRect r = f.getRects()[i];
        if (r.width <= 0) {
            return false;
        }
        // A right-facing box is mirrored about x. A rect at r.x -10 with width 8 spans x-10..x-2
        // facing left and x+2..x+10 facing right.
        out[0] = drawMode == 0 ? x + r.x : x - r.x - r.width;
        out[1] = y + r.y;
        out[2] = r.width;
        out[3] = r.height;
        return true;
    }

    /**
     * Box myBox of this actor against box otherBox of the other.
     */
    public final boolean collides(Actor other, int myBox, int otherBox) {
        if (other == null || !box(myBox, boxA) || !other.box(otherBox, boxB)) {
            return false;
        }
        // The comparisons are strict, so boxes that only touch at an edge do not collide.
        return boxA[0] < boxB[0] + boxB[2] && boxB[0] < boxA[0] + boxA[2]
                && boxA[1] < boxB[1] + boxB[3] && boxB[1] < boxA[1] + boxA[3];
    }

    /**
     * The attack of key 5; pressing it again as the first swing ends chains the second.
     */
    public void attack() {
        setAction(combo > 0 ? ATTACK2 : ATTACK, 1);
    }

    public void castSkill(int skill) {
        // Skills 0, 1 and 2 play actions 4, 5 and 6.
        setAction(SKILL + skill, 1);
    }

    public void takeHit(int dir, int power, Actor src) {
    }

    /**
     * Shows bubble frame `frame` over the head, a little longer for a larger duration.
     */
    public final void showEffect(int frame, int duration) {
        bubbleActive = true;
        bubbleFrame = frame;
        bubbleTicks = duration * 8;
    }
}
