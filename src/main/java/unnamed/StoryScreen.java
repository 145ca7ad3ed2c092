/*
 * Plays the intro story as a state machine, with one update and one paint call per frame, over
 * eight paragraphs of centred text lines and two image titles. Each paragraph goes through three
 * states. First its lines fade in one by one every TextBanner.steps frames, and a confirm press
 * shows them all at once. Then a second press starts every line fading out, and the next paragraph
 * begins only once all its lines report hidden. The title fades in before the fourth paragraph and
 * out with the fifth; the subtitle does the same around the sixth and seventh. After the eighth
 * paragraph, finished becomes true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 开场动画
 */
public final class StoryScreen {

    // 帧计数
    private int frame = 0;
    // 动画流程状态
    private int state = 0;

    // 是否已结束
    boolean finished = false;

    // 滚动箭头
    AnimationSprite arrow;

    /*
     * 各段文本，每行的文字和纵坐标写在一起
     */
    private String[][][] lines = {
        {{"我", "30"},
        {"即为顽石转世者！", "80"}},

        {{"天为父，", "30"},
        {"地为母，", "80"},
        {"石为胎。", "130"}},

        {{"我甘愿，", "30"},
        {"压在五行山下，", "80"},
        {"五百个", "130"},
        {"春夏秋冬，严寒酷暑。", "180"}},

        {{"300年前，", "155"},
        {"灵台方寸山。", "180"}},

        {{"为求长生，我来到这里。", "155"},
        {"也是在这里，我开始拜师学艺。", "180"}},

        {{"7年后，讲禅会中，", "155"},
        {"师父暗示我，三更时分前去拜访。", "180"}},

        {{"照此提示，我终学得绝技，", "155"},
        {"七十二变。", "180"}},

        {{"可轻狂的我却不知，", "30"},
        {"现在的这一切，", "80"},
        {"从那时起，", "130"},
        {"都已经注定……", "180"}}
    };

    // 每段每行对应的文本框
    private TextBanner[][] textBoxes;

    // 图片标题，分别随第四段和第六段显示
    TextBanner titleBox;
    /**
     * Both image banners ignore the y passed to them and sit at a fixed top. The title appears in
     * states 9–10 and fades out in 15; the subtitle appears in 17–18 and fades out in 23.
     */
    TextBanner subtitleBox;

    // 当前刷新到第几段文本
    private int paragraphIndex = 0;
    // 当前刷新到第几句话
    private int lineIndex = 0;

    // 是否正在等待按键，为true时显示滚动箭头
    private boolean waitingForInput = false;

    // 构造方法
    public StoryScreen() {

        // 加载滚动箭头
        arrow = new AnimationSprite(null, "/5JIAN");

        // 根据文字和纵坐标创建文本框
        textBoxes = new TextBanner[lines.length][];

        // There is one banner per table row, indexed like lines, so paragraphIndex and lineIndex
        // address both arrays.
        for (int i = 0; i < lines.length; i++) {

            textBoxes[i] = new TextBanner[lines[i].length];

            for (int j = 0; j < lines[i].length; j++) {

                // The second string is the text's y in pixels, parsed as a decimal int; a
                // non-numeric entry would throw NumberFormatException here.
                textBoxes[i][j] = new TextBanner(lines[i][j][0], Integer.valueOf(lines[i][j][1]).intValue());

            }

        }

        // 加载标题图片
        Image titleBoxImg = Utils.loadImage("/c1.png");
        Image subtitleBoxImg = Utils.loadImage("/c2.png");

        titleBox = new TextBanner(titleBoxImg, 10);
        // The 10 passed here has no effect, because the image constructor places the banner at a
        // fixed top.
        subtitleBox = new TextBanner(subtitleBoxImg, 10);
    }

    // 每帧更新
    public final void update() {

        // 更新所有文本框的渐变
        titleBox.tick();
        // Every banner ticks each frame before the state logic, so fades started by show or hide
        // advance while a state waits. A hidden check in the same frame already sees this tick.
        subtitleBox.tick();

        for (int i = 0; i < textBoxes.length; i++) {

            for (int j = 0; j < textBoxes[i].length; j++) {

                textBoxes[i][j].tick();

            }

        }

        // 第一段话浮出
        switch (state) {
        case 0:

            // A confirm press skips the staggered reveal: every line of the paragraph, including
            // lines not yet started, goes straight to full brightness.
            if (GameConfig.isConfirmPressed()) {

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                    textBoxes[paragraphIndex][i].showInstantly();

                }
                waitingForInput = true;
                state++;

            } else {

                if (frame % TextBanner.steps == 0) {

                    // The line index comes from frame / steps, but lineIndex is what gets shown.
                    // The two stay equal only because frame is reset to 0 whenever lineIndex is
                    // reset.
                    if ((frame / TextBanner.steps) < textBoxes[paragraphIndex].length) {

                        textBoxes[paragraphIndex][lineIndex].show();
                        lineIndex++;

                    } else {

                        // This branch runs only when no press cut the reveal short; from this
                        // frame on, the arrow shows.
                        waitingForInput = true;
                        state++;

                    }

                }

            }

            frame++;
            break;

        // 第一段文本消失
        case 1:

            // The arrow shows until confirm is pressed. Then every line starts fading out, and
            // frame is reset for the next reveal.
            if (GameConfig.isConfirmPressed()) {

                waitingForInput = false;
                state++;
                frame = 0;

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                    textBoxes[paragraphIndex][i].hide();

                }

            }

            break;

        // 等待第一段完全消失后进入下一段
        case 2:

            // Moving on waits until every line of the paragraph has reported hidden. This prevents
            // paragraphIndex from advancing while the old lines are still painting.
            boolean allHidden2 = true;

            // A fully shown line reports hidden six ticks after hide: progress goes from 10 to 8,
            // 6, 4, 2, 0 and then below zero.
            for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                if (!textBoxes[paragraphIndex][i].hidden) {

                    allHidden2 = false;
                    break;

                }

            }

            if (allHidden2) {

                state++;
                // paragraphIndex must stay within lines.length. Paragraphs are consumed strictly in
                // table order, so adding or removing a paragraph means the state numbers must
                // change to match.
                paragraphIndex++;
                lineIndex = 0;

            }

            break;

        // 显示第二段
        case 3:

            // States 3 to 8 repeat the reveal, hide and wait trio for paragraphs 1 and 2. frame is
            // 0 on entry because the previous hide state reset it and the wait state does not
            // count.
            if (GameConfig.isConfirmPressed()) {

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {
                    textBoxes[paragraphIndex][i].showInstantly();

                }

                waitingForInput = true;
                state++;

            } else {

                if (frame % TextBanner.steps == 0) {

                    if ((frame / TextBanner.steps) < textBoxes[paragraphIndex].length) {

                        textBoxes[paragraphIndex][lineIndex].show();
                        lineIndex++;

                    } else {

                        waitingForInput = true;
                        state++;

                    }

                }

            }

            frame++;
            break;

        // 隐藏第二段
        case 4:

            if (GameConfig.isConfirmPressed()) {

                waitingForInput = false;
                state++;
                frame = 0;

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                    textBoxes[paragraphIndex][i].hide();

                }

            }

            break;

        // 等待第二段消失
        case 5:

            boolean allHidden3 = true;

            for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                if (!textBoxes[paragraphIndex][i].hidden) {

                    allHidden3 = false;
                    break;

                }

            }

            if (allHidden3) {

                state++;
                paragraphIndex++;
                lineIndex = 0;

            }

            break;

        // 显示第三段
        case 6:

            if (GameConfig.isConfirmPressed()) {

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {
                    textBoxes[paragraphIndex][i].showInstantly();

                }

                waitingForInput = true;
                state++;

            } else {

                if (frame % TextBanner.steps == 0) {

                    if ((frame / TextBanner.steps) < textBoxes[paragraphIndex].length) {

                        textBoxes[paragraphIndex][lineIndex].show();
                        lineIndex++;

                    } else {

                        waitingForInput = true;
                        state++;

                    }

                }

            }

            frame++;
            break;

        // 隐藏第三段
        case 7:

            if (GameConfig.isConfirmPressed()) {

                waitingForInput = false;
                state++;
                frame = 0;

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                    textBoxes[paragraphIndex][i].hide();

                }

            }

            break;

        // 等待第三段消失
        case 8:

            boolean allHidden4 = true;

            for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                if (!textBoxes[paragraphIndex][i].hidden) {

                    allHidden4 = false;
                    break;

                }

            }

            if (allHidden4) {

                state++;
                paragraphIndex++;
                lineIndex = 0;

            }

            break;

        // 标题浮现
        case 9:

            // show is called once here; state 10 then polls the fade, so the title is not
            // restarted each frame.
            titleBox.show();
            state = 10;

            break;

        // 等待标题浮现完成，按键则标题和第四段立即显示
        case 10:

            // A press reveals the title and the whole fourth paragraph together, skipping state
            // 11's line-by-line reveal and going straight to waiting for the next press.
            if (GameConfig.isConfirmPressed()) {

                titleBox.showInstantly();

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {
                    textBoxes[paragraphIndex][i].showInstantly();

                }

                waitingForInput = true;
                state = 12;

            } else if (titleBox.revealed) {

                // The lines start only once the title's fade completes, which takes steps + 1
                // ticks: progress climbs to 11 and is clamped back to 10.
                state = 11;

            }

            break;

        // 显示第四段话
        case 11:

            // This is the same reveal as state 0, for paragraph 3, entered only after the title
            // has fully appeared.
            if (GameConfig.isConfirmPressed()) {

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {
                    textBoxes[paragraphIndex][i].showInstantly();

                }

                waitingForInput = true;
                state++;

            } else {

                if (frame % TextBanner.steps == 0) {

                    if ((frame / TextBanner.steps) < textBoxes[paragraphIndex].length) {

                        textBoxes[paragraphIndex][lineIndex].show();
                        lineIndex++;

                    } else {

                        waitingForInput = true;
                        state++;

                    }

                }

            }

            frame++;
            break;

        // 第四段隐藏
        case 12:

            if (GameConfig.isConfirmPressed()) {

                waitingForInput = false;
                state++;
                frame = 0;

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                    textBoxes[paragraphIndex][i].hide();

                }

            }

            break;

        // 等待第四段消失
        case 13:

            boolean allHidden = true;

            for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                if (!textBoxes[paragraphIndex][i].hidden) {

                    allHidden = false;
                    break;

                }

            }

            if (allHidden) {

                state++;
                paragraphIndex++;
                lineIndex = 0;

            }

            break;

        // 显示第五段
        case 14:

            if (GameConfig.isConfirmPressed()) {

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {
                    textBoxes[paragraphIndex][i].showInstantly();

                }

                waitingForInput = true;
                state++;

            } else {

                if (frame % TextBanner.steps == 0) {

                    if ((frame / TextBanner.steps) < textBoxes[paragraphIndex].length) {

                        textBoxes[paragraphIndex][lineIndex].show();
                        lineIndex++;

                    } else {

                        waitingForInput = true;
                        state++;

                    }

                }

            }

            frame++;
            break;

        // 第五段和标题隐藏
        case 15:

            if (GameConfig.isConfirmPressed()) {

                waitingForInput = false;
                state++;
                frame = 0;

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                    textBoxes[paragraphIndex][i].hide();

                }

                // The title fades out with this paragraph. State 16 checks only the paragraph's
                // lines, not the title.
                titleBox.hide();

            }

            break;

        // 等待第五段消失
        case 16:

            boolean allHidden6 = true;

            for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                if (!textBoxes[paragraphIndex][i].hidden) {

                    allHidden6 = false;
                    break;

                }

            }

            if (allHidden6) {

                state++;
                paragraphIndex++;
                lineIndex = 0;

            }

            break;

        //
        // 下面几段与上面的流程相同
        //

        // 副标题浮现
        case 17:

            // As in state 9, the fade is started once and state 18 polls it.
            subtitleBox.show();
            state = 18;

            break;

        // 等待副标题浮现完成，按键则副标题和第六段立即显示
        case 18:

            if (GameConfig.isConfirmPressed()) {

                subtitleBox.showInstantly();

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {
                    textBoxes[paragraphIndex][i].showInstantly();

                }

                waitingForInput = true;
                // As in state 10, a press here skips state 19's staggered reveal.
                state = 20;

            } else if (subtitleBox.revealed) {

                state = 19;

            }

            break;

        // 显示第六段话
        case 19:

            if (GameConfig.isConfirmPressed()) {

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {
                    textBoxes[paragraphIndex][i].showInstantly();

                }

                waitingForInput = true;
                state++;

            } else {

                if (frame % TextBanner.steps == 0) {

                    if ((frame / TextBanner.steps) < textBoxes[paragraphIndex].length) {

                        textBoxes[paragraphIndex][lineIndex].show();
                        lineIndex++;

                    } else {

                        waitingForInput = true;
                        state++;

                    }

                }

            }

            frame++;
            break;

        // 第六段隐藏
        case 20:

            if (GameConfig.isConfirmPressed()) {

                waitingForInput = false;
                state++;
                frame = 0;

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                    textBoxes[paragraphIndex][i].hide();

                }

            }

            break;

        // 等待第六段消失
        case 21:

            boolean allHidden7 = true;

            for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                if (!textBoxes[paragraphIndex][i].hidden) {

                    allHidden7 = false;
                    break;

                }

            }

            if (allHidden7) {

                state++;
                paragraphIndex++;
                lineIndex = 0;

            }

            break;

        // 显示第七段
        case 22:

            if (GameConfig.isConfirmPressed()) {

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {
                    textBoxes[paragraphIndex][i].showInstantly();

                }

                waitingForInput = true;
                state++;

            } else {

                if (frame % TextBanner.steps == 0) {

                    if ((frame / TextBanner.steps) < textBoxes[paragraphIndex].length) {

                        textBoxes[paragraphIndex][lineIndex].show();
                        lineIndex++;

                    } else {

                        waitingForInput = true;
                        state++;

                    }

                }

            }

            frame++;
            break;

        // 第七段和副标题隐藏
        case 23:

            if (GameConfig.isConfirmPressed()) {

                waitingForInput = false;
                state++;
                frame = 0;

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                    textBoxes[paragraphIndex][i].hide();

                }

                // The subtitle fades with the seventh paragraph, mirroring the title in state 15.
                subtitleBox.hide();

            }

            break;

        // 等待第七段消失
        case 24:

            boolean allHidden9 = true;

            for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {

                if (!textBoxes[paragraphIndex][i].hidden) {

                    allHidden9 = false;
                    break;

                }

            }

            if (allHidden9) {

                state++;
                paragraphIndex++;
                lineIndex = 0;

            }

            break;

        // 显示第八段
        case 25:

            // This is the eighth paragraph, at paragraphIndex 7, the last row of lines.
            if (GameConfig.isConfirmPressed()) {

                for (int i = 0; i < textBoxes[paragraphIndex].length; i++) {
                    textBoxes[paragraphIndex][i].showInstantly();

                }

                waitingForInput = true;
                state++;

            } else {

                if (frame % TextBanner.steps == 0) {

                    if ((frame / TextBanner.steps) < textBoxes[paragraphIndex].length) {

                        textBoxes[paragraphIndex][lineIndex].show();
                        lineIndex++;

                    } else {

                        waitingForInput = true;
                        // The last paragraph has no hide state, so it and the arrow stay on screen
                        // once state 26 raises finished.
                        state++;

                    }

                }

            }

            frame++;
            break;

        case 26:

            // finished is set on every update once this state is reached. state never leaves 26
            // and nothing is reset, so the sequence does not replay.
            finished = true;
            break;

        }

    }

    // 渲染
    public final void paint(Graphics g) {

        // 填充背景
        g.setColor(0x000000);
        // The screen is cleared to black each frame; titles draw next, then text lines, and the
        // arrow last.
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        titleBox.paint(g);
        subtitleBox.paint(g);

        // Every banner of every paragraph is painted; those never shown, or fully faded out,
        // return early because visible is false.
        for (int i = 0; i < textBoxes.length; i++) {

            for (int j = 0; j < textBoxes[i].length; j++) {

                textBoxes[i][j].paint(g);

            }

        }

        // 等待按键时显示滚动箭头
        if (waitingForInput == true) {

            // The arrow sprite plays its action 0 in a loop, one tick each painted frame, while input is awaited.
            arrow.advance(0, -1);
            arrow.draw(g, GameConfig.screenWidth / 2, GameConfig.screenHeight - 35);

        }

    }
}
