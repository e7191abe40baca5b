/*
 * Empties the app's cache directory and a caller-given directory by recursively deleting
 * everything inside them, while keeping both directories themselves.
 */
package com.GalneRix;

import android.content.Context;

import java.io.File;

/**
 * 清除应用缓存及指定目录
 */
public class CleanCache {

    public static void cleanApplicationData(Context context, String dir) {
        deleteFilesByDirectory(context.getCacheDir());
        deleteFilesByDirectory(new File(dir));
    }

    // 删除目录下的所有内容，保留目录本身
    private static void deleteFilesByDirectory(File directory) {
        File[] files = directory.listFiles();
        // listFiles gives null for a missing path or a plain file, which is what ends the
        // recursion at each leaf.
        if (files == null) return;
        for (File item : files) {
            deleteFilesByDirectory(item);
            item.delete();
        }
    }
}
