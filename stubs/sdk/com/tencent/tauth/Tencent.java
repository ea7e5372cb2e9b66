/* Stand-in for the Tencent QQ open SDK (not served by any registry): plain stand-in, the privacy flag is a no-op. */
package com.tencent.tauth;

public class Tencent {
    public static void setIsPermissionGranted(boolean granted) {
    }
}
