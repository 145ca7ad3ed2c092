package unnamed;

public final class UiRect {
    public int x;
    public int y;
    public int width;
    public int height;

    public UiRect() {
    }

    public UiRect(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns true when the point falls inside this rectangle, left and top edges included and far
     * edges excluded.
     */
    public final boolean contains(final int x, final int y) {
        int w;
        int h;
        // A negative width or height makes the rectangle empty, so every point gives false.
        if (((w = this.width) | (h = this.height)) < 0) {
            return false;
        }
        final int x2;
        final int y2;
        if (x < (x2 = this.x) || y < (y2 = this.y)) {
            return false;
        }
        // w and h now hold the far edges. With int overflow they can land below x2 or y2.
        w += x2;
        h += y2;
        // the far edges must lie beyond the point and must not have wrapped around
        if (w >= x2 && w <= x || h >= y2 && h <= y) {
            return false;
        }
        return true;
    }
}
