package unnamed;

/**
 * An inventory slot: its item and how many of it are held.
 */
public final class Equipment {
    public Item2 item;
    public int count;

    /**
     * The count starts at 0, so a new slot holds none.
     */
    public Equipment(Item2 item) {
        this.item = item;
    }
}
