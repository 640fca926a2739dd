/*
 * Robolectric tests of how the app start copies the plugin APK from assets to the cache file
 * xy/xy_app_plugin.apk and loads it through DLPluginManager. They also cover how later starts
 * decide by version, update md5 and a recall server whether to copy it again, replace it or delete
 * it. The application is HTApplication, so one start has already run before each test. Tests call
 * XySdkApi.init again and use recopied to tell whether that start wrote the file anew. State
 * shared across starts lives in preferences (cached version, update config, old and new versions)
 * and in the static recallUrl, which one test points at a local HttpServer and tearDown puts back.
 * The last test runs a plugin service through the proxy services.
 */
package com.xy.plugin_core.common;

import static com.xy.plugin_core.TestSupport.await;
import static com.xy.plugin_core.TestSupport.logged;
import static com.xy.plugin_core.TestSupport.logs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.pelmevan.msdk.api.sdk.HTApplication;
import com.sun.net.httpserver.HttpServer;
import com.xy.dynamicload.DLProxyService;
import com.xy.dynamicload.internal.DLPluginManager;
import com.xy.dynamicload.service.DLExtendProxyService;
import com.xy.dynamicload.service.DLExtendProxyService01;
import com.xy.dynamicload.service.ITestServiceInterface;
import com.xy.plugin_core.TestSupport;
import com.xy.plugin_core.XySdkApi;
import com.xy.plugin_core.user_center.UserCenterCallback;
import com.xy.plugin_core.utils.PreferenceUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginLoadingTest {
    /**
     * Preference key whose value has the form "old&new", holding the versions the recall request
     * sends.
     */
    private static final String OLD_AND_NEW = PluginRecallManager.XY_SDK_PLUGIN_VERSION_OLD_AND_NEW;
    private static final String UPDATE_CONFIG = "xy_sdk_plugin_update_config";
    private Application app;
    private File plugin;
    private HttpServer server;
    /**
     * Original value of the static recallUrl, saved so tearDown can restore it after the recall
     * test changes it.
     */
    private Object recallUrl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        plugin = new File(app.getCacheDir(), "xy/xy_app_plugin.apk");
    }

    @After
    public void tearDown() throws Exception {
        // Only the recall test creates a server, so only then has recallUrl been changed and needs
        // restoring.
        if (server != null) {
            server.stop(0);
            field(PluginRecallManager.class, "recallUrl").set(null, recallUrl);
        }
    }

    @Test
    public void appStartCopiesAndLoadsPluginThenLaterStartReusesIt() throws Exception {
        assertTrue(app instanceof HTApplication);
        // The cached plugin must be a byte-for-byte copy of the xy_sdk.apk asset.
        try (InputStream asset = app.getAssets().open("xy_sdk.apk")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(plugin.toPath()));
        }
        Object loader = field(XySdkApi.class, "mDexClassLoader").get(null);
        // XySdkApi and UserCenterCallback must share the loader of the com.xy.core package, and
        // its parent must be the app's loader, so that plugin classes see the host's classes.
        assertSame(DLPluginManager.getInstance(app).getPackage("com.xy.core").classLoader, loader);
        assertSame(loader, field(UserCenterCallback.class, "mDexClassLoader").get(null));
        assertSame(app.getClassLoader(), ((ClassLoader) loader).getParent());
        assertTrue(logged("UnionSdkInner", "setPackageName com.xy.core"));

        // A later start with nothing changed must reuse the cached copy.
        assertFalse(recopied());
    }

    @Test
    public void versionRuleDecidesWhenToRecopyPlugin() throws Exception {
        // The config's SDK_VERSION is 5.2.0; the stored value is the one of the last copy.
        String[] cached = {"5.2.0", "5.3.0", "6.9.0", "5.1.9", "5.x"};
        // Per the cached values above: 5.2.0 and 5.3.0 keep the copy, while 6.9.0 (another major),
        // 5.1.9 (older) and 5.x (not a version) force a new copy.
        boolean[] recopy = {false, false, true, true, true};
        for (int i = 0; i < cached.length; i++) {
            PreferenceUtil.putString(app, "xy_sdk_cache_version_code", cached[i]);
            assertEquals(cached[i], recopy[i], recopied());
        }
        // Raising the app's versionCode to 2 forces one recopy; the next start reuses the file
        // because the new code has been remembered.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertTrue(recopied());
        assertFalse(recopied());
        // An unparsable config also forces a recopy.
        TestSupport.putAsset(app, "xy_sdk_config.json", "not json");
        assertTrue(recopied());
    }

    @Test
    public void invalidCachedPluginIsClearedAndRefused() throws Exception {
        // A cache file that is not an APK makes init return false and is deleted.
        Files.write(plugin.toPath(), "no apk".getBytes());
        assertFalse(XySdkApi.init(app));
        assertFalse(plugin.exists());
    }

    @Test
    public void updateIsAppliedOnlyWhenItsMd5Matches() throws Exception {
        byte[] original = Files.readAllBytes(plugin.toPath());
        // The plugin with a 3-byte zip comment: a valid APK with another md5.
        byte[] apk = Arrays.copyOf(original, original.length + 3);
        apk[original.length - 2] = 3;
        // Hex digest padded to 32 digits, so leading zero bytes keep their digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        File update = new File(plugin.getParentFile(), "xy_update_plugin.apk");

        Files.write(update.toPath(), apk);
        // An md5 that does not match makes init delete the update and leave the plugin unchanged.
        PreferenceUtil.putString(app, UPDATE_CONFIG, "{\"fileMd5\":\"0\"}");
        assertTrue(XySdkApi.init(app));
        assertFalse(update.exists());
        assertArrayEquals(original, Files.readAllBytes(plugin.toPath()));

        Files.write(update.toPath(), apk);
        // With the matching md5, the update replaces the plugin, and the next start keeps it.
        PreferenceUtil.putString(app, UPDATE_CONFIG, "{\"fileMd5\":\"" + md5 + "\"}");
        assertTrue(XySdkApi.init(app));
        assertArrayEquals(apk, Files.readAllBytes(plugin.toPath()));
        assertFalse(recopied());
    }

    @Test
    public void recallServerDecidesWhetherCachedPluginIsCleared() throws Exception {
        List<String> queries = new CopyOnWriteArrayList<>();
        String[] answer = new String[1];
        // Port 0 lets the system pick a free port, which is then read back to build the recall
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = answer[0].getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Field url = field(PluginRecallManager.class, "recallUrl");
        recallUrl = url.get(null);
        url.set(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/recall");

        // A value with three parts instead of two is logged as requestRecall:3.
        PreferenceUtil.putString(app, OLD_AND_NEW, "a&b&c");
        assertTrue(XySdkApi.init(app));
        assertTrue(logged("XY_SDK", "requestRecall:3"));

        PreferenceUtil.putString(app, OLD_AND_NEW, "old&new");
        // Set so the test can check afterwards that the update config is emptied.
        PreferenceUtil.putString(app, UPDATE_CONFIG, "{}");
        String yes = "{\"ret\":1,\"content\":{\"status\":true}}";
        // Of these bodies, only ret 1 with status true deletes the cached plugin; a false status
        // or a ret of 0 keeps it.
        for (String body : new String[] {"{\"ret\":1,\"content\":{\"status\":false}}",
                "{\"ret\":0,\"content\":{\"status\":true}}", yes}) {
            answer[0] = body;
            assertTrue(XySdkApi.init(app));
            await(() -> logged("XY_SDK", "onSuccess:" + body));
            // The reference comparison with yes works because the loop hands over that same string
            // object.
            assertEquals(body != yes, plugin.exists());
        }
        // Each of the three inits sent the same query, with the old and new versions split from
        // "old&new".
        assertEquals(Collections.nCopies(3, "sdk_version=new&old_sdk_version=old&game_id=10086&sdk_type=1"),
                queries);
        // After the requests, both preferences have been cleared to empty strings.
        assertEquals("", PreferenceUtil.getString(app, OLD_AND_NEW));
        assertEquals("", PreferenceUtil.getString(app, UPDATE_CONFIG));
    }

    @Test
    public void pluginServiceRunsAndBindsThroughProxyService() {
        Intent intent = new Intent(app, DLExtendProxyService.class)
                .putExtra(DLProxyService.EXTRA_PACKAGE, "com.xy.core")
                .putExtra(DLProxyService.EXTRA_CLASS, "com.xy.core.service.SumService");
        // The start id of 1 shows up in the plugin service's log as "onStartCommand 1".
        var started = Robolectric.buildService(DLExtendProxyService.class, intent).create().startCommand(0, 1);
        IBinder binder = started.get().onBind(intent);
        // The binder returned by the plugin's SumService adds its arguments: 2 + 3 gives 5.
        assertEquals(5, ((ITestServiceInterface) binder).sum(2, 3));
        started.get().onUnbind(intent);
        started.destroy();
        // The proxy forwards each lifecycle call to the plugin service in order, which the service
        // logs under SumService.
        assertEquals(List.of("onCreate", "onStartCommand 1", "onBind", "onUnbind", "onDestroy"), logs("SumService"));

        // Bound without a start, then with a class the plugin lacks.
        DLExtendProxyService01 bound = Robolectric.buildService(DLExtendProxyService01.class).create().get();
        // A proxy that was only bound, never started, still loads the plugin service and returns
        // its binder.
        assertTrue(bound.onBind(intent) instanceof ITestServiceInterface);
        intent.putExtra(DLProxyService.EXTRA_CLASS, "com.xy.core.service.Missing");
        // A class missing from the plugin gives a null binder and an error logged under XY_SDK.
        assertNull(Robolectric.buildService(DLExtendProxyService.class).create().get().onBind(intent));
        assertTrue(logged("XY_SDK", "DLProxyService load com.xy.core.service.Missing error"));
    }

    /** Starts again over a cached plugin marked as old; tells whether the start copied it anew. */
    private boolean recopied() {
        // Setting the modification time to zero marks the file as old, so a nonzero time after
        // init shows that the start wrote the file again.
        assertTrue(plugin.setLastModified(0));
        assertTrue(XySdkApi.init(app));
        return plugin.lastModified() != 0;
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
