package com.iflytek.uvoice.create.video.helper;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * A planar frame converted at its own size with padding: Y first, then the padding, then the
 * planar chroma.
 */
public class YuvConverterTest {

    @Test
    public void paddedPlanarFrameKeepsItsChroma() {
        YuvConverter converter = new YuvConverter();
        converter.setSize(2, 4);
        converter.setColorFormat(19);
        converter.setPadding(2);
        byte[] frame = {1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13, 14};
        byte[] out = converter.convert(frame);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 12, 14, 11, 13}, out);
    }
}
