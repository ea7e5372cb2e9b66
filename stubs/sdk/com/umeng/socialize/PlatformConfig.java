/* Stand-in for the Umeng share SDK (not served by any registry): plain stand-in, platform registration is a no-op. */
package com.umeng.socialize;

/**
 * Every setter is empty, whereas Umeng keeps these keys for later sharing.
 */
public class PlatformConfig {
    public static void setWeixin(String appId, String appKey) {
    }

    public static void setWXFileProvider(String authority) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setQQFileProvider(String authority) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setSinaFileProvider(String authority) {
    }
}
