/*
 * Computes the reflected, table-driven CRC-32 of data[off..off+len), building the 256-entry table
 * lazily in a static field; PngLoader checksums its PNG chunks with it.
 */
package unnamed;

final class Crc32 {
    private static int[] crcTable;

    static int crc32(byte[] data, int off, int len) {

        int crc = 0xFFFFFFFF;

        // build the crc table
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) == 1) {
                        c = 0xEDB88320 ^ (c >>> 1);
                    } else {
                        c >>>= 1;
                    }
                }
                crcTable[n] = c;
            }
        }

        for (int n = 0; n < len; n++) {
            // Bytes are sign-extended, but the & 0xFF mask keeps the table index in 0..255.
            crc = crcTable[(crc ^ data[off + n]) & 0xFF] ^ (crc >>> 8);
        }

        return crc ^ 0xFFFFFFFF;
    }

}
