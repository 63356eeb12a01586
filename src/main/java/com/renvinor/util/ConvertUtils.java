/*
 * Converts picking ids to colours for drawing, and read-back bytes back to ids. idToColor and
 * idToBytes drop the bits above 24, so a round trip keeps only ids from 0 to 0xFFFFFF.
 */
package com.renvinor.util;

/**
 * Picking ids as colours: the id's low 24 bits are red, green and blue, alpha is opaque. Id
 * 0xFFFFFF is the white the picking pass clears to, so it never names an item.
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static void idToColor(int id, float[] color) {
        // Id 0x010203 gives red 1/255, green 2/255 and blue 3/255.
        color[0] = ((id >> 16) & 0xFF) / 255.0f;
        color[1] = ((id >> 8) & 0xFF) / 255.0f;
        color[2] = (id & 0xFF) / 255.0f;
        color[3] = 1.0f;
    }

    public static float[] idToColor(int id) {
        float[] color = new float[4];
        idToColor(id, color);
        return color;
    }

    public static void idToBytes(int id, byte[] bytes) {
        bytes[0] = (byte) (id >> 16);
        bytes[1] = (byte) (id >> 8);
        bytes[2] = (byte) id;
        bytes[3] = (byte) 0xFF;
    }

    /**
     * The id of a pixel read back as red, green, blue (and alpha) bytes.
     */
    public static int bytesToInt(byte[] bytes) {
        // Masking with 0xFF undoes Java's signed bytes, so byte -1 counts as 255. Any alpha byte
        // is ignored.
        return ((bytes[0] & 0xFF) << 16) | ((bytes[1] & 0xFF) << 8) | (bytes[2] & 0xFF);
    }
}
