/*
 * Rebuilds a palette PNG in memory from two resources and decodes it with Image.createImage.
 * readSource reads the name + ".p" file (a colour-type byte, a palette entry count, a bit depth
 * and three bytes per entry) and the name + ".i" file (width, height, a transparency flag and the
 * image data) into instance fields. buildImage then writes those fields as signature, header,
 * palette, optional transparency, data and end chunks, computing each CRC it needs with Crc32.
 * Because the fields hold one image's data, each load uses a fresh PngLoader; an IOException
 * yields null after onError.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PngLoader {
    private static byte[] pngSignature = { (byte) 137, 80, 78, 71, 13, 10, 26,
        10 };
    private static byte[] ihdrTag = { 0, 0, 0, 13, 73, 72, 68, 82 };
    private byte[] width, height;
    private byte bitDepth;
    private int colorType;
    private int paletteEntries;
    private static byte[] ihdrTail = { 3, 0, 0, 0 };
    private int ihdrCrc, paletteDataLength;
    private byte[] paletteTag = { 80, 76, 84, 69 };
    private byte[] paletteData;
    private int paletteCrc;
    private boolean hasTransparency;
    private byte[] transparencyChunk = {
        0,
        0,
        0,
        1,
        (byte) 116,
        (byte) 82,
        (byte) 78,
        (byte) 83,
        (byte) 0,
        (byte) 64,
        (byte) 230,
        (byte) 216,
        (byte) 102
    };
    private int dataLength;
    private byte[] idatTag = { 73, 68, 65, 84 };
    private byte[] imageData;
    private int idatCrc;
    private static byte[] iendChunk = {
        0,
        0,
        0,
        0,
        (byte) 73,
        (byte) 69,
        (byte) 78,
        (byte) 68,
        (byte) 174,
        (byte) 66,
        (byte) 96,
        (byte) 130
    };

    protected static Image loadImage(final String name) {
        try {
             return new PngLoader().buildImage(name + ".p", name + ".i");
        } catch (IOException e) {
            if (Config.debug) {
                System.out.println("error loading " + name);
            }
            Hooks.onError();
            return null;
        }
    }

    protected static Image loadImageSized(final String name, final int maxSize) {
        try {
             return new PngLoader().buildImage(name + ".p", name + ".i");
        } catch (IOException e) {
            if (Config.debug) {
                System.out.println("error loading " + name);
            }
            Hooks.onError();
            return null;
        }
    }

    private Image buildImage(final String palSource, final String imgSource) throws IOException {
        final Image img;
        readSource(palSource, 0, imgSource);
        // colorType is -1 only when readSource could not read the ".p" file, and then the ".i"
        // resource is decoded as an ordinary image.
        if (colorType == -1) {
            img = Image.createImage(imgSource);
        } else {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.write(pngSignature);
            dos.write(ihdrTag);
            // Width and height are copied byte for byte, so the ".i" file must store them in the
            // order the header expects.
            dos.write(width);
            dos.write(height);
            dos.writeByte(bitDepth);
            dos.write(ihdrTail);
            // The CRC covers the chunk type and data but not the length, so copying starts at
            // offset 4 of ihdrTag: 4 type + 4 width + 4 height + 1 depth + 4 tail bytes = 17.
            byte[] ihdrChunk = new byte[17];
            // fill the bytearray for crc
            System.arraycopy(ihdrTag, 4, ihdrChunk, 0, 4);
            System.arraycopy(width, 0, ihdrChunk, 4, 4);
            System.arraycopy(height, 0, ihdrChunk, 8, 4);
            ihdrChunk[12] = bitDepth;
            System.arraycopy(ihdrTail, 0, ihdrChunk, 13, 4);
            ihdrCrc = Crc32.crc32(ihdrChunk, 0, ihdrChunk.length);
            dos.writeInt(ihdrCrc);
            dos.writeInt(paletteDataLength);
            dos.write(paletteTag);
            dos.write(paletteData);
            byte[] paletteChunk = new byte[4 + paletteData.length];
            System.arraycopy(paletteTag, 0, paletteChunk, 0, 4);
            System.arraycopy(paletteData, 0, paletteChunk, 4, paletteData.length);
            paletteCrc = Crc32.crc32(paletteChunk, 0, paletteChunk.length);
            dos.writeInt(paletteCrc);
            // The transparency chunk and the end chunk are written exactly as stored; no CRC is
            // computed for them.
            if (hasTransparency) {
                dos.write(transparencyChunk);
            }
            dos.writeInt(dataLength);
            dos.write(idatTag);
            dos.write(imageData);
            byte[] idatChunk = new byte[4 + imageData.length];
            System.arraycopy(idatTag, 0, idatChunk, 0, 4);
            System.arraycopy(imageData, 0, idatChunk, 4, imageData.length);
            idatCrc = Crc32.crc32(idatChunk, 0, idatChunk.length);
            dos.writeInt(idatCrc);
            dos.write(iendChunk);
            dos.flush();
            final byte[] pngData = baos.toByteArray();
            img = Image.createImage(pngData, 0, pngData.length);
        }
        return img;
    }

    private void readSource(final String palSource, final int palSize,
					       final String imgSource)
    throws IOException {
        DataInputStream dis = Utils.openResource(palSource);
        try {
            // Any exception here, such as one from a missing resource, marks the ".p" file as
            // absent through colorType -1 and skips the ".i" read.
            colorType = dis.readByte();
        } catch (Exception e) {
            colorType = -1;
            return;
        }
        paletteEntries = dis.readUnsignedByte();
        // A count byte of 0 stands for 256 entries; e.g. 16 entries give 48 palette bytes.
        paletteEntries = paletteEntries == 0 ? 256 : paletteEntries;
        bitDepth = dis.readByte();
        paletteDataLength = paletteEntries * 3;
        dis.skip(0);
        paletteData = new byte[paletteDataLength];
        dis.read(paletteData);
        dis.close();
        
        dis = Utils.openResource(imgSource);
        try {
            // The ".i" layout is 4 width bytes, 4 height bytes, 1 flag byte, then data, so 109
            // available bytes leave 100 data bytes; available() is taken as the whole remaining
            // size.
            dataLength = dis.available() - 1 - 8;
            width = new byte[4];
            dis.read(width);
            height = new byte[4];
            dis.read(height);
            hasTransparency = dis.readBoolean();
            imageData = new byte[dataLength];
            dis.read(imageData);
        } finally {
            dis.close();
        }
    }

}
