/*
 * Checks FrameState's picking ids and their encoding through ConvertUtils. Ids are handed out from
 * 1 and restart on reset, and an id turned into a pixel reads back unchanged, whether it goes as
 * bytes or as a float colour.
 */
package com.renvinor.render.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.renvinor.gl.StubGL10;
import com.renvinor.util.ConvertUtils;

import org.junit.Test;

/** Picking ids count from 1 in every pass and survive the trip through a pixel colour. */
public class PickingIdsTest {

    @Test
    public void idsRestartAtOneAndDecodeFromTheirColour() {
        FrameState frame = new FrameState();
        assertEquals(1, frame.addItem(null));
        assertEquals(2, frame.addItem(null));
        frame.reset(new StubGL10().gl);
        assertEquals(0, frame.items.size());
        assertEquals(1, frame.addItem(null));
        // the id read back from the pixel names the item drawn with it
        assertSame(frame.items.get(0), frame.items.get(ConvertUtils.bytesToInt(pixel(1)) - 1));

        // A larger id also survives the float route, where each channel is scaled by 255 and
        // rounded and an opaque alpha byte is added.
        int id = 0x12345;
        assertEquals(id, ConvertUtils.bytesToInt(pixel(id)));
        float[] color = ConvertUtils.idToColor(id);
        byte[] read = { (byte) Math.round(color[0] * 255), (byte) Math.round(color[1] * 255), (byte) Math.round(color[2] * 255), (byte) 255 };
        assertEquals(id, ConvertUtils.bytesToInt(read));
    }

    /**
     * Writes the id into a four-byte array, the shape of one RGBA pixel read back from the picking
     * pass.
     */
    private static byte[] pixel(int id) {
        byte[] bytes = new byte[4];
        ConvertUtils.idToBytes(id, bytes);
        return bytes;
    }
}
