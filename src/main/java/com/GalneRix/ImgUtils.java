/*
 * Bitmap helpers that load an image from a URL, rotate it, scale then crop it, recompress it as
 * JPEG under a size cap, and save it as JPEG. Each returns a new Bitmap or a status. Load and save
 * failures are printed and turned into null or false rather than thrown.
 */
package com.GalneRix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImgUtils {

    /**
     * 网络图片转Bitmap
     */
    public static Bitmap returnBitMap(String url) {
        try {
            InputStream is = new URL(url).openStream();
            // decodeStream returns null for data it can't decode, so a caller gets null both for
            // that case and for a network failure.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 顺时针旋转degree度
     */
    public static Bitmap rotateImg(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        // In Android's y-down coordinates a positive angle turns clockwise. The createBitmap call
        // below sizes the result to the turned bounds, so turning 200×100 by 90 gives 100×200.
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 按页面显示的缩放比例缩放后，截取(x, y)处w×h的区域
     */
    public static Bitmap ImageCrop(Bitmap bitmap, int x, int y, int w, int h, double scale) {
        // Example: 100×200 at scale 0.5 becomes 50×100. The crop rectangle is then in scaled
        // pixels, and createBitmap throws if x+w or y+h goes past the scaled size.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                (int) Math.round(bitmap.getWidth() * scale), (int) Math.round(bitmap.getHeight() * scale), true);
        return Bitmap.createBitmap(scaled, x, y, w, h);
    }

    /**
     * 质量压缩，直到不超过100KB
     */
    public static Bitmap comp(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps down by 10 from 100 until the JPEG fits in 100 KB or quality reaches 10,
        // so the result can still be over 100 KB.
        while (baos.size() > 100 * 1024 && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The JPEG bytes are decoded back into a bitmap, so the pixels carry the compression loss
        // but the compressed size is not kept.
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
    }

    /**
     * 保存为jpg
     */
    public static boolean saveBitmapFile(Bitmap bitmap, String path) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            // A false result from compress means the JPEG was not fully written, and that false is
            // passed on to the caller.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return written;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
