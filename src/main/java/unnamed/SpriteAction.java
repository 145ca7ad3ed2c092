package unnamed;

public final class SpriteAction {
    // 1 = collision, 2 = active
    public byte flags;
    /**
     * Indices into the sheet's frames, one per step, the same length as ticks.
     */
    public short[] frames;
    // update() ticks each step is shown
    public byte[] ticks;
}
