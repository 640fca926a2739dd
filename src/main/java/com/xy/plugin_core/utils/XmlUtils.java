/*
 * Looks up values in the bundled XML config in assets and in the manifest's application meta-data,
 * reading the source again on every call.
 */
package com.xy.plugin_core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * SDK 的 XML 配置（assets 中），以及 manifest 的 meta-data
 */
public class XmlUtils {
    private static final String CONFIG_XML_IN_ASSETS = "xy_sdk_config.xml";

    /**
     * @return 配置中名为 key 的标签的文本，没有该标签或读取失败时为 null
     */
    public static String getXmlTagWithKey(Context context, String key) {
        try (InputStream in = context.getAssets().open(CONFIG_XML_IN_ASSETS)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // The first start tag with that name wins, at any depth; later ones are never
                // read.
                if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                    // nextText requires a text-only element, so a tag with child elements throws
                    // and the catch returns null; the text is trimmed.
                    return parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            LogUtil.e("getXmlTagWithKey " + key + " error:" + e.getMessage());
        }
        return null;
    }

    /**
     * @return manifest 中 meta-data 的布尔值，没有时为 false
     */
    public static boolean getBooleanMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean gives false when the key is missing or holds a non-boolean value.
            return info.metaData != null && info.metaData.getBoolean(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
