/*
 * Holds one signed 16-bit value read from a stream; subclasses define apply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class ShortRecord {
    public int value;

    public abstract void apply();

    public void read(DataInputStream stream) throws IOException {
        value = stream.readShort();
    }
}
