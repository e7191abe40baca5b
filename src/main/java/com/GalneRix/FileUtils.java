/*
 * Moves bytes from a URL or a file into memory or into another file through one shared loop, which
 * reads 8 KB at a time and closes both streams when it finishes.
 */
package com.GalneRix;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtils {

    /**
     * GET请求，返回内容
     */
    public static String getHttpGet(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(new URL(url).openStream(), out);
        // The whole body is decoded as UTF-8, whatever charset the server declares.
        return out.toString("UTF-8");
    }

    /**
     * 复制文件
     */
    public static void copyFile(String from, String to) {
        try {
            // I/O failures are printed, not thrown, so a caller gets no sign that the copy failed.
            copy(new FileInputStream(from), new FileOutputStream(to));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024 * 8];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
    }
}
