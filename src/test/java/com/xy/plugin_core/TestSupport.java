package com.xy.plugin_core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.shadows.ShadowLog;

/**
 * Shared test helpers: logged messages, waiting on other threads, and config files in assets.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** The messages logged under tag so far. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Whether a message logged under tag contains text. */
    public static boolean logged(String tag, String text) {
        for (String msg : logs(tag)) {
            if (msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until condition holds, failing after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Lays assets/name with content over the app's assets, so later reads of name get content. */
    public static void putAsset(Context context, String name, String content) throws Exception {
        File zip = File.createTempFile("assets", ".zip", context.getCacheDir());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/" + name));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        context.getAssets().addAssetPath(zip.getAbsolutePath());
    }
}
