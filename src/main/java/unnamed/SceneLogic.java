package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The timing part of a .scene: how many updates the scene plays before it returns to the game.
 */
public final class SceneLogic {
    public int length;

    /**
     * Reads one short: the number of updates the scene plays.
     */
    public final void read(final DataInputStream stream, final MenuScreen menuScreen) throws IOException {
        this.length = stream.readShort();
    }
}
