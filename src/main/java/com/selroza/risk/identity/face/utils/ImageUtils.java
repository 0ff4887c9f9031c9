package com.selroza.risk.identity.face.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Camera frame conversions done on plain pixel arrays: NV21 to ARGB, scaling down to fit a
 * target size and rotating by multiples of 90 degrees (clockwise), without mirroring.
 */
public class ImageUtils {

    /**
     * The frame is scaled down to fit targetW x targetH (never up), then rotated; e.g. 640x480 to
     * 512x384 at 90 degrees gives a 384x512 JPEG. Returns null for a missing or short frame.
     */
    public static byte[] yuv2JpegRotaingWithoutMirror(byte[] nv21, int w, int h, int quality, int targetW,
            int targetH, int degrees) {
        int[] px = nv21ToArgb(nv21, w, h);
        if (px == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) targetW / w, (float) targetH / h));
        int sw = Math.max(1, Math.round(w * scale)), sh = Math.max(1, Math.round(h * scale));
        px = scale(px, w, h, sw, sh);
        Bitmap bitmap = toBitmap(px, sw, sh, degrees);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    public static Bitmap nv21ToBitmap(Context context, byte[] nv21, int w, int h) {
        int[] px = nv21ToArgb(nv21, w, h);
        return px == null ? null : Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || normalize(degrees) == 0) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        return toBitmap(px, w, h, degrees);
    }

    private static int normalize(int degrees) {
        return ((Math.round(degrees / 90f) * 90) % 360 + 360) % 360;
    }

    private static Bitmap toBitmap(int[] px, int w, int h, int degrees) {
        int d = normalize(degrees);
        boolean swap = d == 90 || d == 270;
        int ow = swap ? h : w, oh = swap ? w : h;
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int nx = x, ny = y;
                if (d == 90) {
                    nx = h - 1 - y;
                    ny = x;
                } else if (d == 180) {
                    nx = w - 1 - x;
                    ny = h - 1 - y;
                } else if (d == 270) {
                    nx = y;
                    ny = w - 1 - x;
                }
                out[ny * ow + nx] = px[y * w + x];
            }
        }
        return Bitmap.createBitmap(out, ow, oh, Bitmap.Config.ARGB_8888);
    }

    private static int[] scale(int[] px, int w, int h, int sw, int sh) {
        if (sw == w && sh == h) {
            return px;
        }
        int[] out = new int[sw * sh];
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                out[y * sw + x] = px[(y * h / sh) * w + x * w / sw];
            }
        }
        return out;
    }

    private static int[] nv21ToArgb(byte[] nv21, int w, int h) {
        if (nv21 == null || w <= 0 || h <= 0 || nv21.length < w * h * 3 / 2) {
            return null;
        }
        int[] out = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int y = Math.max(0, (nv21[j * w + i] & 0xff) - 16);
                int uv = w * h + (j >> 1) * w + (i & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v), g = clamp(y1192 - 833 * v - 400 * u), b = clamp(y1192 + 2066 * u);
                out[j * w + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return out;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 262143);
    }
}
