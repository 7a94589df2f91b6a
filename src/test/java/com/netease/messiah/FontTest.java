/*
 * Renders single glyphs through Font.getInstance().CreateTextBitmap with native graphics and
 * checks what reaches the engine stub as Font.nativeInitBitmapDC(width, height, bytes). Each check
 * reads the last such recorded call, so setUp resets the stub after the activity starts.
 */
package com.netease.messiah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.game.MessiahNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontTest {
    @Before
    public void setUp() {
        Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        Engine.reset();
    }

    private static Engine.Call lastBitmap() {
        List<Engine.Call> calls = Engine.calls("Font.nativeInitBitmapDC");
        // Throws if no glyph reached the engine, since get(-1) is out of range.
        return calls.get(calls.size() - 1);
    }

    private static void assertDrawn(Engine.Call call) {
        int w = (Integer) call.arg(0);
        int h = (Integer) call.arg(1);
        byte[] pixels = (byte[]) call.arg(2);
        assertTrue(w > 0 && h > 0);
        // There are four bytes per pixel, so a 20×30 glyph must come with 2400 bytes.
        assertEquals(w * h * 4, pixels.length);
        boolean opaqueWhite = false;
        for (int i = 0; i + 3 < pixels.length && !opaqueWhite; i += 4) {
            // Each byte of -1 is 0xFF, so this looks for one fully opaque white pixel.
            opaqueWhite = pixels[i] == -1 && pixels[i + 1] == -1 && pixels[i + 2] == -1 && pixels[i + 3] == -1;
        }
        assertTrue(opaqueWhite);
    }

    @Test
    public void glyphBitmapReachesTheEngine() {
        Font.getInstance().CreateTextBitmap('A', 32);
        assertDrawn(lastBitmap());
    }

    @Test
    public void surrogatePairsAndEmptyGlyphs() {
        // This code point is above U+FFFF, so Font must handle it as a surrogate pair before
        // drawing.
        Font.getInstance().CreateTextBitmap(0x1F600, 32);
        assertDrawn(lastBitmap());

        // Size 0 must still call the engine, with a 0×0 size and a one-byte zero array.
        Font.getInstance().CreateTextBitmap('A', 0);
        Engine.Call empty = lastBitmap();
        assertEquals(0, empty.arg(0));
        assertEquals(0, empty.arg(1));
        assertArrayEquals(new byte[1], (byte[]) empty.arg(2));
    }
}
