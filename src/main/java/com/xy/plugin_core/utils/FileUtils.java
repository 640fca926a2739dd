/*
 * Stream-based file helpers for MD5 fingerprints, copying, deletion and UTF-8 text reading, built
 * on one 8 KB copy loop. readText is package-private and is used by ConfigUtils and HttpUtil.
 */
package com.xy.plugin_core.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FileUtils {

    /**
     * @return 文件的 md5（小写十六进制），读取失败时为 ""
     */
    public static String getMd5ByFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            // Feeds the file to the digest in 8 KB chunks, so a large file is never held in memory
            // whole.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x prints a byte as its unsigned value with a leading zero, e.g. -1 as ff and
                // 10 as 0a, giving 32 characters for the 16-byte digest.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean compareMd5(File file1, File file2) {
        return getMd5ByFile(file1).equals(getMd5ByFile(file2));
    }

    public static void copyFile(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            // The inner copyFile closes the stream as well; closing it a second time here is
            // harmless.
            copyFile(in, dest.getAbsolutePath());
        }
    }

    /**
     * 写入 destPath 并关闭 inputStream
     */
    public static void copyFile(InputStream inputStream, String destPath) throws IOException {
        // FileOutputStream truncates any existing file at destPath, and both streams are closed
        // even if copying fails.
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(destPath)) {
            copy(in, out);
        }
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Decoding only after the whole stream is buffered keeps intact any multi-byte UTF-8
        // character that straddles a buffer boundary.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // Copies until end of stream; neither stream is flushed or closed here, so the callers'
        // try-with-resources blocks handle that.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
