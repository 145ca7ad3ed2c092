package unnamed;

/**
 * Scene record kind 0: the horizontal camera position of the scene's map.
 */
public final class ShortRecordA extends ShortRecord {
    /**
     * menuMap must be set on the menu screen when this is applied.
     */
    public final void apply() {
        GameMain.instance.menuScreen.menuMap.cameraX = this.value;
    }
}
