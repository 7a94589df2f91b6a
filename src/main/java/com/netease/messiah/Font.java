/*
 * Renders one Unicode code point as white, anti-aliased text into an ARGB_8888 bitmap and hands
 * the raw pixel bytes to native code. A caller constructs the object with an Activity and then
 * calls initialize, which stores it as the static instance and registers the class with the native
 * library loaded in the static block. Until then, getInstance returns null.
 */
package com.netease.messiah;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Font {
    private static Activity m_activity = null;
    public static  Font instance = null;

    static {
        System.loadLibrary("Game");
    }

    public static Font getInstance()
    {
        Log.d("Messiah Font", "getInstance");
        // Only logs the missing instance, so callers still get null if initialize has not run.
        if (instance == null)
        {
            Log.d("Messiah Font", "instance is null");
        }
        return instance;
    }

    public Font(Activity activity)
    {
        m_activity = activity;
    }

    public void initialize()
    {
        instance = this;
        NativeRegisterClass();
    }

    public void CreateTextBitmap(int _unicodeCharacter, int _fontPointSize)
    {
        String tempStr = new String(Character.toChars(_unicodeCharacter));
        TextPaint tempTextPaint = new TextPaint();
        tempTextPaint.setTextSize(_fontPointSize);
        tempTextPaint.setAntiAlias(true);
        // The width is the unwrapped text width rounded up, so the layout keeps the glyph on a
        // single line.
        int bitmapWidth   = (int)Math.ceil(StaticLayout.getDesiredWidth(tempStr, tempTextPaint));
        StaticLayout tempSl = new StaticLayout(tempStr, tempTextPaint, bitmapWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // The top of the line index equal to the line count is the bottom of the last line, giving
        // the full layout height.
        int bitmapHeight = tempSl.getLineTop(tempSl.getLineCount());

        Bitmap bitmap = null;
        if (bitmapWidth > 0 && bitmapHeight > 0)
        {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            tempTextPaint.setStyle(Paint.Style.FILL);
            tempTextPaint.setARGB(255, 255, 255, 255);
            tempSl.draw(canvas);

            // ARGB_8888 uses four bytes per pixel, so a 10x20 bitmap needs 800 bytes. The buffer
            // is set to native byte order before the copy.
            byte[] pixels = new byte[bitmap.getWidth()*bitmap.getHeight()*4];
            ByteBuffer buf = ByteBuffer.wrap(pixels);
            buf.order(ByteOrder.nativeOrder());
            bitmap.copyPixelsToBuffer(buf);
            nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), pixels);
        }
        else
        {
            // Nothing to draw: hand the native side an empty bitmap
            byte[] pixels = new byte[1];
            nativeInitBitmapDC(0, 0, pixels);
        }

    }

    public static native void NativeRegisterClass();
    public static native void nativeInitBitmapDC(int tempWidth, int tempHeight, byte[] tempByteArray);
}
