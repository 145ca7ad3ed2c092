/*
 * Draws one centred line of text or one image that fades in and out under layers of translucent
 * black. show, hide and showInstantly only set flags. tick, called once per frame, moves progress
 * up by one while revealing or down by two while hiding, within 0..steps, and raises revealed or
 * hidden at either end. paint draws the content and then steps - progress overlay layers. Callers
 * poll the public revealed and hidden flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 可以实现淡入淡出效果的文本
 */
public final class TextBanner {

    // 决定渐变步数
    public static int steps = 10;

    /*
     * 这个类有两种使用方法，因此有很多分支
     *
     * 1.输入一段文字，输出画面
     * 2.输入一张图片，输出画面
     */

    // 内容 如果是0就是输入文本，如果是1就输入图片
    private int kind = 0;

    // T --- 文本 --- //
    // 文本
    private String text;

    // I --- 图像 --- //
    // 图片
    public Image image;

    // C --- 共享 --- //
    // 左上角的像素坐标
    private int left;
    private int top;
    // 宽和高 像素
    private int width;
    private int height;

    // 遮罩像素，所有实例共用
    private static int[] overlayPixels = new int[59696];

    // 当前步数
    private int progress;

    // 是否正在逐渐显示出来
    private boolean revealing = false;
    // 是否显示结束
    public boolean revealed = false;

    // 是否正在逐渐消失
    private boolean hiding = false;
    // 是否消失结束
    public boolean hidden = false;

    // 是否可见
    private boolean visible = false;

    static {
        // Each entry is black with alpha 0x33, so one layer lets most of the content through and
        // stacked layers darken it further. The shared array is read from offset 0 with scan
        // length width, so it must hold at least width * height entries for every banner.
        for (int i = 0; i < overlayPixels.length; i++) {

            // 半透明黑色
            overlayPixels[i] = 0x33000000;

        }

    }

    /**
     * 文字构造方法
     *
     * @param text 显示的文字
     * @param top 左上角的y坐标
     */
    public TextBanner(String text, int top) {

        kind = 0;

        this.text = text;

        this.width = GameConfig.font.stringWidth(this.text) + 4;
        this.height = GameConfig.fontHeight + 4;
        // 居中
        this.left = GameConfig.screenWidth / 2 - width / 2 - 2;
        // The box has a 2-pixel margin on each side, and the text is drawn at top + 2, so the
        // passed top is where the text itself starts. A 60-pixel string on a 176-pixel screen
        // gives width 64 and left 88 - 32 - 2 = 54.
        this.top = top - 2;

    }

    /**
     * 图片构造方法
     *
     * @param image 显示的图片
     * @param top 未使用，纵坐标固定
     */
    public TextBanner(Image image, int top) {

        kind = 1;

        this.image = image;
        this.width = this.image.getWidth() + 4;
        this.height = this.image.getHeight() + 4;
        // 居中
        this.left = GameConfig.screenWidth / 2 - width / 2 - 2;
        // The top is fixed at 8, so the image itself is drawn at y = 10.
        this.top = 8;

    }

    /**
     * 更新
     */
    public final void tick() {

        if (revealing) {

            progress++;

            // progress reaches steps + 1 before the clamp, so a reveal from 0 with steps 10 takes
            // 11 ticks.
            if (progress > steps) {
                progress = steps;
                revealed = true;
                revealing = false;
            }

        }

        if (hiding) {

            progress -= 2;

            if (progress < 0) {

                progress = 0;
                hidden = true;
                hiding = false;
                visible = false;

            }

        }

    }

    /**
     * 渲染
     *
     * @param g
     */
    public final void paint(Graphics g) {

        // 如果不可见，直接退出
        if (!visible) {

            return;

        }

        if (kind == 0) {

            g.setColor(0xffffff);
            g.drawString(text, left + 2, top + 2, 0);

        } else {

            // 这里的坐标是覆盖在边框里面的
            g.drawImage(image, left + 2, top + 2, 0);

        }

        // 绘制遮盖矩形，剩余步数越多遮盖越深
        for (int i = 0; i < (steps - progress); i++) {

            // With progress 4 and steps 10, six layers are drawn; at full progress none are drawn.
            g.drawRGB(overlayPixels, 0, this.width, left, top, this.width, this.height, true);

        }

    }

    public final void show() {

        // progress is kept, so a banner caught mid-fade-out fades back in from its current level.
        visible = true;
        revealing = true;
        hiding = false;

    }

    public final void showInstantly() {

        visible = true;
        progress = steps;
        revealed = true;
        revealing = false;
        hiding = false;

    }

    public final void hide() {

        revealing = false;
        hiding = true;
        // hidden is cleared so pollers wait for the new fade-out; revealed is left as it was.
        hidden = false;

    }
}
