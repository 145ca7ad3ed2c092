/*
 * Builds game sprites and images by resource path through reflective Host calls and checks what
 * they hold and how they draw. It inspects a frame's rects, the sheet's frames and each action's
 * tick table, and steps actions with update, advance and stop. One drawing check renders a frame
 * into an offscreen Image and reads pixels back. The only thing the tests share is the class load
 * done once before them.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sprite files (tools/sprites.txt) read and drawn with their rects; a PngLoader .p/.i pair loaded. */
public class SpriteTest {
    /**
     * Loading once per class is enough because each test builds its own sprites and images and
     * none starts the MIDlet.
     */
    @BeforeClass
    public static void boot() {
        Host.load(Host.classesDir());
    }

    /**
     * Image.getRGB fills a one-element array for the 1x1 region at (x, y), with offset 0 and scan
     * length 1. The ARGB result is masked with 0xFFFFFF for colour checks or shifted by 24 for
     * alpha checks.
     */
    private static int rgb(Object image, int x, int y) {
        int[] p = new int[1];
        Host.call(image, "getRGB", p, 0, 1, x, y, 1, 1);
        return p[0];
    }

    @Test
    public void hudFrameDrawsItsBarsAtItsRects() {
        Object sprite = Host.create("unnamed.AnimationSprite", "/UI_ZD");
        Object frame = Host.call(sprite, "getFrame", 0);
        Object[] rects = (Object[]) Host.call(frame, "getRects");
        assertEquals(9, rects.length);
        // The ranged getRects is inclusive: 5 through 7 gives three entries, and the last is the
        // same object as rects[7].
        Object[] bars = (Object[]) Host.call(frame, "getRects", 5, 7);
        assertEquals(3, bars.length);
        assertSame(rects[7], bars[2]);
        assertSame(rects[8], Host.call(frame, "getRect", 8));
        assertTrue((Integer) Host.get(rects[8], "width") >= 100);

        Object image = Host.call("javax.microedition.lcdui.Image", "createImage", 240, 320);
        Object g = Host.call(image, "getGraphics");
        Host.call(frame, "draw", g, 120, 160);
        // the hp bar (rect 5) is drawn where the rect lies, about the anchor at the screen centre
        int x = 120 + (Integer) Host.get(rects[5], "x") + 2;
        int y = 160 + (Integer) Host.get(rects[5], "y") + 2;
        assertEquals(0xE03030, rgb(image, x, y) & 0xFFFFFF);
        // the icon frames read through sheet.frames
        Object[] frames = (Object[]) Host.get(Host.get(sprite, "sheet"), "frames");
        assertEquals(23, frames.length);
        assertEquals(24, Host.get(frames[22], "width"));
    }

    /**
     * The sum of one action's per-frame tick bytes is the number of update calls the action lasts.
     * For action 3 of the dialog sprite that sum is 2.
     */
    private static int ticks(Object sprite, int action) {
        Object a = ((Object[]) Host.get(Host.get(sprite, "sheet"), "actions"))[action];
        byte[] t = (byte[]) Host.get(a, "ticks");
        int n = 0;
        for (int i = 0; i < t.length; i++) n += t[i];
        return n;
    }

    @Test
    public void actionsPlayOnceAndEnd() {
        // (few reflective calls per method: the JDK's reflection inflation fails under the MIDlet class loader)
        Object menu = Host.create("unnamed.AnimationSprite", "/240");
        assertTrue(ticks(menu, 0) > 0 && ticks(menu, 1) > 0);
        Object dialog = Host.create("unnamed.AnimationSprite", "/H_06");
        // After the two-argument setFrame picks action 3, one update leaves it running and the
        // second ends it, matching its tick total of 2.
        Host.call(dialog, "setFrame", 3, 1);
        assertEquals(2, ticks(dialog, 3));
        Host.call(dialog, "update");
        assertFalse((Boolean) Host.call(dialog, "isFinished"));
        Host.call(dialog, "update");
        assertTrue((Boolean) Host.call(dialog, "isFinished"));
        // choosing the finished action again plays it again
        Host.call(dialog, "setFrame", 3);
        assertFalse((Boolean) Host.call(dialog, "isFinished"));
        Host.call(dialog, "stop");
        assertTrue((Boolean) Host.call(dialog, "isFinished"));
        // a looping action never ends
        Object arrow = Host.create("unnamed.AnimationSprite", "/5JIAN");
        // Six advance calls would run past a short one-shot action, so the action still not being
        // finished shows that it loops.
        for (int i = 0; i < 6; i++) Host.call(arrow, "advance", 0, -1);
        assertFalse((Boolean) Host.call(arrow, "isFinished"));
        assertFalse((Boolean) Host.call(arrow, "isCollision", 0));
        Object ldl = Host.create("unnamed.AnimationSprite", "/LDL");
        assertEquals(15, ((Object[]) Host.get(Host.get(ldl, "sheet"), "actions")).length);
    }

    @Test
    public void pngLoaderPairLoads() {
        // The pair loads as one 360x360 image whose pixel at (10, 10) is fully opaque.
        Object image = Host.call("unnamed.Utils", "loadImage", "/DDT");
        assertNotNull(image);
        assertEquals(360, Host.call(image, "getWidth"));
        assertEquals(360, Host.call(image, "getHeight"));
        assertEquals(0xFF304060, rgb(image, 10, 10));
        Object clear = Host.call("unnamed.Utils", "loadImage", "/UI_02");
        // An alpha of 0 shows that transparency survives the load.
        assertEquals(0, rgb(clear, 3, 3) >>> 24);
    }
}
