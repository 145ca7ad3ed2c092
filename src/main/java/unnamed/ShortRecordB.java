package unnamed;

/**
 * Scene record kind 1: the vertical camera position of the scene's map.
 */
public final class ShortRecordB extends ShortRecord {
    /**
     * Like kind 0, this needs the menu screen's menuMap in place.
     */
    public final void apply() {
        GameMain.instance.menuScreen.menuMap.cameraY = this.value;
    }
}
